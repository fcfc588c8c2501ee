/*
 * Adds fixed spacing around RecyclerView items. getItemOffsets converts the dp space to pixels and
 * puts it after every item along the chosen axis, adds it before the first item too, and with
 * isBorder also pads both sides across the axis. Orientation defaults to VERTICAL and space to
 * 10dp when a constructor leaves them out.
 */
package com.lanmedex.common_view.divider

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils

class DividerDecoration : RecyclerView.ItemDecoration {
    private var orientation: Int = VERTICAL
    private var space: Float = 10F
    private var isBorder: Boolean = false

    constructor(orientation: Int, space: Float) {
        this.orientation = orientation
        this.space = space
    }

    constructor(space: Float) {
        this.space = space
    }

    constructor(space: Float, isBorder: Boolean) {
        this.space = space
        this.isBorder = isBorder
    }

    constructor(orientation: Int, space: Float, isBorder: Boolean) {
        this.orientation = orientation
        this.space = space
        this.isBorder = isBorder
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view being removed can report NO_POSITION (-1), so it gets no leading space.
        val position = parent.getChildAdapterPosition(view)
        if (orientation == HORIZONTAL) {
            if (position == 0) outRect.left = ConvertUtils.dp2px(space)
            outRect.right = ConvertUtils.dp2px(space)
            if (isBorder) {
                outRect.top = ConvertUtils.dp2px(space)
                outRect.bottom = ConvertUtils.dp2px(space)
            }
        } else {
            // For example, vertical with space 10f gives the first item 10dp above, and every item
            // gets 10dp below. Gaps between items are therefore 10dp, not 20.
            if (position == 0) outRect.top = ConvertUtils.dp2px(space)
            outRect.bottom = ConvertUtils.dp2px(space)
            if (isBorder) {
                outRect.left = ConvertUtils.dp2px(space)
                outRect.right = ConvertUtils.dp2px(space)
            }
        }
    }

    companion object {
        const val HORIZONTAL: Int = 0
        const val VERTICAL: Int = 1
    }
}
