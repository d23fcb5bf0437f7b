package com.example.wifiheatmapsurvey

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.wifiheatmapsurvey.data.db.AppDatabase
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/** 127.0.0.1 as DhcpInfo stores it, first octet in the lowest byte. */
const val LOOPBACK_GATEWAY = 0x0100007F

/** A point of [surveyId] saved at [ts]. */
fun point(surveyId: Long, ts: Long, pingGw: Double? = 1.5, id: Long = 0, ssid: String = "Lab") = SurveyPoint(
    id = id, surveyId = surveyId, longitude = 11.5, latitude = 48.1, rssi = -60.0, bssid = "aa:bb:cc:dd:ee:ff",
    ssid = ssid, linkSpeed = 144.0, frequency = 5180.0, pingGwMs = pingGw, pingInternetMs = 20.25,
    dateTime = "2026-12-17 10:00:00", timestampMillis = ts,
)

/** Runs the main looper until [done] holds, giving work on other threads (Room, ping) time. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Closes the app's single database, so that the next test opens a new, empty one. */
fun closeDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

/** Moves the clock past the location request's interval, then sends a GPS fix at [lat], [lng]. */
fun simulateFix(lat: Double, lng: Double) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 1f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks the view whose text is [label] in the tree under [root]. */
fun click(root: View, label: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == label -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    checkNotNull(find(root)) { "no view $label" }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
