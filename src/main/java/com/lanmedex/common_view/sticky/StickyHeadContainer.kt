package com.lanmedex.common_view.sticky

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds the header view pinned over the top of a list. StickyItemDecoration tells it which
 * adapter position is the header of the rows at the top and how far the next header pushes it up.
 */
class StickyHeadContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var dataCallback: ((Int) -> Unit)? = null

    /** Called with the adapter position of the header now pinned, so the screen can fill the view. */
    fun setDataCallback(callback: (Int) -> Unit) {
        dataCallback = callback
    }

    internal fun onDataChange(position: Int) {
        dataCallback?.invoke(position)
    }

    /** Moves the pinned header up by [offset] px while the next header scrolls in under it. */
    internal fun scrollChild(offset: Int) {
        translationY = -offset.toFloat()
    }
}
