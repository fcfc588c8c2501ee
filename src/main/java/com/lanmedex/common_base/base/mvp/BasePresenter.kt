/*
 * Presenter base on ViewModel. It holds its view weakly and runs work in viewModelScope. launch
 * checks connectivity, runs the block, then reports to the view: hideLoading on success, onError
 * on an exception, and complete in every case.
 */
package com.lanmedex.common_base.base.mvp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.NetworkUtils
import com.lanmedex.common_base.net.HttpCodeException

import java.lang.ref.WeakReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BasePresenter<V : IView> : ViewModel(), IPresenter<V> {

    /**
     * A weak reference, so a destroyed screen can still be garbage-collected while a coroutine
     * runs.
     */
    var referenceView: WeakReference<V>? = null

    override fun getView(): V? {
        return referenceView?.get()
    }

    override fun attachView(view: V) {
        referenceView = WeakReference(view)
    }

    override fun detachView() {
        referenceView?.clear()
    }

    fun launch(block: suspend () -> Unit): Job {
        return viewModelScope.launch {
            try {
                // When offline the block never runs, but complete is still sent through finally.
                if (!NetworkUtils.isConnected()) {
                    getView()?.showError()
                    return@launch
                }

                try {
                    block()
                    getView()?.hideLoading()
                } catch (e: Exception) {
                    onError(e)
                }
            } finally {
                getView()?.complete()
            }
        }
    }

    private fun onError(throwable: Exception) {
        if (throwable is HttpCodeException) {
            getView()?.showFailed(throwable)

            // 401: the login token is no longer valid
            if (throwable.status == 401) {
                getView()?.showError()

                getView()?.tokenFailed()
            }
        } else {
            getView()?.showError()
        }
    }


}
