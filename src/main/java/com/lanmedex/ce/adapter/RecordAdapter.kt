/*
 * Shows charging order records grouped under date headers, choosing each row's layout from its
 * itemType. Content rows show the order number, status text, duration, amount and creation time.
 * Header rows show the date, with a divider on every header except the one at the top of the list.
 */
package com.lanmedex.ce.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.entity.RecordEntity
import com.lanmedex.ce.kt.getHourMinute
import com.lanmedex.ce.kt.getOrderStatus
import com.lanmedex.ce.kt.toDoubleNum

class RecordAdapter :
    BaseMultiItemQuickAdapter<RecordEntity, BaseViewHolder>(null) {

    init {
        addItemType(RecordEntity.Header, R.layout.rv_item_account_header)
        addItemType(RecordEntity.Content, R.layout.rv_item_record)
    }

    override fun convert(holder: BaseViewHolder, item: RecordEntity) {
        when (item.itemType) {
            RecordEntity.Content -> {
                val record = item.rechargeStatus
                holder.setText(R.id.item_number, "订单编号：${record.orderNo}")
                holder.setText(R.id.item_status, record.orderStatus.getOrderStatus())
                // Duration comes from actualTime when it is present and otherwise from
                // orderMinutes, and both are formatted by getHourMinute.
                if (record.actualTime == null) {
                    holder.setText(R.id.item_time, record.orderMinutes.getHourMinute())
                } else {
                    holder.setText(R.id.item_time, record.actualTime.getHourMinute())
                }
                holder.setText(R.id.item_price, "${record.consumptionAmount.toDoubleNum()}元")
                holder.setText(R.id.item_date, record.createTime)
            }
            RecordEntity.Header -> {
                // The header at list position 0 hides its divider so the list does not open with a
                // line, while every later header shows it.
                if (holder.layoutPosition == 0) {
                    holder.setGone(R.id.item_divider, false)
                } else {
                    holder.setGone(R.id.item_divider, true)
                }
                holder.setText(R.id.item_date, item.date)
            }
        }
    }

}
