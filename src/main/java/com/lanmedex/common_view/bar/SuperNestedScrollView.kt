/*
 * A scroll container that intercepts every touch event, so it handles all gestures itself and
 * children receive no touches.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

/**
 * 始终拦截触摸事件，子 View 不再接收触摸事件。
 */
class SuperNestedScrollView : NestedScrollView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
