/*
 * Keeps at most one ProgressDialog in a shared field. Showing a dialog first cancels any earlier
 * one, setProgress updates the current dialog, and cancel dismisses it and clears the field. With
 * no dialog, calls do nothing.
 */
package com.lanmedex.ce.download

import android.app.ProgressDialog
import android.content.Context

/**
 * One horizontal progress dialog (0..100) at a time.
 */
@Suppress("DEPRECATION")
object HProgressDialogUtils {
    private var dialog: ProgressDialog? = null

    @JvmStatic
    fun showHorizontalProgressDialog(context: Context, title: String?, cancelable: Boolean) {
        cancel()
        dialog = ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setTitle(title)
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            max = 100
            show()
        }
    }

    @JvmStatic
    fun setProgress(progress: Int) {
        dialog?.progress = progress
    }

    @JvmStatic
    fun cancel() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        // The field is cleared even when the dialog was not showing, so later setProgress calls do
        // nothing.
        dialog = null
    }
}
