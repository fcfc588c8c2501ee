/*
 * Binds each SysResource in a feedback image list by loading its url into the row's item_img view,
 * using whatever row layout the caller passes as layoutResId.
 */
package com.lanmedex.ce.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.common_base.loadImage
import com.lanmedex.common_data.bean.locate.SysResource

class FeedbackImgAdapter(layoutResId: Int) :
    BaseQuickAdapter<SysResource, BaseViewHolder>(layoutResId, null) {

    override fun convert(holder: BaseViewHolder, item: SysResource) {
        loadImage(holder.getView(R.id.item_img), item.url)
    }
}
