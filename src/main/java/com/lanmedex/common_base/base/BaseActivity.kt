/*
 * Base screen that sets the layout from layId, makes the status bar transparent with dark icons,
 * then calls onViewCreate last so subclasses find the content view in place. Subclasses may wrap a
 * view in a StateLayout, which starts out loading and is kept in stateLayout. launch then switches
 * that layout to the error state on failure, routes HttpCodeException to a toast and an optional
 * handler, and logs out on status 401.
 */
package com.lanmedex.common_base.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.bar.DeviceUtils
import com.lanmedex.common_base.bar.StatusBarUtils
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.state.StateLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Null until an initStateLayout overload runs, and each call replaces it. While it is null,
     * the showError calls in launch do nothing.
     */
    var stateLayout: StateLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.getFringeHeight(this)
        setContentView(layId())
        //透明状态栏
        StatusBarUtils.transparencyBar(this)
        //状态栏黑色字体
        StatusBarUtils.setLightStatusBar(this, true)
        onViewCreate(savedInstanceState)
    }

    abstract fun layId(): Int

    abstract fun onViewCreate(savedInstanceState: Bundle?)

    /**
     * Every overload wraps the view and passes only its given arguments to config, so the rest
     * keep config's defaults. It then shows loading at once and stores the result in stateLayout.
     */
    fun initStateLayout(view: View, mRetryAction: ((View) -> Unit)?): StateLayout {
        val layout = StateLayout(this).wrap(view).config(
            retryAction = mRetryAction
        ).showLoading()
        stateLayout = layout
        return layout
    }

    fun initStateLayout(
        view: View,
        loadResId: Int?,
        mRetryAction: ((View) -> Unit)?
    ): StateLayout {
        val layout = StateLayout(this).wrap(view).config(
            loadResId = loadResId,
            retryAction = mRetryAction
        ).showLoading()
        stateLayout = layout
        return layout
    }

    fun initStateLayout(
        view: View,
        loadResId: Int?,
        errorResId: Int?,
        mRetryAction: ((View) -> Unit)?
    ): StateLayout {
        val layout = StateLayout(this).wrap(view).config(
            loadResId = loadResId,
            errorResId = errorResId,
            retryAction = mRetryAction
        ).showLoading()
        stateLayout = layout
        return layout
    }

    fun initStateLayout(
        view: View,
        loadResId: Int?,
        errorResId: Int?,
        errorTitle: Boolean?,
        mRetryAction: ((View) -> Unit)?
    ): StateLayout {
        val layout = StateLayout(this).wrap(view).config(
            loadResId = loadResId,
            errorResId = errorResId,
            errorTitle = errorTitle,
            retryAction = mRetryAction
        ).showLoading()
        stateLayout = layout
        return layout
    }

    fun launch(
        block: (suspend () -> Unit)? = null, failed: ((HttpCodeException) -> Unit)? = null,
        finally: (() -> Unit)? = null,
        // The other names the screens pass the same three parts under, and a trailing block.
        request: (suspend () -> Unit)? = null, success: (suspend () -> Unit)? = null,
        error: ((HttpCodeException) -> Unit)? = null, complete: (() -> Unit)? = null,
        finallyBlock: (() -> Unit)? = null,
        trailing: (suspend () -> Unit)? = null
    ): Job = lifecycleScope.launch {
        // The body is the first non-null of block, request, success and trailing. For example,
        // launch { load() } makes trailing the body, while launch({ load() }) { hide() } makes
        // load the body and hide a finishing step.
        try {
            (block ?: request ?: success ?: trailing)?.invoke()
        } catch (e: Exception) {
            // Cancellation (the screen destroyed) is no failure: it ends the coroutine.
            if (e is CancellationException) throw e
            if (e is HttpCodeException) {
                showToast(e.message)
                (failed ?: error)?.invoke(e)
                // On 401 the handler above has already run. This branch then shows the error
                // state, clears the default SPUtils store, resets the push alias to "-1" and opens
                // login.
                if (e.status == 401) {
                    stateLayout?.showError()
                    SPUtils.getInstance().clear()
                    JPushInterface.setAlias(BaseApplication.Instance, 0, "-1")
                    startLogin()
                }
            } else {
                // Any other Exception only shows the error state, with no toast and no handler.
                // Errors are not caught here.
                stateLayout?.showError()
            }
        } finally {
            (finally ?: complete ?: finallyBlock)?.invoke()
            // trailing runs as an extra finishing step only when block was given, so a trailing
            // lambda that served as the body is not run twice.
            if (block != null) trailing?.invoke() // launch({ block }) { finally }
        }
    }
}
