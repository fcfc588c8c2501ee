/*
 * Base activity that binds a screen to its presenter and turns presenter callbacks into
 * state-layout changes, toasts and a return to login. onViewCreate creates and attaches the
 * presenter; onDestroy detaches it after the superclass runs.
 */
package com.lanmedex.common_base.base.mvp

import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.base.BaseApplication
import com.lanmedex.common_base.net.HttpCodeException

abstract class BaseMvpActivity<V : IView, P : IPresenter<V>> : BaseActivity(), IView {

    var presenter: P? = null

    override fun onViewCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()
        // The unchecked cast expects the subclass to implement V; a null presenter skips
        // attaching.
        presenter?.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun showLoading() {
        stateLayout?.showLoading()
    }

    override fun hideLoading() {
        // Posting defers the switch to content until the layout's queued view work has run.
        stateLayout?.post {
            stateLayout?.showContent()
        }
    }

    override fun showError() {
        stateLayout?.showError()
    }

    override fun showFailed(e: HttpCodeException) {
        showToast(e.message)
    }

    /**
     * Clears every stored preference, not only the token, before resetting the push alias.
     */
    override fun tokenFailed() {
        SPUtils.getInstance().clear()

        JPushInterface.setAlias(BaseApplication.getInstance(), 0, "-1")

        startLogin()
    }

    override fun complete() {

    }

    abstract fun createPresenter(): P?
}
