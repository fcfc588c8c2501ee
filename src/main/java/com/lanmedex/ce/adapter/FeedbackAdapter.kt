/*
 * Binds a user's feedback entries, showing the date, the text, the first attached image if there
 * is one, and a replied or unreplied badge.
 */
package com.lanmedex.ce.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_base.loadImage
import com.lanmedex.common_data.bean.user.FeedbackBean

class FeedbackAdapter(layoutResId: Int) : BaseQuickAdapter<FeedbackBean, BaseViewHolder>(layoutResId, null) {
    override fun convert(holder: BaseViewHolder, item: FeedbackBean) {
        holder.setText(R.id.item_date, item.createTime)
        holder.setText(R.id.item_content, item.proposal)

        val img = holder.getView<ImageView>(R.id.item_img)
        val urls = item.imgResourceList
        // Only the first image url is loaded; a null or empty list hides the view, so recycled
        // rows don't keep an old image visible.
        if (urls!=null&&urls.isNotEmpty()) {
            img.visibility = View.VISIBLE
            loadImage(img, urls[0].url)
        } else {
            img.visibility = View.GONE
        }

        val status = holder.getView<TextView>(R.id.item_status)
        // A null reply and an empty reply both count as unreplied; any other text, even
        // whitespace, marks the entry replied with the other border and color.
        if (item.reply == null || item.reply == "") {
            status.text = "未回复"
            status.setBackgroundResource(R.drawable.red_border_2)
            status.setTextColor(Color.parseColor("#FF6B6B"))
        } else {
            status.text = "已回复"
            status.setBackgroundResource(R.drawable.green_border_2)
            status.setTextColor(Color.parseColor("#69DB7C"))
        }
    }
}
