/*
 * Lists the surveys newest first, rebuilding every row each time the view model's survey flow
 * emits. The create button passes the typed name to the view model, whose callback opens the run
 * screen for the new id. Tapping a row opens that survey's run screen, and a long press deletes
 * it. Neither path edits the list directly: the next emission of the flow redraws it.
 */
package com.example.wifiheatmapsurvey.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.example.wifiheatmapsurvey.data.db.Survey
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** The launcher screen: the surveys, newest first, and a field to create one. */
class MainActivity : ViewModelActivity() {
    private lateinit var vm: SurveyListViewModel
    /**
     * Uses the device locale; format receives createdAtMillis as a number of epoch milliseconds.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    lateinit var nameField: EditText
        private set
    /** One row a survey; a tap opens its run screen, a long press deletes it. */
    lateinit var surveyList: LinearLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = viewModel(SurveyListViewModel::class.java)
        nameField = EditText(this).apply { hint = "Survey name" }
        val create = Button(this).apply {
            text = "Create survey"
            setOnClickListener {
                // The name is read before the field is cleared on the next line, so clearing
                // cannot change what is created.
                vm.createSurvey(nameField.text.toString()) { id -> openRun(id) }
                nameField.text.clear()
            }
        }
        surveyList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameField)
            addView(create)
            addView(ScrollView(context).apply { addView(surveyList) })
        })
        // Runs on the activity's main scope, which ViewModelActivity cancels in onDestroy.
        scope.launch { vm.surveys.collect(::showSurveys) }
    }

    private fun showSurveys(surveys: List<Survey>) {
        // Rows are rebuilt from scratch, so deleted surveys vanish and order follows the flow's
        // list.
        surveyList.removeAllViews()
        for (survey in surveys) {
            surveyList.addView(TextView(this).apply {
                text = "${survey.name}\n${dateFmt.format(survey.createdAtMillis)}"
                setPadding(0, 16, 0, 16)
                setOnClickListener { openRun(survey.id) }
                // Returning true consumes the long press, so no click and no run screen follow the
                // deletion.
                setOnLongClickListener { vm.deleteSurvey(survey); true }
            })
        }
    }

    private fun openRun(surveyId: Long) = startActivity(
        Intent(this, SurveyRunActivity::class.java).putExtra(SurveyRunActivity.EXTRA_SURVEY_ID, surveyId)
    )
}
