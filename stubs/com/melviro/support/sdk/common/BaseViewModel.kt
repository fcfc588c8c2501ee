// Stand-in for com.melviro.support.sdk.common.BaseViewModel (the absent melviro support library):
// an AndroidViewModel with the coroutine helper its view models call.
package com.melviro.support.sdk.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /** Runs the block on the main thread within the view model's scope. */
    fun launchInMainThread(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main, block = block)
}
