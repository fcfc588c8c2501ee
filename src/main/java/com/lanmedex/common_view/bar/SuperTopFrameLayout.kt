/*
 * Applies the top safe height as top padding to a FrameLayout, pushing its children below that
 * area.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lanmedex.common_base.bar.DeviceUtils

class SuperTopFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        setPadding(0, DeviceUtils.safeHeight, 0, 0)
    }
}
