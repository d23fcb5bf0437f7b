/*
 * Robolectric tests of the survey list screen against the repository's real database. They cover
 * listing surveys at launch, creating surveys newest first with the run screen opened for each new
 * id, and deleting by long press. The screen updates asynchronously, so each check waits for its
 * condition before asserting. tearDown calls closeDatabase after every test.
 */
package com.example.wifiheatmapsurvey

import android.app.Activity
import android.widget.TextView
import com.example.wifiheatmapsurvey.data.SurveyRepository
import com.example.wifiheatmapsurvey.ui.MainActivity
import com.example.wifiheatmapsurvey.ui.SurveyRunActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val repo = SurveyRepository(app)

    @After
    fun tearDown() = closeDatabase()

    /** Starts the app as Android does: from the launcher intent of its manifest. */
    private fun launch(): MainActivity {
        // Launching from the manifest's launcher intent also checks that MainActivity is the
        // launcher; the cast below fails if another activity is.
        val intent = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get() as MainActivity
    }

    private fun MainActivity.rows() =
        (0 until surveyList.childCount).map { (surveyList.getChildAt(it) as TextView).text.lines().first() }

    @Test
    fun startOpensOnTheSurveyList() {
        runBlocking { repo.createSurvey("Hall") }
        val activity = launch()
        waitUntil { activity.rows() == listOf("Hall") }
    }

    @Test
    fun createdSurveysAreListedNewestFirstAndOpenTheirRunScreen() {
        val activity = launch()
        for ((name, count) in listOf("Hall" to 1, "Lab" to 2)) {
            // Waiting a few milliseconds gives each survey a distinct createdAtMillis; equal times
            // would leave newest-first order undefined.
            Thread.sleep(5)
            activity.nameField.setText(name)
            click(activity.window.decorView, "Create survey")
            // Creation is asynchronous, so this waits for both the new row and the started run
            // screen before reading the intent.
            waitUntil { activity.rows().size == count && shadowOf(activity).peekNextStartedActivity() != null }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(SurveyRunActivity::class.java.name, started.component?.className)
            // The newest survey in the repository must be the one just typed, and its id must
            // equal the id the run screen was opened with.
            val newest = runBlocking { repo.observeSurveys().first().first() }
            assertEquals(name, newest.name)
            assertEquals(newest.id, started.getLongExtra(SurveyRunActivity.EXTRA_SURVEY_ID, -1))
        }
        assertEquals(listOf("Lab", "Hall"), activity.rows())
    }

    @Test
    fun longPressDeletesASurvey() {
        runBlocking { repo.createSurvey("Hall"); Thread.sleep(5); repo.createSurvey("Lab") }
        val activity = launch()
        waitUntil { activity.rows().size == 2 }
        // Row 0 is the newest survey, "Lab", so only "Hall" should remain in the list and in the
        // database.
        activity.surveyList.getChildAt(0).performLongClick()
        waitUntil { activity.rows() == listOf("Hall") }
        assertEquals(listOf("Hall"), runBlocking { repo.observeSurveys().first().map { it.name } })
    }
}
