/*
 * Screen callbacks a presenter invokes for loading, errors, failed requests, expired tokens and
 * completion.
 */
package com.lanmedex.common_base.base.mvp

import com.lanmedex.common_base.net.HttpCodeException

interface IView {

    fun showLoading()

    fun hideLoading()

    fun showError()

    fun tokenFailed()

    fun complete()

    fun showFailed(e: HttpCodeException)
}
