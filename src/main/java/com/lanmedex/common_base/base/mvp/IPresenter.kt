/*
 * Presenter contract for binding to a view; getView may return null after detach.
 */
package com.lanmedex.common_base.base.mvp

interface IPresenter<V : IView> {

    fun attachView(view: V)

    fun detachView()

    fun getView(): V?
}
