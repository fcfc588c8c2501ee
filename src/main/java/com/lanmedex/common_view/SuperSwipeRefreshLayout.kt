/*
 * Lets a horizontal drag reach child views such as a pager while keeping vertical pull-to-refresh.
 * On each gesture it records the down point and watches the moves. Once a move goes past the touch
 * slop horizontally and further across than down, it stops intercepting until the gesture ends.
 * Every other event falls through to SwipeRefreshLayout's own interception.
 */
package com.lanmedex.common_view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs

/**
 * 解决SwipeRefreshLayout 与 ViewPager 滑动冲突问题
 */
class SuperSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    private var startX = 0f

    private var startY = 0f

    private val mTouchSlop: Int

    private var mIsVpDragger = false

    init {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                // The flag is cleared on each new gesture, so a previous horizontal drag never
                // blocks the next one.
                mIsVpDragger = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }
                val endY = ev.y
                val endX = ev.x
                val distanceX = abs(endX - startX)
                val distanceY = abs(endY - startY)
                // With a slop of 16 px, a move of 20 px across and 5 px down sets the flag. A move
                // of 10 px across leaves it undecided, and the parent may still intercept.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true
                    return false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                mIsVpDragger = false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
