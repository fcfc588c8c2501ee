/*
 * Shows numbered stations as selectable tiles colored by status. Status "0" is green when selected
 * and gray otherwise, "1" is yellow, "-1" or "-2" is red, and any other value is gray. position
 * holds the selected row, and each change redraws all rows.
 */
package com.lanmedex.ce.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.locate.EquipmentMapItem

class ScanNewStationAdapter(layoutResId: Int) :
    BaseQuickAdapter<EquipmentMapItem, BaseViewHolder>(layoutResId, null) {

    /**
     * -1 means nothing is selected, because no row index equals it.
     */
    var position: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("setPositionOf")
    fun setPosition(value: Int) {
        position = value
    }

    override fun convert(holder: BaseViewHolder, item: EquipmentMapItem) {
        val view = holder.getView<TextView>(R.id.item_number)
        view.isSelected = position == holder.layoutPosition
        view.text = "${item.number}号"
        // Only status "0" tiles change background with selection, so selecting a status "1" row
        // sets it selected but leaves it yellow.
        if (item.status == "0") {
            if (position == holder.layoutPosition) {
                view.setBackgroundResource(R.drawable.scan_step_green)
            } else {
                view.setBackgroundResource(R.drawable.scan_step_gray)
            }
        } else if (item.status == "1") {
            view.setBackgroundResource(R.drawable.scan_step_yellow)
        } else if (item.status == "-1" || item.status == "-2") {
            view.setBackgroundResource(R.drawable.scan_step_red)
        } else {
            view.setBackgroundResource(R.drawable.scan_step_gray)
        }
    }
}
