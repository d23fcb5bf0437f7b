/*
 * Room entity for a single measurement, tied to its survey through surveyId. The two ping fields
 * are nullable, so a point can be stored without them.
 */
package com.example.wifiheatmapsurvey.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "survey_points")
data class SurveyPoint(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val surveyId: Long,
    val longitude: Double,
    val latitude: Double,
    val rssi: Double,
    val bssid: String,
    val ssid: String,
    val linkSpeed: Double,
    val frequency: Double,
    val pingGwMs: Double?,
    val pingInternetMs: Double?,
    val dateTime: String,
    val timestampMillis: Long
)
