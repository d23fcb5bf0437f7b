/*
 * Runs one survey, whose id comes from the launching intent's extra. Each button forwards to
 * SurveyRunViewModel with that id. Start first checks the location permission and asks for it if
 * missing. Two collections on the main scope render the run state and the survey's stored points
 * as text. Export asks the system for a target document, then writes the points as CSV on the IO
 * dispatcher.
 */
package com.example.wifiheatmapsurvey.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import com.example.wifiheatmapsurvey.util.CsvExporter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The run screen of one survey: collecting controls, the run's state and the survey's points. */
class SurveyRunActivity : ViewModelActivity() {
    private lateinit var vm: SurveyRunViewModel
    /**
     * Stays 0 when the intent carries no survey id.
     */
    private var surveyId = 0L

    lateinit var thresholdField: EditText
        private set
    lateinit var messageView: TextView
        private set
    lateinit var stateView: TextView
        private set
    lateinit var pointsView: TextView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        surveyId = intent.getLongExtra(EXTRA_SURVEY_ID, 0L)
        vm = viewModel(SurveyRunViewModel::class.java)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Each button is appended to root when declared, so the screen shows the buttons in the
        // order of these calls, with the threshold field placed among them.
        fun button(label: String, action: () -> Unit) =
            root.addView(Button(this).apply { text = label; setOnClickListener { action() } })
        button("Start", ::startCollecting)
        button("Pause") { vm.pause() }
        button("Resume") { vm.resume() }
        button("Stop") { vm.stop() }
        button("Record now") { vm.recordNow(surveyId) }
        thresholdField = EditText(this).apply {
            hint = "Distance threshold (m)"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        root.addView(thresholdField)
        button("Set threshold") {
            // Empty or non-numeric text yields null and leaves the threshold unchanged; "2.5" sets
            // 2.5.
            thresholdField.text.toString().toDoubleOrNull()?.let(vm::setDistanceThresholdMeters)
        }
        button("Export CSV", ::pickExportTarget)
        messageView = TextView(this)
        stateView = TextView(this)
        pointsView = TextView(this)
        root.addView(messageView)
        root.addView(stateView)
        root.addView(pointsView)
        setContentView(ScrollView(this).apply { addView(root) })
        scope.launch { vm.state.collect(::showState) }
        scope.launch { vm.pointsFlow(surveyId).collect(::showPoints) }
    }

    /** LocationTracker needs the location permission: it is asked for first when missing. */
    private fun startCollecting() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            vm.start(surveyId)
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts collecting only on a
            // grant.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // firstOrNull treats an empty result, as from a cancelled request, like a denial; a denial
        // does nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            vm.start(surveyId)
        }
    }

    /**
     * The suggested name carries the survey id, e.g. survey-7.csv. The picked document comes back
     * in onActivityResult under REQUEST_EXPORT.
     */
    private fun pickExportTarget() = startActivityForResult(
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("text/csv")
            .putExtra(Intent.EXTRA_TITLE, "survey-$surveyId.csv"),
        REQUEST_EXPORT,
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Other requests, a cancelled picker, or a result without a document all end here without
        // writing.
        if (requestCode != REQUEST_EXPORT || resultCode != RESULT_OK || uri == null) return
        scope.launch {
            // Points are fetched once, when the export starts; only the file write moves to the IO
            // dispatcher. Only IOException becomes a failure message; other exceptions are not
            // caught here.
            val points = vm.getPointsNow(surveyId)
            messageView.text = try {
                withContext(Dispatchers.IO) { CsvExporter.export(contentResolver, uri, points) }
                "Exported ${points.size} points"
            } catch (e: IOException) {
                "Export failed: ${e.message}"
            }
        }
    }

    private fun showState(s: RunUiState) {
        // The when checks collecting before paused, so a stopped run shows "Stopped" even if
        // paused is still set.
        val run = when {
            !s.collecting -> "Stopped"
            s.paused -> "Paused"
            else -> "Collecting"
        }
        stateView.text = listOf(
            run,
            "Points saved: ${s.lastSavedCount}",
            "Threshold: ${s.distanceThresholdMeters} m",
            "Last fix: " + (s.lastLocation?.let { "${it.latitude}, ${it.longitude}" } ?: "none"),
            "SSID: ${s.lastWifiSsid ?: "-"}",
            "BSSID: ${s.lastWifiBssid ?: "-"}",
            "RSSI: " + (s.lastRssi?.let { "$it dBm" } ?: "-"),
        ).joinToString("\n")
    }

    private fun showPoints(points: List<SurveyPoint>) {
        // The count line always comes first; an empty survey shows "0 points" and nothing after
        // it.
        pointsView.text = points.joinToString("\n", prefix = "${points.size} points\n") {
            "${it.dateTime}  ${it.ssid}  ${it.rssi} dBm  ${it.latitude}, ${it.longitude}"
        }
    }

    companion object {
        /**
         * Intent extra key for the survey id, also used by MainActivity and the tests.
         */
        const val EXTRA_SURVEY_ID = "surveyId"
        /**
         * Request codes tell the permission answer apart from the document-picker result.
         */
        private const val REQUEST_LOCATION = 1
        private const val REQUEST_EXPORT = 2
    }
}
