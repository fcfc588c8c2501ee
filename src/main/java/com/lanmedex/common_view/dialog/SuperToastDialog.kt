/*
 * Wraps an AlertDialog around a custom layout that is inflated once at construction, with its
 * commit, title and describe children looked up in init. Showing goes through showSuper, which
 * applies the content view, width and centering only after show() has run, so plain show() leaves
 * that view off the window.
 */
package com.lanmedex.common_view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.common_view.R
import com.lanmedex.common_view.bar.SuperTextView

class SuperToastDialog(context: Context) :
    AlertDialog(context, R.style.dialog) {
    private val view: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_super_exit, null)
    var commit: TextView
    var title: TextView
    private var describe: SuperTextView

    init {
        commit = view.findViewById(R.id.commit)
        title = view.findViewById<TextView>(R.id.title)
        describe = view.findViewById(R.id.describe)
    }


    @JvmOverloads
    fun showSuper(width: Float = 0f) {
        // Runs before setWidth, so the window attributes and content view are applied to a dialog
        // that is already showing.
        show()
        setWidth(width)
    }

    /**
     * Width is in dp: showSuper(300f) sets the window to dp2px(300) pixels wide, while the default
     * 0f gives 245dp. Only the width and gravity are changed here.
     */
    private fun setWidth(width: Float) {
        val dm = window?.attributes
        // A width of 0 falls back to 245dp
        dm?.width = ConvertUtils.dp2px(if (width == 0f) 245f else width);


        window?.setGravity(Gravity.CENTER);
        window?.attributes = dm;
        window?.setContentView(view);
    }

    fun setDescribe(describeText: String) {
        describe.setText(describeText)
    }

    fun setCommitClick(onClickListener: View.OnClickListener) {
        commit.setOnClickListener(onClickListener)
    }

    fun getDescribe(): SuperTextView {
        return describe;
    }

    /**
     * Only the field is replaced. The new view is not put into the dialog's layout, yet
     * setDescribe(String) writes to it from then on.
     */
    fun setDescribe(describe: SuperTextView) {
        this.describe = describe
    }

    fun getView(): View {
        return view;
    }
}
