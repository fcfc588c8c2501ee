/*
 * Base activity for screens backed by a view model. onCreate sets the layout and a transparent,
 * light status bar, then init obtains the view model and registers two result launchers before the
 * subclass's onViewCreate runs. startActivity and requestPermission store callbacks in fields that
 * those launchers read when results arrive. launch runs work in lifecycleScope and routes failures
 * to a toast, the failed callback or the state layout's error view, with onFinally run in a
 * finally block. showLoading and dismissLoading share the httpOptions field.
 */
package com.lanmedex.common_base.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.melviro.network.base.HttpActivity
import com.melviro.network.base.HttpLoadingDialog
import com.melviro.network.core.HttpOptions
import com.melviro.support.sdk.common.BaseViewModel
import com.melviro.support.sdk.core.WeakHandler
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.bar.DeviceUtils
import com.lanmedex.common_base.bar.StatusBarUtils
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.state.StateLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Subclasses provide the view model instance, the layout resource and the setup that runs after
 * the view model exists.
 */
abstract class BleBaseActivity<VM : BaseViewModel> : HttpActivity() {

    lateinit var rootView: View
    lateinit var viewModel: VM
    lateinit var mainHandler: WeakHandler
    var stateLayout: StateLayout? = null
    private var httpOptions: HttpOptions? = null
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var permissionAgree: (() -> Unit)? = null
    private var permissionRefuse: ((ArrayList<String>) -> Unit)? = null
    private var arCallback: ((Int, Intent?) -> Unit)? = null
    /**
     * The returned object is used only for its class. The instance actually used is whatever
     * ViewModelProvider holds for that class, so it may be an earlier one.
     */
    abstract fun createViewModel(): VM
    abstract fun layId(): Int
    abstract fun onViewCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.getFringeHeight(this)
        setContentView(layId())
        StatusBarUtils.transparencyBar(this)
        StatusBarUtils.setLightStatusBar(this, true)
        // init has to run before onViewCreate so viewModel is initialized when subclass setup uses
        // it. It also keeps the launcher registration inside onCreate, since AndroidX only accepts
        // registrations made before the activity is started.
        init()
        onViewCreate(savedInstanceState)
    }

    private fun init() {
        viewModel = createViewModel(this, createViewModel())
        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The result is forwarded only to the callback stored by the most recent startActivity
            // call.
            if (it != null) {
                arCallback?.invoke(it.resultCode, it.data)
            }
        }
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Denied permissions are collected. For example, {CAMERA=true, LOCATION=false} calls
            // refuse with [LOCATION].
            val refuseList = ArrayList<String>()
            for (key in it.keys) {
                if (it[key] == false) {
                    refuseList.add(key)
                }
            }
            // An empty result map leaves refuseList empty, so agree is called.
            if (refuseList.isNotEmpty()) {
                permissionRefuse?.invoke(refuseList)
            } else {
                permissionAgree?.invoke()
            }
        }
    }

    fun showLoading(msg: String = "") {
        // A dialog still shown is closed first: each call replaces the stored options, and
        // dismissLoading only closes the most recent dialog.
        dismissLoading()
        httpOptions = HttpOptions.create(this)
            .setLoadingDialog(HttpLoadingDialog())
            .setLoadingTitle(msg)
            .setDialogAttribute(true, false, true)
            .build()?.also {
                it.dialog?.showLoading(it)
            }
    }

    fun dismissLoading() {
        httpOptions?.dialog?.dismissLoading(this)
    }

    /**
     * The provider is keyed by class on this owner's store, so the same view model survives
     * configuration changes.
     */
    private fun createViewModel(owner: ViewModelStoreOwner, viewModel: VM): VM =
        ViewModelProvider(owner).get(viewModel.javaClass)

    /**
     * Each overload builds a new StateLayout around view, replaces the stored one and leaves it in
     * its loading state. The later overloads only add more config arguments.
     */
    fun initStateLayout(view: View, mRetryAction: ((View?) -> Unit)?): StateLayout {
        stateLayout = StateLayout(this)
            .wrap(view)
            .config(mRetryAction = mRetryAction)
            .showLoading()
        return stateLayout!!
    }

    fun initStateLayout(view: View, loadResId: Int?, mRetryAction: ((View?) -> Unit)?): StateLayout {
        stateLayout = StateLayout(this)
            .wrap(view)
            .config(loadResId = loadResId, mRetryAction = mRetryAction)
            .showLoading()
        return stateLayout!!
    }

    fun initStateLayout(view: View, loadResId: Int?, errorResId: Int?, mRetryAction: ((View?) -> Unit)?): StateLayout {
        stateLayout = StateLayout(this)
            .wrap(view)
            .config(loadResId = loadResId, errorResId = errorResId, mRetryAction = mRetryAction)
            .showLoading()
        return stateLayout!!
    }

    fun initStateLayout(view: View, loadResId: Int?, errorResId: Int?, errorTitle: Boolean?, mRetryAction: ((View?) -> Unit)?): StateLayout {
        stateLayout = StateLayout(this)
            .wrap(view)
            .config(loadResId = loadResId, errorResId = errorResId, errorTitle = errorTitle, mRetryAction = mRetryAction)
            .showLoading()
        return stateLayout!!
    }

    /**
     * This overload calls the full version with both callbacks null.
     */
    fun launch(block: suspend () -> Unit): Job = launch(block, null, null)

    fun launch(block: suspend () -> Unit, failed: ((HttpCodeException) -> Unit)? = null, onFinally: (() -> Unit)? = null): Job {
        return lifecycleScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation (the screen destroyed) is no failure: it ends the coroutine.
                if (e is CancellationException) throw e
                // For HTTP errors the message is shown as a toast before the failed callback runs.
                if (e is HttpCodeException) {
                    showToast(e.message)
                    failed?.invoke(e)
                    // Unauthorized: clear stored data, reset the push alias and return to login
                    if (e.status == 401) {
                        // On a 401, the error view is shown, all SPUtils data is cleared, the push
                        // alias is set to "-1" and login is started. This happens after the failed
                        // callback has already run.
                        stateLayout?.showError()
                        SPUtils.getInstance().clear()
                        JPushInterface.setAlias(BaseApplication.getInstance(), 0, "-1")
                        startLogin()
                    }
                } else {
                    // For any other exception there is no toast, and the error view appears only
                    // if initStateLayout was called.
                    stateLayout?.showError()
                }
            } finally {
                onFinally?.invoke()
            }
        }
    }

    /**
     * Only one callback is held. A second call made before the first result arrives overwrites it,
     * so the first result reaches the newer callback.
     */
    fun startActivity(intent: Intent, arCallback: (Int, Intent?) -> Unit) {
        this.arCallback = arCallback
        activityLauncher?.launch(intent)
    }

    fun requestPermission(permissions: Array<String>, agree: () -> Unit, refuse: (ArrayList<String>) -> Unit) {
        permissionAgree = agree
        permissionRefuse = refuse
        // If any permission is missing, the whole array is requested, not just the missing ones.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this@BleBaseActivity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher?.launch(permissions)
                return
            }
        }
        // When every permission is already granted, agree runs at once without showing a system
        // dialog.
        permissionAgree?.invoke()
    }
}
