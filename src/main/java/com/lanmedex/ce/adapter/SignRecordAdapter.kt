/*
 * Lists score records, each with its time, a signed score and a title.
 */
package com.lanmedex.ce.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.user.SignScore

class SignRecordAdapter(layoutResId: Int) :
    BaseQuickAdapter<SignScore, BaseViewHolder>(layoutResId, null) {

    override fun convert(holder: BaseViewHolder, item: SignScore) {
        holder.setText(R.id.item_date, item.createTime)
        // payFlag "1" puts "+" before the integral and any other value puts "-"; likewise
        // actvityWay "3" titles the row 签到 and any other value 其他.
        if (item.payFlag == "1") {
            holder.setText(R.id.item_score, "+${item.integral}")
        } else {
            holder.setText(R.id.item_score, "-${item.integral}")
        }
        if (item.actvityWay == "3") {
            holder.setText(R.id.item_title, "签到")
        } else {
            holder.setText(R.id.item_title, "其他")
        }
    }
}
