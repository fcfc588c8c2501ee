/*
 * Centred dialog with an image, a text field and a commit button, inflated once. showSuper shows
 * it, then setWidth sizes the window and attaches the view. The caller sets the image with
 * setVerifyImg, registers separate listeners for taps on the image and on the commit button, and
 * reads the typed text with getVerifyCode.
 */
package com.lanmedex.ce.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.common_base.R

class VerifyDialog(context: Context) : Dialog(context, R.style.dialog) {
    val view: View = LayoutInflater.from(context).inflate(com.lanmedex.ce.R.layout.dialog_verify, null)
    var verifyImg: ImageView
    var verifyCode: EditText
    var verifyCommit: TextView

    init {
        verifyImg = view.findViewById(com.lanmedex.ce.R.id.verifyImg)
        verifyCode = view.findViewById(com.lanmedex.ce.R.id.verifyCode)
        verifyCommit = view.findViewById(com.lanmedex.ce.R.id.verifyCommit)
    }

    fun showSuper() {
        showSuper(0f)
    }

    fun showSuper(width: Float) {
        show()
        setWidth(width)
    }

    /**
     * 0 falls back to 245 dp; other values are converted from dp, for example 280f becomes
     * dp2px(280).
     */
    fun setWidth(width: Float) {
        val params = window?.attributes
        params?.width = ConvertUtils.dp2px(if (width == 0f) 245f else width)
        window?.setGravity(Gravity.CENTER)
        window?.attributes = params
        window?.setContentView(view)
    }

    /**
     * Returns the current text on each call, untrimmed; it is an empty string if nothing was
     * typed.
     */
    fun getVerifyCode(): String {
        return verifyCode.text.toString()
    }

    /**
     * 设置点击事件
     */
    fun setCommitClick(onClickListener: View.OnClickListener) {
        verifyCommit.setOnClickListener(onClickListener)
    }

    fun setImgClick(onClickListener: View.OnClickListener) {
        verifyImg.setOnClickListener(onClickListener)
    }

    /**
     * Replaces whatever image is shown, so it can be called again while the dialog is open.
     */
    fun setVerifyImg(bitmap: Bitmap) {
        verifyImg.setImageBitmap(bitmap)
    }
}
