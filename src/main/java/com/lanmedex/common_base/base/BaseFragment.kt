/*
 * Base fragment that inflates layId() as its view and offers the same StateLayout helpers and
 * guarded coroutine launcher as BaseActivity. initStateLayout shows loading at once and stores the
 * layout in stateLayout, which launch switches to the error state on failure. launch runs in the
 * fragment's lifecycleScope, so its jobs end when the fragment is destroyed, not when only its
 * view is.
 */
package com.lanmedex.common_base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.state.StateLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {
    var stateLayout: StateLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layId(), container, false);
    }

    abstract fun layId(): Int

    /**
     * requireContext() throws if the fragment is not attached, so call these from onViewCreated or
     * later. Omitted config arguments keep config's defaults, and no overload here takes
     * errorTitle.
     */
    fun initStateLayout(view: View, mRetryAction: ((View) -> Unit)?): StateLayout {
        val layout = StateLayout(requireContext()).wrap(view).config(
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
        val layout = StateLayout(requireContext()).wrap(view).config(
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
        val layout = StateLayout(requireContext()).wrap(view).config(
            loadResId = loadResId,
            errorResId = errorResId,
            retryAction = mRetryAction
        ).showLoading()
        stateLayout = layout
        return layout
    }

    fun launch(
        block: (suspend () -> Unit)? = null,
        failed: ((HttpCodeException) -> Unit)? = null,
        finally: (() -> Unit)? = null,
        // The other names the screens pass the same three parts under, and a trailing block.
        request: (suspend () -> Unit)? = null, success: (suspend () -> Unit)? = null,
        error: ((HttpCodeException) -> Unit)? = null, complete: (() -> Unit)? = null,
        finallyBlock: (() -> Unit)? = null,
        trailing: (suspend () -> Unit)? = null
    ): Job = lifecycleScope.launch {
        // The body is chosen as in BaseActivity: the first non-null of block, request, success and
        // trailing.
        try {
            (block ?: request ?: success ?: trailing)?.invoke()
        } catch (e: Exception) {
            // Cancellation (the screen destroyed) is no failure: it ends the coroutine.
            if (e is CancellationException) throw e
            if (e is HttpCodeException) {
                showToast(e.message)
                (failed ?: error)?.invoke(e)
                // Status 401 also logs out: it shows the error state, clears the SPUtils store,
                // sets the push alias to "-1" and opens the login screen.
                if (e.status == 401) {
                    stateLayout?.showError()
                    SPUtils.getInstance().clear()
                    JPushInterface.setAlias(BaseApplication.Instance, 0, "-1")
                    startLogin()
                }
            } else {
                stateLayout?.showError()
            }
        } finally {
            (finally ?: complete ?: finallyBlock)?.invoke()
            // trailing runs here only when block was the body, so it is never invoked twice.
            if (block != null) trailing?.invoke() // launch({ block }) { finally }
        }
    }
}
