/*
 * Lists recharge options with each amount and its bonus, and highlights the one row whose index
 * equals position by marking item_layout selected.
 */
package com.lanmedex.ce.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.toDoubleNum
import com.lanmedex.common_data.bean.pay.RechargeSet

class RechargeAdapter(layoutResId: Int) :
    BaseQuickAdapter<RechargeSet, BaseViewHolder>(layoutResId, null) {

    /**
     * Starts at 0, so the first row begins highlighted; each assignment rebinds all rows so the
     * old highlight clears.
     */
    var position: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: RechargeSet) {
        val layout = holder.getView<LinearLayout>(R.id.item_layout)
        holder.setText(R.id.item_price, item.amount.toDoubleNum())
        holder.setText(R.id.item_send, "赠送${item.giveAmount.toDoubleNum()}元")
        layout.isSelected = position == holder.layoutPosition
    }
}
