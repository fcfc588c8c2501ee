// Stand-in for com.melviro.network.base.HttpLoadingDialog (the absent melviro network library): a
// small loading dialog (spinner and title) shown with the options it is given.
package com.melviro.network.base

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.melviro.network.R
import com.melviro.network.core.HttpOptions

class HttpLoadingDialog {
    private var dialog: Dialog? = null

    fun showLoading(options: HttpOptions) {
        dismissLoading(options.activity)
        dialog = Dialog(options.activity, R.style.loading_dialog).apply {
            setContentView(R.layout.layout_dialog_app_loading)
            val text = findViewById<TextView>(R.id.dialog_text_loading)
            text.text = options.loadingTitle.ifEmpty { context.getString(R.string.string_loading) }
            text.visibility = View.VISIBLE
            setCancelable(options.cancelable)
            setCanceledOnTouchOutside(options.canceledOnTouchOutside)
            if (!options.dimBehind) window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            show()
        }
    }

    fun dismissLoading(activity: Activity) {
        dialog?.takeIf { it.isShowing && !activity.isDestroyed }?.dismiss()
        dialog = null
    }
}
