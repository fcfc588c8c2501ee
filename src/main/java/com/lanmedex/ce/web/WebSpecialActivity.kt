/*
 * Shows a web page in a WebView, with its address and title taken from the "url" and "title"
 * intent extras. It serves the page's file-upload requests through the fileChose and fileChose5
 * callbacks. Each request is kept in a field while the camera and image permissions for the
 * running API level are checked, and a dialog asks for them when they are missing. picChoose then
 * answers the request with the picked file's Uri, or with null on cancel or failure, and clears
 * the field. The Back key also answers any pending request with null before it navigates history
 * or closes the screen.
 */
package com.lanmedex.ce.web

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import com.blankj.utilcode.util.ToastUtils
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.showToast
import com.lanmedex.common_view.bar.SuperTitleLayout
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.common_view.engine.picSelector
import com.lanmedex.common_web.MyLocalWebChromeClient
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tbruyelle.rxpermissions3.RxPermissions

import java.io.File

class WebSpecialActivity : BaseActivity(), MyLocalWebChromeClient.WebCall {
    lateinit var title: SuperTitleLayout
    lateinit var progressBar: ProgressBar
    lateinit var webView: WebView
    private var webChromeClient: MyLocalWebChromeClient? = null
    /**
     * A missing extra becomes the text "null", because toString is called on the nullable String.
     */
    var url: String = ""
    var titleStr: String = ""
    /**
     * Holds the pending single-Uri request from fileChose, and null means none is open. Every path
     * that answers it also clears it, so it is answered only once.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the pending request from fileChose5, handled like mUploadMessage but answered with an
     * array of Uris.
     */
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null

    override fun onViewCreate(savedInstanceState: Bundle?) {
        progressBar = findViewById(R.id.progress)
        webView = findViewById(R.id.webView)
        url = intent.getStringExtra("url").toString()
        titleStr = intent.getStringExtra("title").toString()
        title = findViewById(R.id.title)
        title.setTitle(titleStr)
        initWebView()
    }

    override fun layId(): Int = R.layout.activity_special_url

    /**
     * Relies on the views found in onViewCreate, and ends by loading url after the progress client
     * is installed, so progress is reported from the first page on.
     */
    private fun initWebView() {
        webView.setHorizontalScrollBarEnabled(false) //水平不显示
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY) //滚动条风格
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER) //取消滚动条白边闪光
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setJavaScriptEnabled(true) //支持JavaScript 必须
        webView.getSettings().setAllowFileAccess(true) // 允许访问文件
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true) //支持通过JS打开新窗口 可用于js交互
        webView.getSettings().setUseWideViewPort(true) //将图片调整到适合webview的大小
        webView.getSettings().setDatabaseEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setSupportZoom(false) // 禁止缩放
        webView.setFocusable(true)
        webView.requestFocus()
        webView.webChromeClient = WebChromeClient()
        if (webChromeClient != null) {
            webChromeClient!!.setWebCall(this)
        }
        webView.webChromeClient = webChromeClient
        // At 100 both checks pass: the bar is shown at once and then hidden by the posted
        // runnable, so it ends GONE. Any lower value leaves it visible.
        webChromeClient = object : MyLocalWebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.setProgress(newProgress)
                if (newProgress <= 100) {
                    progressBar.visibility = View.VISIBLE
                }
                if (newProgress >= 100) {
                    progressBar.post { progressBar.visibility = View.GONE }
                }
            }
        }.apply { setWebCall(this@WebSpecialActivity) }
        // setWebCall registers this activity as the WebCall that receives the page's file
        // requests.
        webView.webChromeClient = webChromeClient
        webView.loadUrl(url)
    }

    /**
     * Type 1 answers mUploadMessage with one Uri, and type 5 answers mUploadMessageForAndroid5
     * with a one-element array. Both use only the first item in the result.
     */
    fun picChoose(type: Int) {
        picSelector(this, 1, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                // If the matching request was already cleared, the result is dropped and nothing
                // is answered.
                if (type == 1 && mUploadMessage == null) {
                    return
                }
                if (type == 5 && mUploadMessageForAndroid5 == null) {
                    return
                }
                if (result != null && result.size > 0) {
                    var coverPath: String
                    // A content URI is replaced by the real path, so File and Uri.fromFile get a
                    // filesystem path and produce a file URI.
                    if (PictureMimeType.isContent(result[0].availablePath)) {
                        coverPath = result[0].realPath
                    } else {
                        coverPath = result[0].availablePath
                    }
                    val file = File(coverPath)
                    if (type == 1) {
                        if (mUploadMessage != null) {
                            mUploadMessage!!.onReceiveValue(Uri.fromFile(file))
                        }
                        mUploadMessage = null
                    }
                    if (type == 5) {
                        mUploadMessageForAndroid5!!.onReceiveValue(arrayOf(Uri.fromFile(file)))
                        mUploadMessageForAndroid5 = null
                    }
                } else {
                    // A null or empty result answers whichever requests are still pending with
                    // null.
                    if (mUploadMessage != null) {
                        if (mUploadMessage != null) mUploadMessage!!.onReceiveValue(null)
                        mUploadMessage = null
                    }
                    if (mUploadMessageForAndroid5 != null) {
                        mUploadMessageForAndroid5!!.onReceiveValue(null)
                        mUploadMessageForAndroid5 = null
                    }
                }
            }

            // Cancelling the picker shows a toast and answers both pending requests with null.
            override fun onCancel() {
                ToastUtils.showShort("取消")
                if (mUploadMessage != null) {
                    if (mUploadMessage != null) mUploadMessage!!.onReceiveValue(null)
                    mUploadMessage = null
                }
                if (mUploadMessageForAndroid5 != null) {
                    mUploadMessageForAndroid5!!.onReceiveValue(null)
                    mUploadMessageForAndroid5 = null
                }
            }

        })
    }

    /**
     * Stores the request first so that picChoose or showScan can answer it later. If every
     * permission needed on this API level is already granted, the picker opens at once, and
     * otherwise showScan asks for them. API 34 and up needs three permissions, exactly 33 needs
     * media images and camera, and below 33 needs external storage and camera.
     */
    override fun fileChose(uploadMsg: ValueCallback<Uri>) {
        mUploadMessage = uploadMsg
        val rxPermission = RxPermissions(this)

        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                ) && rxPermission.isGranted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
                rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                )
            else
                rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                )
        )
            picChoose(1)
        else
            showScan(1)
    }

    /**
     * Runs the same permission checks as fileChose, but for the array-valued request.
     */
    override fun fileChose5(uploadMsg: ValueCallback<Array<Uri>>) {
        mUploadMessageForAndroid5 = uploadMsg
        val rxPermission = RxPermissions(this)
        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                ) && rxPermission.isGranted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
                rxPermission.isGranted(Manifest.permission.READ_MEDIA_IMAGES) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                )
            else
                rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermission.isGranted(
                    Manifest.permission.CAMERA
                )
        ) {
            picChoose(5)
        } else {
            showScan(5)
        }
    }

    /**
     * type is passed through to picChoose, so once the permissions are granted the matching
     * pending request is the one answered.
     */
    private fun showScan(type: Int) {
        val dialog = SuperDialog(this)
        dialog.setTitle("权限")
        dialog.setCommit("去开启")
        dialog.setDescribe("开启拍摄，读取相册图片以用于上传图片功能，是否开启？")
        dialog.showSuper(311f)
        val activity = this
        // Closing this question or refusing the leave answers the page's file request with null, as on cancel.
        val answerNothing = {
            mUploadMessage?.onReceiveValue(null)
            mUploadMessage = null
            mUploadMessageForAndroid5?.onReceiveValue(null)
            mUploadMessageForAndroid5 = null
        }
        // RxPermissions emits true only when every requested permission was granted. The dialog is
        // dismissed right after subscribing, without waiting for that answer.
        dialog.setCommitClick {
            val rxPermission = RxPermissions(activity)
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                rxPermission.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
                rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
            else
                rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ).subscribe { t ->
                        if (t == true)
                            picChoose(type)
                        else {
                            showToast("您拒绝了访问拍摄，存储权限，将无法正常获取图片")
                            answerNothing()
                        }
                    }
            dialog.dismiss()
        }
        dialog.setCancelClick {
            dialog.dismiss()
            answerNothing()
        }
    }

    /**
     * Back first answers any pending file request with null so the page is not left waiting, then
     * goes back in history or finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUploadMessage != null) {
                if (mUploadMessage != null) mUploadMessage!!.onReceiveValue(null)
                mUploadMessage = null
            }
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5!!.onReceiveValue(null)
                mUploadMessageForAndroid5 = null
            }
            if (webView.canGoBack()) {
                // Going back prefers cached pages, and returning true consumes the event so super
                // does not handle Back as well.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) //优先使用缓存
                webView.stopLoading()
                webView.goBack()
                return true
            } else {
                // With no history the activity finishes, and the event still falls through to
                // super.
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        //先从父布局移除，再destroy()
        val parent = webView.parent as ViewGroup
        parent.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
