/*
 * Restyle the default toast maker with a themed background, 14 text size, white text and a centred
 * position, then show msg briefly.
 */
package com.lanmedex.common_base

import android.graphics.Color
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

fun showToast(msg: String) {
    ToastUtils.getDefaultMaker().setBgResource(R.drawable.theme_toast_background)
    ToastUtils.getDefaultMaker().setTextSize(14)
    ToastUtils.getDefaultMaker().setTextColor(Color.WHITE)
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showShort(msg)
}
