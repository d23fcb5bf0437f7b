/*
 * Exposes fused-provider positions as a Flow. Each collector registers its own callback, delivered
 * on the main looper. Cancelling collection runs awaitClose, which unregisters that callback.
 * conflate keeps only the newest fix when the collector falls behind.
 */
package com.example.wifiheatmapsurvey.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

class LocationTracker(context: Context) {
    private val fused = LocationServices.getFusedLocationProviderClient(context.applicationContext)

    @SuppressLint("MissingPermission")
    fun locationUpdates(): Flow<Location> = callbackFlow {
        // Requests high-accuracy fixes about every 2 s, accepts them as often as every 1 s, and
        // only when the device has moved at least 1 m.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            2_000L,
        )
            .setMinUpdateIntervalMillis(1_000L)
            .setMinUpdateDistanceMeters(1f)
            .build()

        val cb = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // trySend does not suspend; if the channel is already closed the fix is simply
                // dropped.
                result.lastLocation?.let { trySend(it) }
            }
        }

        fused.requestLocationUpdates(request, cb, Looper.getMainLooper())

        awaitClose {
            fused.removeLocationUpdates(cb)
        }
    }.conflate()

    companion object {
        fun distanceMeters(a: Location, b: Location): Float = a.distanceTo(b)
    }
}
