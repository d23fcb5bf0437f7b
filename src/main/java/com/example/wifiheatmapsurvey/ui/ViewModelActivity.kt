package com.example.wifiheatmapsurvey.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A plain Activity that owns its screen's ViewModels and a main-thread scope for collecting their
 * flows, cancelled in onDestroy.
 */
abstract class ViewModelActivity : Activity(), ViewModelStoreOwner {
    /** Kept across a configuration change; cleared once the activity finishes. */
    override val viewModelStore: ViewModelStore by lazy {
        lastNonConfigurationInstance as? ViewModelStore ?: ViewModelStore()
    }

    protected val scope = MainScope()

    protected fun <T : ViewModel> viewModel(type: Class<T>): T =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[type]

    override fun onRetainNonConfigurationInstance(): Any = viewModelStore

    override fun onDestroy() {
        scope.cancel()
        if (isFinishing) viewModelStore.clear()
        super.onDestroy()
    }
}
