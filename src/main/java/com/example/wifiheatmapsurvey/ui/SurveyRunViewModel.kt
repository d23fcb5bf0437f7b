/*
 * Runs a distance-triggered Wi-Fi survey and exposes its progress as a single RunUiState flow.
 * start collects location fixes in a coroutine and saves a point, with Wi-Fi details and two ping
 * times, for any fix at least the threshold away from the last saved one. Pause keeps the
 * collection running but skips saving, while recordNow saves the latest fix whatever the distance.
 * lastSavedLocation is not cleared by stop, so a later start measures from the previous run's last
 * point.
 */
package com.example.wifiheatmapsurvey.ui

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.wifiheatmapsurvey.data.SurveyRepository
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import com.example.wifiheatmapsurvey.util.LocationTracker
import com.example.wifiheatmapsurvey.util.PingUtil
import com.example.wifiheatmapsurvey.util.WifiInfoProvider
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.max

class SurveyRunViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = SurveyRepository(app)
    private val wifi = WifiInfoProvider(app)
    private val tracker = LocationTracker(app)

    /** Host whose ping time is saved as the internet latency of each point. */
    var internetPingHost = "8.8.8.8"

    private val _state = MutableStateFlow(RunUiState())
    val state: StateFlow<RunUiState> = _state.asStateFlow()

    private var collectJob: Job? = null
    private var lastSavedLocation: Location? = null

    private val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getDefault()
    }

    fun start(surveyId: Long) {
        // Repeated calls are ignored because the flag is set before the collector is launched, so
        // only one collector job runs.
        if (_state.value.collecting) return
        _state.update { it.copy(collecting = true, paused = false) }
        collectJob = viewModelScope.launch {
            tracker.locationUpdates().collect { loc ->
                _state.update { it.copy(lastLocation = loc) }
                if (_state.value.paused) return@collect
                val prev = lastSavedLocation
                val thr = _state.value.distanceThresholdMeters.toFloat()
                // Save only once the device has moved at least the threshold since the last saved point
                val shouldSave = prev == null || LocationTracker.distanceMeters(prev, loc) >= thr
                if (shouldSave) {
                    savePoint(surveyId, loc)
                    // A copy is kept, so the reference point does not depend on the object the
                    // tracker emitted.
                    lastSavedLocation = Location(loc)
                }
            }
        }
    }

    /**
     * Cancelling stops a savePoint that is waiting on a ping, but an insert already launched on
     * viewModelScope is not a child of this job and still completes.
     */
    fun stop() {
        collectJob?.cancel()
        collectJob = null
        _state.update { it.copy(collecting = false, paused = false) }
    }

    fun pause() { if (_state.value.collecting) _state.update { it.copy(paused = true) } }
    fun resume() { if (_state.value.collecting) _state.update { it.copy(paused = false) } }

    fun setDistanceThresholdMeters(value: Double) {
        // The threshold stays at least 0.5, so inputs of 0.0 or -3.0 both become 0.5.
        _state.update { it.copy(distanceThresholdMeters = max(value, 0.5)) }
    }

    fun recordNow(surveyId: Long) {
        // Nothing is recorded until the first location fix has arrived.
        val loc = _state.value.lastLocation ?: return
        viewModelScope.launch {
            savePoint(surveyId, loc)
            lastSavedLocation = Location(loc)
        }
    }
    private fun nowMillis(): Long = System.currentTimeMillis()
    private fun formatDate(millis: Long): String = dateFmt.format(millis)

    private suspend fun savePoint(surveyId: Long, loc: Location) {
        val info = wifi.getConnectedWifi()
        val ts = nowMillis()
        // This is null when there is no connection info or no gateway address, and then no gateway
        // ping is sent.
        val gatewayMs = info?.gatewayIp?.let { PingUtil.ping(it) }
        val inetMs = PingUtil.ping(internetPingHost)

        val point = SurveyPoint(
            surveyId = surveyId,
            longitude = loc.longitude,
            latitude = loc.latitude,
            // With no Wi-Fi the weakest signal is stored: -127 dBm, as WifiInfo reports no signal.
            rssi = info?.rssiDbm?.toDouble() ?: -127.0,
            bssid = info?.bssid ?: "",
            ssid = info?.ssid ?: "",
            linkSpeed = info?.linkSpeedMbps?.toDouble() ?: 0.0,
            frequency = info?.frequencyMhz?.toDouble() ?: 0.0,
            pingGwMs = gatewayMs,
            pingInternetMs = inetMs,
            dateTime = formatDate(ts),
            timestampMillis = ts
        )
        // The insert runs in its own coroutine, so savePoint returns before the write finishes and
        // the count rises only after addPoint returns.
        viewModelScope.launch {
            repo.addPoint(point)
            _state.update {
                it.copy(
                    lastSavedCount = it.lastSavedCount + 1,
                    lastWifiSsid = point.ssid,
                    lastWifiBssid = point.bssid,
                    lastRssi = point.rssi.toInt()
                )
            }
        }
    }

    fun pointsFlow(surveyId: Long): Flow<List<SurveyPoint>> = repo.observePoints(surveyId)

    /**
     * This returns a one-time snapshot, while pointsFlow keeps emitting as points change.
     */
    suspend fun getPointsNow(surveyId: Long): List<SurveyPoint> = repo.getPoints(surveyId)
}
