/*
 * Lists battery voltage options and highlights the row whose layout position equals the stored
 * position, so at most one row is selected.
 */
package com.lanmedex.ce.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.other.CodeInfo

class BatteryVoltsAdapter(layoutResId: Int) : BaseQuickAdapter<CodeInfo, BaseViewHolder>(layoutResId, null) {

    /**
     * Starts at -1, which matches no row; every assignment triggers a full redraw so the previous
     * highlight clears.
     */
    var position = -1
        set(value){
            field = value
            notifyDataSetChanged()
        }

    /** The call form the screens use. */
    @JvmName("selectPosition")
    fun setPosition(value: Int) {
        position = value
    }

    override fun convert(holder: BaseViewHolder, item: CodeInfo) {
        val textView = holder.getView<TextView>(R.id.item_volts)
        textView.isSelected = position == holder.layoutPosition
        textView.text = item.name
    }

}
