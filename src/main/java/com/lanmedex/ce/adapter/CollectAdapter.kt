/*
 * Lists collected charging stations with free and total counts, a collect label and a distance
 * text; the distance and collect views are registered as child click targets for the host screen.
 * The distance comes from the station's own distance field until setLocation supplies a position.
 * After that, it is computed from that point to the station's lat and lon.
 */
package com.lanmedex.ce.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getDistance
import com.lanmedex.common_data.bean.locate.Stations

class CollectAdapter(layoutResId: Int) : BaseQuickAdapter<Stations, BaseViewHolder>(layoutResId, null) {

    init {
        addChildClickViewIds(R.id.item_distance, R.id.item_collect)
    }

    /**
     * Stays null until setLocation is called; setting it does not refresh rows that are already
     * bound, so new distances appear on the next bind.
     */
    private var locationLatLng: LatLng? = null

    override fun convert(holder: BaseViewHolder, item: Stations) {
        val tag = holder.getView<View>(R.id.item_tag)
        val img = holder.getView<ImageView>(R.id.item_img)
        val name = holder.getView<TextView>(R.id.item_name)
        val locate = holder.getView<TextView>(R.id.item_locate)
        val collect = holder.getView<TextView>(R.id.item_collect)
        val free = holder.getView<TextView>(R.id.item_free)
        val all = holder.getView<TextView>(R.id.item_all)
        val distance = holder.getView<TextView>(R.id.item_distance)


        name.text = item.name
        locate.text = item.address
        free.text = "空闲${item.usableCount}"
        all.text = "共${item.sumCount}"
        // Only the row at adapter position 0 shows the tag view.
        tag.visibility = if (holder.adapterPosition == 0) View.VISIBLE else View.GONE

        if (item.collectionFlg) {
            collect.text = "已收藏"
            collect.isSelected = true
        } else {
            collect.text = "收藏"
            collect.isSelected = false
        }

        if (locationLatLng == null) {
            distance.text = item.distance.getDistance()
        } else {
            val endLatLng = LatLng(item.lat.toDouble(), item.lon.toDouble())
            distance.text = locationLatLng!!.getDistance(endLatLng)
        }
    }

    fun setLocation(locationLatLng: LatLng) {
        this.locationLatLng = locationLatLng
    }

}
