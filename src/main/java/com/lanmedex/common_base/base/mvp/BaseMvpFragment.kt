/*
 * Fragment version of the activity base, tied to the view lifecycle: the presenter is created and
 * attached in onViewCreated and detached in onDestroyView. Loading, error and content states go to
 * the state layout, and HTTP failures become toasts.
 */
package com.lanmedex.common_base.base.mvp

import android.os.Bundle
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseApplication
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.net.HttpCodeException

abstract class BaseMvpFragment<V : IView, P : IPresenter<V>> : BaseFragment(), IView {

    var presenter: P? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each time the view is recreated, a fresh presenter replaces the previous one.
        presenter = createPresenter()
        presenter?.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
    }

    override fun showLoading() {
        stateLayout?.showLoading()
    }

    override fun showError() {
        stateLayout?.showError()
    }

    override fun hideLoading() {
        // Posted so that content is shown only after the layout's pending view work.
        stateLayout?.post {
            stateLayout?.showContent()
        }
    }

    override fun showFailed(e: HttpCodeException) {
        showToast(e.message)
    }

    /**
     * Wipes all stored preferences, resets the push alias, then opens login.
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
