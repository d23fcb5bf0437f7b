/*
 * Drives SurveyRunActivity under Robolectric with a shadowed Wi-Fi connection and simulated GPS
 * fixes. It checks that fixes become saved survey points, that the Start, Pause, Resume, Stop,
 * Record now, Set threshold and Export CSV buttons do what they say, and that the state text
 * reflects it. Each test presses buttons by their label and then waits for the database and
 * view-model state to agree, because saving and pinging run off the main thread.
 */
package com.example.wifiheatmapsurvey

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.DhcpInfo
import android.net.Uri
import android.net.wifi.WifiManager
import androidx.lifecycle.ViewModelProvider
import com.example.wifiheatmapsurvey.data.SurveyRepository
import com.example.wifiheatmapsurvey.ui.SurveyRunActivity
import com.example.wifiheatmapsurvey.ui.SurveyRunViewModel
import kotlinx.coroutines.runBlocking
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class SurveyRunActivityTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own survey; tearDown
     * closes the database so the next test starts empty.
     */
    private val repo = SurveyRepository(app)
    private val surveyId = runBlocking { repo.createSurvey("Hall") }
    private lateinit var activity: SurveyRunActivity
    private lateinit var vm: SurveyRunViewModel

    @Before
    fun setUp() {
        // These connection values are what the saved points and the state text are later asserted
        // against.
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("Lab")
            shadowOf(it).setBSSID("aa:bb:cc:dd:ee:ff")
            shadowOf(it).setRssi(-55)
            shadowOf(it).setLinkSpeed(144)
            shadowOf(it).setFrequency(5180)
        })
        // A loopback gateway makes the gateway ping reach the local host, so pingGwMs can be
        // non-null without a network.
        wifi.setDhcpInfo(DhcpInfo().apply { gateway = LOOPBACK_GATEWAY })
        val intent = Intent(app, SurveyRunActivity::class.java).putExtra(SurveyRunActivity.EXTRA_SURVEY_ID, surveyId)
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // its view model is bound.
        activity = Robolectric.buildActivity(SurveyRunActivity::class.java, intent).setup().get()
        // With the activity as owner, the provider returns the same view model instance the
        // activity uses, so changes made here reach the activity.
        vm = ViewModelProvider(activity)[SurveyRunViewModel::class.java]
        // This must be set before any fix is saved, or the internet ping would leave the device.
        vm.internetPingHost = "127.0.0.1"
    }

    @After
    fun tearDown() = closeDatabase()

    private fun click(label: String) = click(activity.window.decorView, label)
    private fun points() = runBlocking { repo.getPoints(surveyId) }
    /**
     * Both counts must match, because the view model can report a save before Room has finished
     * writing it.
     */
    private fun waitForPoints(n: Int) = waitUntil { vm.state.value.lastSavedCount == n && points().size == n }
    private fun lastFixLatitude() = vm.state.value.lastLocation?.latitude

    private fun startWithPermission() {
        // With the permission already held, Start collects at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click("Start")
    }

    @Test
    fun collectSavesFixesAtLeastTheThresholdApartWithWifiAndPings() {
        startWithPermission()
        simulateFix(48.0, 11.0)
        waitForPoints(1)
        simulateFix(48.00002, 11.0) // about 2 m: under the 3 m threshold
        // A fix under the threshold is not saved, but it still becomes the last location.
        assertEquals(48.00002, lastFixLatitude()!!, 0.0)
        simulateFix(48.0001, 11.0) // about 11 m from the saved point
        waitForPoints(2)

        val saved = points()
        assertEquals(listOf(48.0, 48.0001), saved.map { it.latitude })
        with(saved[1]) {
            assertEquals(listOf("Lab", "aa:bb:cc:dd:ee:ff"), listOf(ssid, bssid))
            assertEquals(listOf(-55.0, 144.0, 5180.0), listOf(rssi, linkSpeed, frequency))
            assertNotNull(pingGwMs)
            assertNotNull(pingInternetMs)
            // The expected format is "yyyy-MM-dd HH:mm:ss".
            assertTrue(dateTime, dateTime.matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")))
            assertTrue(timestampMillis > 0)
        }
        // The points list refreshes asynchronously after the save.
        waitUntil { activity.pointsView.text.startsWith("2 points") }
        val shown = activity.stateView.text.toString()
        for (line in listOf("Collecting", "Points saved: 2", "SSID: Lab", "BSSID: aa:bb:cc:dd:ee:ff", "RSSI: -55 dBm")) {
            assertTrue(shown, shown.lines().contains(line))
        }

        // With no Wi-Fi the point is saved with the weakest signal, not as the strongest.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance())
        simulateFix(48.0002, 11.0)
        waitForPoints(3)
        assertEquals(listOf("", -127.0), points()[2].let { listOf(it.ssid, it.rssi) })
    }

    @Test
    fun startAsksForLocationPermissionAndCollectsOnceGranted() {
        // No permission is held yet, so Start only asks for it.
        click("Start")
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        simulateFix(48.0, 11.0)
        // Until the permission is granted, a fix neither starts collecting nor is recorded as the
        // last location.
        assertFalse(vm.state.value.collecting)
        assertNull(lastFixLatitude())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric shows no permission dialog, so the grant result is delivered by hand.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        simulateFix(48.0, 11.0)
        waitForPoints(1)
    }

    @Test
    fun pauseOnlyMovesTheLastFixResumeSavesAgainStopEnds() {
        startWithPermission()
        simulateFix(48.0, 11.0)
        waitForPoints(1)
        click("Pause")
        // While paused, fixes still update the last location but add no point.
        simulateFix(48.001, 11.0)
        assertEquals(48.001, lastFixLatitude()!!, 0.0)
        assertEquals(1, points().size)
        assertTrue(activity.stateView.text.startsWith("Paused"))

        click("Resume")
        simulateFix(48.002, 11.0)
        waitForPoints(2)
        click("Stop")
        // After Stop, fixes no longer reach the view model, so the last location stays at 48.002.
        simulateFix(48.003, 11.0)
        assertEquals(48.002, lastFixLatitude()!!, 0.0)
        assertEquals(2, points().size)
        assertTrue(activity.stateView.text.startsWith("Stopped"))
    }

    @Test
    fun thresholdBelowHalfAMetreBecomesHalf() {
        // A threshold of 0 is raised to the lower bound of 0.5 m.
        activity.thresholdField.setText("0")
        click("Set threshold")
        assertEquals(0.5, vm.state.value.distanceThresholdMeters, 0.0)
        assertTrue(activity.stateView.text.lines().contains("Threshold: 0.5 m"))
    }

    @Test
    fun recordNowSavesAtTheLastFixAndNothingBeforeOne() {
        // Before any fix exists, Record now has no position and saves nothing.
        click("Record now")
        assertEquals(0, points().size)

        startWithPermission()
        simulateFix(48.0, 11.0)
        waitForPoints(1)
        simulateFix(48.00002, 11.0)
        // Record now saves the last fix even though it is only about 2 m from the saved point.
        click("Record now")
        waitForPoints(2)
        assertEquals(listOf(48.0, 48.00002), points().map { it.latitude })
    }

    @Test
    fun exportWritesThePointsAsCsvToThePickedDocument() {
        runBlocking {
            repo.addPoint(point(surveyId, ts = 1))
            // The second point has no gateway ping and an SSID with quotes and a newline, to
            // exercise CSV escaping.
            repo.addPoint(point(surveyId, ts = 2, pingGw = null, ssid = "say \"hi\"\nnow"))
        }
        click("Export CSV")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("text/csv", request.intent.type)

        val file = File(app.cacheDir, "survey.csv")
        // Returning a file Uri makes the export write to a local file that the test can read.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { activity.messageView.text == "Exported 2 points" }
        val lines = file.readLines()
        // One header line and one line per point.
        assertEquals(3, lines.size)
        assertTrue(lines[0].startsWith("WKT,longitude,latitude,rssi(signal),BSSID,SSID"))
        // Text fields are quoted with inner quotes doubled, the newline becomes a space, the null
        // gateway ping is an empty field, and the WKT point lists longitude before latitude.
        assertEquals(
            "\"POINT (11.50000000 48.10000000)\",11.50000000,48.10000000,-60.0,\"aa:bb:cc:dd:ee:ff\"," +
                "\"say \"\"hi\"\" now\",144.0,5180.0,,20.250,\"2026-12-17 10:00:00\",2",
            lines[2],
        )
    }
}
