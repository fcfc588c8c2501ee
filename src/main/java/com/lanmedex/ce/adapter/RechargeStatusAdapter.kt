/*
 * Fills one list row of the supplied layout per RechargeStatus, showing order number, status,
 * minutes as hours and minutes, amount in yuan and creation time.
 */
package com.lanmedex.ce.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getHourMinute
import com.lanmedex.ce.kt.getOrderStatus
import com.lanmedex.ce.kt.toDoubleNum
import com.lanmedex.common_data.bean.order.RechargeStatus

class RechargeStatusAdapter(layoutResId: Int) :
    BaseQuickAdapter<RechargeStatus, BaseViewHolder>(layoutResId) {

    /**
     * Every call sets all five text views, so a recycled holder keeps no earlier row's text.
     */
    override fun convert(holder: BaseViewHolder, item: RechargeStatus) {
        holder.setText(R.id.item_number, "订单编号：" + item.orderNo)
        holder.setText(R.id.item_status, item.orderStatus.getOrderStatus())
        holder.setText(
            R.id.item_time, item.orderMinutes.getHourMinute()
        )
        holder.setText(
            R.id.item_price, item.consumptionAmount.toFloat().toDoubleNum() + "元"
        )
        holder.setText(R.id.item_date, item.createTime)

    }
}
