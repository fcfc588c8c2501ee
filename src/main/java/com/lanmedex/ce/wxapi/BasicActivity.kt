/*
 * Runs suspend work on the activity's lifecycle scope and turns failures into UI. An
 * HttpCodeException is toasted and passed to the caller's failed callback, while any other
 * exception only switches stateLayout to its error view. A 401 status also shows the error view,
 * clears stored preferences and the push alias, then opens the login screen. onFinally runs after
 * success, failure or cancellation alike.
 */
package com.lanmedex.ce.wxapi

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseApplication
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.state.StateLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BasicActivity : AppCompatActivity() {
    /**
     * Stays null unless assigned; while it is null, error views are skipped.
     */
    var stateLayout: StateLayout? = null
    fun launch(
        block: suspend () -> Unit,
        failed: ((HttpCodeException) -> Unit?)? = null,
        onFinally: (() -> Unit?)? = null
    ) =
        lifecycleScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation (the activity destroyed) is no failure: it ends the coroutine.
                if (e is CancellationException) throw e
                if (e is HttpCodeException) {
                    showToast(e.message)
                    failed?.invoke(e)
                    if (e.status == 401) {
                        stateLayout?.showError()
                        SPUtils.getInstance().clear()
                        JPushInterface.setAlias(BaseApplication.getInstance(), 0, "-1")
                        startLogin()
                    }
                } else stateLayout?.showError()
            } finally {
                onFinally?.invoke()
            }
        }
}
