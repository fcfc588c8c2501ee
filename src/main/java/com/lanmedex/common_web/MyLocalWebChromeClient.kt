package com.lanmedex.common_web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands a page's file chooser to the screen that set itself as WebCall; the screen answers the
 * callback with the picked file, or with null to cancel.
 */
open class MyLocalWebChromeClient : WebChromeClient() {
    private var webCall: WebCall? = null

    fun setWebCall(webCall: WebCall?) {
        this.webCall = webCall
    }

    /** The chooser of old WebViews (before Android 5), which call it by name. */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        webCall?.fileChose(uploadMsg)
    }

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
    ): Boolean {
        val call = webCall ?: return false
        if (filePathCallback == null) return false
        call.fileChose5(filePathCallback)
        return true
    }

    interface WebCall {
        fun fileChose(uploadMsg: ValueCallback<Uri>)

        fun fileChose5(uploadMsg: ValueCallback<Array<Uri>>)
    }
}
