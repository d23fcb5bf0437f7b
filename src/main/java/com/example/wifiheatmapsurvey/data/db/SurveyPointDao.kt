/*
 * Room access to survey_points, where each read is limited to one survey id and ordered oldest
 * first by timestampMillis. It also offers insert and a bulk delete.
 */
package com.example.wifiheatmapsurvey.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SurveyPointDao {
    /**
     * Runs the same query as getBySurvey, but the Flow emits again on every change to
     * survey_points, while getBySurvey reads once.
     */
    @Query("SELECT * FROM survey_points WHERE surveyId = :surveyId ORDER BY timestampMillis ASC")
    fun observeBySurvey(surveyId: Long): Flow<List<SurveyPoint>>

    @Query("SELECT * FROM survey_points WHERE surveyId = :surveyId ORDER BY timestampMillis ASC")
    suspend fun getBySurvey(surveyId: Long): List<SurveyPoint>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(point: SurveyPoint): Long

    /**
     * Deletes every point with this surveyId and leaves the matching surveys row in place.
     */
    @Query("DELETE FROM survey_points WHERE surveyId = :surveyId")
    suspend fun clearForSurvey(surveyId: Long)
}
