/*
 * Checks under Robolectric that LocationTracker's update flow passes a simulated fix to its
 * collector and delivers nothing once the collecting job is cancelled. The location permission is
 * granted before tracking starts.
 */
package com.example.wifiheatmapsurvey

import android.Manifest
import android.location.Location
import android.os.Looper
import com.example.wifiheatmapsurvey.util.LocationTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTrackerTest {
    @Test
    fun updatesCarrySimulatedFixesUntilCancelled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val received = mutableListOf<Location>()
        val job = CoroutineScope(Dispatchers.Main).launch {
            LocationTracker(app).locationUpdates().collect { received += it }
        }
        // Running the main looper lets the launched collector subscribe before the first fix is
        // simulated; without it the fix could arrive unheard.
        shadowOf(Looper.getMainLooper()).idle()
        simulateFix(48.1, 11.5)
        assertEquals(listOf(48.1 to 11.5), received.map { it.latitude to it.longitude })

        job.cancel()
        simulateFix(48.2, 11.6)
        // Still one fix: the one sent after cancellation was not delivered.
        assertEquals(1, received.size)
    }
}
