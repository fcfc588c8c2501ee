/*
 * Shows a picture grid in which type 1 items load the picked media's available path into the image
 * view, and any other type renders a fixed placeholder tile.
 */
package com.lanmedex.ce.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.entity.BadMultiItem
import com.lanmedex.common_base.loadImage

class BadAdapter(data: MutableList<BadMultiItem>?) : BaseMultiItemQuickAdapter<BadMultiItem, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.rv_item_bad)
        addItemType(2, R.layout.rv_item_bad_last)
    }

    override fun convert(holder: BaseViewHolder, item: BadMultiItem) {
        if (item.itemType == 1) {
            val imageUrl = item.localMedia.availablePath
            loadImage(holder.getView(R.id.item_img), imageUrl)
        }else{
            val imgview = holder.getView<ImageView>(R.id.item_img)
            imgview.setImageResource(R.drawable.hl_picture)
            imgview.setBackgroundResource(R.drawable.bad_picture)
        }
    }
}
