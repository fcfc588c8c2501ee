/*
 * Shows a title and HTML body from the presenter in a WebView. newInstance stores the type and id.
 * onViewCreated sets up the WebView and the progress bar, then asks the presenter for data based
 * on the type. The presenter answers through setContent: the body is wrapped in a page and loaded,
 * the content state is shown, and the title is pushed to a WebActivity host if there is one.
 */
package com.lanmedex.common_web

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanmedex.common_base.base.mvp.BaseMvpFragment
import com.lanmedex.common_web.mvp.contract.WebContract
import com.lanmedex.common_web.mvp.presenter.WebPresenter
import kotlin.jvm.JvmStatic

/**
 * 内容详情页面
 */
class WebDataFragment : BaseMvpFragment<WebContract.WeView, WebContract.Presenter>(), WebContract.WeView {
    /**
     * Chooses which presenter request loadInfo makes. The default -1 and Protocol match no branch,
     * so no request is made.
     */
    var type: Int = -1
    lateinit var contentId: String
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var parent: RelativeLayout

    companion object {
        const val Content = 1
        const val News = 2
        const val Protocol = 3

        @JvmStatic
        fun newInstance(type: Int, contentId: String): WebDataFragment {
            return WebDataFragment().apply {
                this.type = type
                this.contentId = contentId
            }
        }

        @JvmStatic
        fun newInstance(type: Int): WebDataFragment {
            return WebDataFragment().apply {
                this.type = type
            }
        }
    }

    override fun layId(): Int {
        return R.layout.fragment_web
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress)
        webView = view.findViewById(R.id.webView)
        parent = view.findViewById(R.id.parent)
        webView.apply {
            // A plain WebViewClient keeps clicked links inside this WebView instead of handing
            // them to a browser.
            this.webViewClient = WebViewClient()
            this.isHorizontalScrollBarEnabled = false
            this.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            this.overScrollMode = View.OVER_SCROLL_NEVER
            // This second assignment is the one that takes effect.
            this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }
        webView.settings.apply {
            this.loadWithOverviewMode = true
            this.javaScriptEnabled = true
            this.allowFileAccess = false
            this.javaScriptCanOpenWindowsAutomatically = true
            this.useWideViewPort = false
            this.databaseEnabled = true
            this.domStorageEnabled = true
            this.setSupportZoom(true)
            this.builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            //在安卓5.0上默认是模式1(就是不允许)，需要在xml设置networkSecurityConfig cleartextTrafficPermitted=”true“或者在代码添加下列代码：
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // The bar stays visible for every update. At 100, hiding it is posted to the
                // view's queue, so it runs after the current update.
                if (newProgress <= 100) progressBar.visibility = View.VISIBLE
                if (newProgress >= 100) progressBar.post { progressBar.visibility = View.GONE }
            }
        }
        initStateHome()
    }

    private fun initStateHome() {
        // The lambda lets the state layout run loadInfo again, for example on retry. The direct
        // call makes the first request.
        initStateLayout(parent)
        {
            loadInfo()
        }
        loadInfo()
    }

    private fun loadInfo() {
        when (type) {
            Content -> {
                presenter?.loadContent(contentId)
            }
            News -> {
                presenter?.loadNews(contentId)
            }
        }
    }

    override fun setContent(titleString: String, description: String) {
        // The body is loaded before the content state is shown and the title is set.
        loadData(description)
        stateLayout?.showContent()
        setTitle(titleString)
    }

    private fun setTitle(titleString: String) {
        // Any other host activity does not receive the title.
        if (activity is WebActivity) {
            (activity as WebActivity).setTitle(titleString)
        }
    }

    fun loadData(content: String) {
        // The CSS limits images to the page width. With automatic width and height, they shrink
        // and keep their aspect ratio.
        webView.loadDataWithBaseURL(null, "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>$content</body></html>", "text/html; charset=UTF-8", null, null)

    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onDestroyView() {
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroyView()
    }

    override fun createPresenter(): WebContract.Presenter {
        return WebPresenter()
    }
}
