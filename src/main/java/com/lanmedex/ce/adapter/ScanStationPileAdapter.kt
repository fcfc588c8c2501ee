/*
 * Shows Int pile indexes as labels counted from one in item_number_pile, so item 2 reads "3号", and
 * marks the tile at position selected.
 */
package com.lanmedex.ce.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R

class ScanStationPileAdapter(layoutResId: Int) :
    BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, null) {

    /**
     * Starts at 0, so the first tile is selected; each assignment rebinds all rows to move the
     * highlight.
     */
    var position: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("setPositionOf")
    fun setPosition(value: Int) {
        position = value
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        val view = holder.getView<TextView>(R.id.item_number_pile)
        view.isSelected = position == holder.layoutPosition
        view.text = "${item + 1}号"
    }
}
