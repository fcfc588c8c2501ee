/*
 * Lists time and price options as "hours小时/amount元", adds the discount when one is present, and
 * marks the row at position selected. position starts at -1, so no row is selected at first.
 */
package com.lanmedex.ce.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.pay.Price

class ScanTimeAdapter(layoutResId: Int) :
    BaseQuickAdapter<Price, BaseViewHolder>(layoutResId, null) {

    var position: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @JvmName("setPositionOf")
    fun setPosition(value: Int) {
        position = value
    }

    /**
     * 格式化数字，如果是整数则去掉小数点
     */
    private fun formatNumber(value: Float): String {
        // A float with no fractional part prints as an integer, so 2.0 becomes "2" while 1.5 stays
        // "1.5".
        return if (value % 1.0f == 0.0f) {
            value.toInt().toString()
        } else {
            value.toString()
        }
    }

    override fun convert(holder: BaseViewHolder, item: Price) {
        val view = holder.getView<TextView>(R.id.item_time)
        view.isSelected = position == holder.layoutPosition
        
        val hour = formatNumber(item.hour)
        val amount = formatNumber(item.amount)
        
        // For example, hour 2, amount 10 and discount 3 give "2小时(优惠3元)/10元"; a null discount
        // drops the part in parentheses.
        if (item.discount != null) {
            val discount = formatNumber(item.discount)
            view.text = "${hour}小时(优惠${discount}元)/${amount}元"
        } else {
            view.text = "${hour}小时/${amount}元"
        }
    }
}
