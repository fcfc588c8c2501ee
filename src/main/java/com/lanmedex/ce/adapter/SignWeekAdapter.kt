/*
 * Draws a sign-in week strip that labels each row "第N天" from its position and shows the selected
 * or normal images according to flag.
 */
package com.lanmedex.ce.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.user.SignWeek

class SignWeekAdapter(layoutResId: Int) :
    BaseQuickAdapter<SignWeek, BaseViewHolder>(layoutResId, null) {

    override fun convert(holder: BaseViewHolder, item: SignWeek) {
        val left = holder.getView<View>(R.id.item_left)
        val right = holder.getView<View>(R.id.item_right)
        // item_left is hidden only on the first row and item_right only on position 6, the seventh
        // row, so with more than seven rows every later row keeps both views.
        left.visibility = if (holder.layoutPosition == 0) View.INVISIBLE else View.VISIBLE
        right.visibility = if (holder.layoutPosition == 6) View.INVISIBLE else View.VISIBLE
        holder.setText(R.id.item_day, "第${holder.layoutPosition + 1}天")
        // flag "0" shows the normal images, and any other value shows the selected ones.
        if (item.flag == "0") {
            holder.setImageResource(R.id.item_mid, R.drawable.sign_week_normal)
            holder.setImageResource(R.id.item_score, R.drawable.sign_score_normal)
        } else {
            holder.setImageResource(R.id.item_mid, R.drawable.sign_week_select)
            holder.setImageResource(R.id.item_score, R.drawable.sign_score_select)
        }
    }
}
