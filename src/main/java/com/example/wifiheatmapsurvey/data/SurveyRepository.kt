/*
 * Puts the two DAOs of the shared AppDatabase behind one object, which keys survey points by
 * survey id. The observe methods return Flows that emit again whenever their table changes. The
 * other methods are suspend calls that run once and must be called from a coroutine.
 */
package com.example.wifiheatmapsurvey.data

import android.content.Context
import com.example.wifiheatmapsurvey.data.db.AppDatabase
import com.example.wifiheatmapsurvey.data.db.Survey
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import kotlinx.coroutines.flow.Flow

class SurveyRepository(context: Context) {
    private val db = AppDatabase.get(context)
    private val surveyDao = db.surveyDao()
    private val pointDao  = db.surveyPointDao()

    fun observeSurveys(): Flow<List<Survey>> = surveyDao.observeAll()

    /**
     * Stamps the survey with the current wall-clock time, which observeSurveys sorts on, and
     * returns the row id Room assigns.
     */
    suspend fun createSurvey(name: String): Long =
        surveyDao.insert(Survey(name = name, createdAtMillis = System.currentTimeMillis()))

    suspend fun deleteSurvey(survey: Survey) = surveyDao.delete(survey)

    fun observePoints(surveyId: Long): Flow<List<SurveyPoint>> =
        pointDao.observeBySurvey(surveyId)

    suspend fun getPoints(surveyId: Long): List<SurveyPoint> =
        pointDao.getBySurvey(surveyId)

    suspend fun addPoint(point: SurveyPoint): Long = pointDao.insert(point)

    suspend fun clearPoints(surveyId: Long) = pointDao.clearForSurvey(surveyId)
}
