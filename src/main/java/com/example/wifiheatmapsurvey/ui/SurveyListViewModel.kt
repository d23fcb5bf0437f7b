/*
 * Exposes the repository's surveys as a StateFlow and runs create and delete on viewModelScope, so
 * pending calls are cancelled when the ViewModel is cleared.
 */
package com.example.wifiheatmapsurvey.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.wifiheatmapsurvey.data.SurveyRepository
import com.example.wifiheatmapsurvey.data.db.Survey
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SurveyListViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = SurveyRepository(app)

    /**
     * Starts as an empty list, and upstream collection stops five seconds after the last
     * subscriber leaves.
     */
    val surveys: StateFlow<List<Survey>> = repo.observeSurveys().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )

    /**
     * onCreated gets the new id only after createSurvey returns.
     */
    fun createSurvey(name: String, onCreated: (Long) -> Unit): Job = viewModelScope.launch {
        val id = repo.createSurvey(name)
        onCreated(id)
    }

    fun deleteSurvey(survey: Survey): Job =
        viewModelScope.launch { repo.deleteSurvey(survey) }
}
