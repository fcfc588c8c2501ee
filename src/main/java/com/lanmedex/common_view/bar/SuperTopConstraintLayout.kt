/*
 * Applies the top safe height as top padding to a ConstraintLayout, so its content starts below
 * that area.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanmedex.common_base.bar.DeviceUtils

class SuperTopConstraintLayout(context: Context,attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        setPadding(0, DeviceUtils.safeHeight, 0, 0)
    }
}
