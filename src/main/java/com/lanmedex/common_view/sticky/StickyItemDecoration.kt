/*
 * Runs on each draw pass of the list. It walks back from the first visible row to the nearest
 * header row and tells the container when that header changes. It then measures how far the next
 * visible header overlaps the container and pushes the container up by that much. The pinned
 * position is cached, and the cache is cleared on a new adapter or on any data change, so the
 * container is filled again after edits.
 */
package com.lanmedex.common_view.sticky

import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Pins rows of [headerType] into [container]: the last header at or above the first visible row is
 * reported to the container, and the header below it pushes the container up as it reaches the top.
 */
class StickyItemDecoration(private val container: StickyHeadContainer, private val headerType: Int) :
    RecyclerView.ItemDecoration() {

    private var pinned = RecyclerView.NO_POSITION
    private var observed: RecyclerView.Adapter<*>? = null
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            pinned = RecyclerView.NO_POSITION
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = parent.adapter ?: return
        // Moves the observer to a newly set adapter and clears the cache, so positions from the
        // old data are not reused.
        if (adapter !== observed) {
            observed?.unregisterAdapterDataObserver(observer)
            adapter.registerAdapterDataObserver(observer)
            observed = adapter
            pinned = RecyclerView.NO_POSITION
        }
        val manager = parent.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || first >= adapter.itemCount) return
        var header = first
        // Scans back from the first visible row, e.g. with headers at 0 and 5 and row 7 on top,
        // the result is 5.
        while (header >= 0 && adapter.getItemViewType(header) != headerType) header--
        if (header < 0) {
            container.scrollChild(0)
            return
        }
        if (header != pinned) {
            pinned = header
            container.onDataChange(header)
        }
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position > header && position < adapter.itemCount && adapter.getItemViewType(position) == headerType) {
                // Only a header whose top lies inside the container pushes it, e.g. top 30 and
                // height 50 give offset 20. At top 0, or below the container, the offset stays 0.
                if (child.top in 1 until container.height) offset = container.height - child.top
                break
            }
        }
        container.scrollChild(offset)
    }
}
