/*
 * An AlertDialog over a custom layout. The title, describe, commit and cancel views are looked up
 * at construction, so the setters work before or after showing. showSuper shows the dialog, then
 * sets the window width, centre gravity and content view. A null context fails immediately with
 * IllegalArgumentException from requireNotNull.
 */
package com.lanmedex.common_view.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.common_view.R
import com.lanmedex.common_view.bar.SuperTextView

class SuperDialog(activity: Context?) : AlertDialog(requireNotNull(activity), R.style.dialog) {
    val view: View

    var commit: TextView
    var cancel: TextView
    var title: TextView
    var describe: SuperTextView

    init {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_super, null)
        commit = view.findViewById(R.id.commit)
        cancel = view.findViewById(R.id.cancel)
        title = view.findViewById(R.id.title)
        describe = view.findViewById(R.id.describe)
    }

    fun showSuper() {
        showSuper(0f)
    }

    fun showSuper(width: Float) {
        // The window content is replaced only after show(), so the layout appears once the dialog
        // is showing.
        show()
        setWidth(width)
    }

    fun setWidth(width: Float) {
        val params = window?.attributes
        // A width of 0 selects the 245dp default; at density 2 that is 490px, while a width of
        // 300f gives 600px.
        params?.width = ConvertUtils.dp2px(if (width == 0f) 245f else width)
        window?.setGravity(Gravity.CENTER)
        window?.attributes = params
        window?.setContentView(view)
    }

    fun setTitle(titleText: String) {
        title.text = titleText
    }

    fun setCommit(titleText: String) {
        commit.text = titleText
    }

    /**
     * parseColor throws IllegalArgumentException for strings it cannot parse, such as a missing
     * '#'.
     */
    fun setCommitColor(color: String) {
        commit.setTextColor(Color.parseColor(color))
    }

    fun setCancel(titleText: String) {
        cancel.text = titleText
    }

    fun setCancelColor(color: String) {
        cancel.setTextColor(Color.parseColor(color))
    }

    fun setCommitBackground(resId: Int) {
        commit.setBackgroundResource(resId)
    }

    fun setDescribe(describeText: String) {
        describe.text = describeText
    }

    /**
     * color is a color resource id, resolved to an int through ContextCompat before being handed
     * to SuperTextView.
     */
    fun setDescribe(describeText: String, special: String, color: Int) {
        describe.setSpecifiedTextsColor(
            describeText,
            special,
            ContextCompat.getColor(context, color)
        )
    }

    /**
     * Neither click handler dismisses the dialog itself; the supplied listener must call dismiss
     * if needed.
     */
    fun setCommitClick(onClickListener: View.OnClickListener) {
        commit.setOnClickListener(onClickListener)
    }


    fun setCancelClick(onClickListener: View.OnClickListener) {
        cancel.setOnClickListener(onClickListener)
    }

}
