/*
 * Lists gifts in one display mode that type sets for the whole list, not per item. Mode 0 shows a
 * claim badge and a claim-by date. Mode 1 hides the badge and shows the claim date and the expiry
 * date. Mode -1 shows an expired badge on the normal background. Changing type redraws all rows,
 * and every row also shows its duration.
 */
package com.lanmedex.ce.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_data.bean.user.Gift

class RechargeGiftAdapter(layoutResId: Int) :
    BaseQuickAdapter<Gift, BaseViewHolder>(layoutResId, null) {

    /**
     * Shared by all rows; for a value other than 0, 1 or -1 only duration is set, and the other
     * views keep whatever the recycled holder last showed.
     */
    var type = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: Gift) {
        val layout = holder.getView<LinearLayout>(R.id.item_get_layout)
        val getDate = holder.getView<TextView>(R.id.item_get_date)
        val status = holder.getView<ImageView>(R.id.item_status)
        val duration = holder.getView<TextView>(R.id.item_duration)
        val date = holder.getView<TextView>(R.id.item_date)
        val parent = holder.getView<RelativeLayout>(R.id.item_parent)
        duration.text = item.duration
        when (type) {
            0 -> {
                layout.visibility = View.GONE
                status.setImageResource(R.drawable.user_get)
                status.visibility = View.VISIBLE
                parent.setBackgroundResource(R.drawable.user_get_select)
                date.text = "${item.expiredTime}前领取"
            }
            1 -> {//已领取
                layout.visibility = View.VISIBLE
                // Shows only the text before the first space, so a date-and-time string keeps its
                // date part, and a value without a space is shown whole.
                getDate.text = item.getTime.split(" ")[0]
                status.visibility = View.GONE
                parent.setBackgroundResource(R.drawable.user_get_select)
                date.text = "${item.expiredTime}过期"
            }
            -1 -> {
                // Uses the same claim-by date text as mode 0; only the badge image and the
                // background differ.
                layout.visibility = View.GONE
                status.setImageResource(R.drawable.user_date_out)
                status.visibility = View.VISIBLE
                parent.setBackgroundResource(R.drawable.user_get_normal)
                date.text = "${item.expiredTime}前领取"
            }

        }
    }
}
