package com.lanmedex.common_base.bar

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtils {
    /**
     * Lets the content draw under a transparent status bar.
     */
    @JvmStatic
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * dark = true draws the status bar's text and icons dark, for light backgrounds.
     */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
