// Stand-in for com.melviro.network.core.HttpOptions (the absent melviro network library): the
// options of one loading dialog, built as BleBaseActivity.showLoading builds them.
package com.melviro.network.core

import androidx.fragment.app.FragmentActivity
import com.melviro.network.base.HttpLoadingDialog

class HttpOptions private constructor(
    val activity: FragmentActivity,
    val dialog: HttpLoadingDialog?,
    val loadingTitle: String,
    val cancelable: Boolean,
    val canceledOnTouchOutside: Boolean,
    val dimBehind: Boolean
) {
    class Builder(private val activity: FragmentActivity) {
        private var dialog: HttpLoadingDialog? = null
        private var title = ""
        private var cancelable = true
        private var outside = false
        private var dim = true

        fun setLoadingDialog(dialog: HttpLoadingDialog) = apply { this.dialog = dialog }
        fun setLoadingTitle(title: String) = apply { this.title = title }
        fun setDialogAttribute(cancelable: Boolean, canceledOnTouchOutside: Boolean, dimBehind: Boolean) = apply {
            this.cancelable = cancelable
            outside = canceledOnTouchOutside
            dim = dimBehind
        }

        /** Null once the activity is finishing: there is nothing left to show a dialog on. */
        fun build(): HttpOptions? =
            if (activity.isFinishing || activity.isDestroyed) null
            else HttpOptions(activity, dialog, title, cancelable, outside, dim)
    }

    companion object {
        @JvmStatic
        fun create(activity: FragmentActivity) = Builder(activity)
    }
}
