/*
 * Shows a row of Int options whose unit depends on type for the whole list: 0 labels them as
 * hours, 1 as yuan, and any other value leaves them blank. The row at position is marked selected.
 */
package com.lanmedex.ce.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R

class ScanCarAdapter(layoutResId: Int) :
    BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, null) {

    var position: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * JvmName stops this method from clashing on the JVM with the property setter setPosition,
     * which has the same signature.
     */
    @JvmName("setPositionOf")
    fun setPosition(value: Int) {
        position = value
    }

    /**
     * Starts at -1, so labels stay blank until a type is set.
     */
    var type: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("setTypeOf")
    fun setType(value: Int) {
        type = value
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        val view = holder.getView<TextView>(R.id.item_time)
        view.isSelected = position == holder.layoutPosition
        when (type) {
            0 -> {
                view.text = "${item}小时"
            }
            1 -> {
                view.text = "${item}元"
            }
            else -> {
                view.text = ""
            }
        }
    }
}
