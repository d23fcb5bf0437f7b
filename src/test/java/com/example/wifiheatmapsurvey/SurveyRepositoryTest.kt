/*
 * Checks SurveyRepository against its database. Surveys are listed newest first and can be
 * deleted. Points are returned per survey in timestamp order, both from one-off reads and from the
 * observing flow. Clearing points touches only the given survey and keeps the survey rows.
 * Inserting a point with an existing id replaces that point. tearDown calls closeDatabase after
 * each test.
 */
package com.example.wifiheatmapsurvey

import com.example.wifiheatmapsurvey.data.SurveyRepository
import com.example.wifiheatmapsurvey.data.db.AppDatabase
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SurveyRepositoryTest {
    private val repo = SurveyRepository(app)

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun surveysAreListedNewestFirstAndDeleted() = runBlocking {
        val hall = repo.createSurvey("Hall")
        // A few milliseconds apart so the two surveys get different createdAtMillis and a defined
        // order.
        Thread.sleep(5)
        val lab = repo.createSurvey("Lab")
        assertNotEquals(hall, lab)
        val listed = repo.observeSurveys().first()
        assertEquals(listOf(lab to "Lab", hall to "Hall"), listed.map { it.id to it.name })

        repo.deleteSurvey(listed[1])
        assertEquals(listOf("Lab"), repo.observeSurveys().first().map { it.name })
    }

    @Test
    fun pointsStayWithTheirSurveyInTimestampOrder() = runBlocking {
        val a = repo.createSurvey("A")
        val b = repo.createSurvey("B")
        repo.addPoint(point(a, ts = 300))
        // Points are inserted out of order, timestamps 300 then 100, and must come back as 100,
        // 300. A null pingGwMs must read back as null.
        repo.addPoint(point(a, ts = 100, pingGw = null))
        repo.addPoint(point(b, ts = 200))

        val pointsOfA = repo.getPoints(a)
        assertEquals(listOf(100L, 300L), pointsOfA.map { it.timestampMillis })
        assertNull(pointsOfA[0].pingGwMs)
        assertEquals(1.5, pointsOfA[1].pingGwMs!!, 0.0)
        assertEquals(pointsOfA, repo.observePoints(a).first())

        // produceIn turns the flow into a channel. The first receive holds the current points, and
        // adding a point with timestamp 150 must bring a new emission sorted before 200.
        // withTimeout fails the test instead of hanging if no emission arrives.
        val updates = repo.observePoints(b).produceIn(this)
        assertEquals(listOf(200L), updates.receive().map { it.timestampMillis })
        repo.addPoint(point(b, ts = 150))
        assertEquals(listOf(150L, 200L), withTimeout(5_000) { updates.receive() }.map { it.timestampMillis })
        updates.cancel()
    }

    @Test
    fun clearPointsEmptiesOnlyThatSurvey() = runBlocking {
        val a = repo.createSurvey("A")
        val b = repo.createSurvey("B")
        repo.addPoint(point(a, ts = 1))
        repo.addPoint(point(b, ts = 2))

        // Only survey A loses its points; B's point and both survey rows stay.
        repo.clearPoints(a)
        assertEquals(emptyList<SurveyPoint>(), repo.getPoints(a))
        assertEquals(listOf(2L), repo.getPoints(b).map { it.timestampMillis })
        assertEquals(setOf("A", "B"), repo.observeSurveys().first().map { it.name }.toSet())
    }

    @Test
    fun surveyByIdAndPointReplacedById() = runBlocking {
        val id = repo.createSurvey("Hall")
        // The DAO is used directly because getById is read through it here; id + 100 matches no
        // row and must give null.
        val dao = AppDatabase.get(app).surveyDao()
        assertEquals("Hall", dao.getById(id)?.name)
        assertNull(dao.getById(id + 100))

        val pointId = repo.addPoint(point(id, ts = 1))
        // Passing the existing point id replaces that row: the same id comes back, and only the
        // new ssid remains.
        assertEquals(pointId, repo.addPoint(point(id, ts = 2, id = pointId, ssid = "Other")))
        assertEquals(listOf("Other"), repo.getPoints(id).map { it.ssid })
    }
}
