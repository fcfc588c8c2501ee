/*
 * Opens the URL passed in the intent in a full-screen WebView, with the intent's title in the
 * title bar and a progress bar that hides when loading finishes. The Back key first steps back
 * through the WebView's history, and only when there is none does it finish the activity.
 */
package com.lanmedex.common_web

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_view.bar.SuperTitleLayout

class WebUrlActivity : BaseActivity() {
    lateinit var progressBar: ProgressBar
    lateinit var webView: WebView
    var url: String = ""
    @get:JvmName("getTitle_2")
    lateinit var title: SuperTitleLayout
    var titleStr: String = ""

    override fun onViewCreate(savedInstanceState: Bundle?) {
        progressBar = findViewById(R.id.progress)
        webView = findViewById(R.id.webView)
        // Both extras are read before initWebView, which loads url at its end.
        url = intent.getStringExtra("url").toString()
        titleStr = intent.getStringExtra("title").toString()
        title = findViewById(R.id.title)
        title.setTitle(titleStr)
        initWebView()
    }

    override fun layId(): Int {
        return R.layout.activity_web_url
    }

    private fun initWebView() {
        webView.apply {
            this.webViewClient = WebViewClient()
            this.isHorizontalScrollBarEnabled = false
            this.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            this.overScrollMode = View.OVER_SCROLL_NEVER
            this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }
        webView.settings.apply {
            this.loadWithOverviewMode = true
            this.javaScriptEnabled = true
            this.allowFileAccess = false
            this.javaScriptCanOpenWindowsAutomatically = true
            // Unlike the fragment, a wide viewport is used here, so the page's own viewport
            // settings apply, and zoom is turned off.
            this.useWideViewPort = true
            this.databaseEnabled = true
            this.domStorageEnabled = true
            this.setSupportZoom(false)
            //在安卓5.0上默认是模式1(就是不允许)，需要在xml设置networkSecurityConfig cleartextTrafficPermitted=”true“或者在代码添加下列代码：
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                if (newProgress <= 100) progressBar.visibility = View.VISIBLE
                if (newProgress >= 100) progressBar.post { progressBar.visibility = View.GONE }
            }
        }
        // Loading starts only after the settings and both clients are in place, so that progress
        // is reported from the start.
        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // Going back prefers cached copies, so earlier pages appear without being fetched
                // again.
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                webView.stopLoading()
                webView.goBack()
                // Returning true consumes the key, so the activity stays open.
                return true
            } else {
                // After finish, the event still reaches super.onKeyDown.
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
