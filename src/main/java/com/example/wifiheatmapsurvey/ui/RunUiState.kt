/*
 * Immutable snapshot of a run's state: collecting and paused flags, a 3.0 m distance threshold,
 * the save count and the latest readings.
 */
package com.example.wifiheatmapsurvey.ui

import android.location.Location

data class RunUiState(
    val collecting: Boolean = false,
    val paused: Boolean = false,
    val distanceThresholdMeters: Double = 3.0,
    val lastSavedCount: Int = 0,
    val lastLocation: Location? = null,
    val lastWifiSsid: String? = null,
    val lastWifiBssid: String? = null,
    val lastRssi: Int? = null
)
