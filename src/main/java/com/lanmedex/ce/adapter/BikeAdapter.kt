/*
 * Displays the user's vehicles as content rows, plus a footer type whose layout opens
 * BikeAddActivity when tapped. Content rows format the brand, battery names and identifiers from
 * item.carInfo.
 */
package com.lanmedex.ce.adapter

import android.content.Intent
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.BikeAddActivity
import com.lanmedex.ce.adapter.entity.BikeEntity

class BikeAdapter : BaseMultiItemQuickAdapter<BikeEntity, BaseViewHolder>(null) {

    init {
        addItemType(BikeEntity.Footer, R.layout.rv_item_bike_footer)
        addItemType(BikeEntity.Content, R.layout.rv_item_bike)
    }

    override fun convert(holder: BaseViewHolder, item: BikeEntity) {
        if (item.itemType == BikeEntity.Footer) {
            // The listener is reassigned on every bind, replacing the earlier one, so a rebound
            // footer keeps exactly one click action.
            holder.getView<RelativeLayout>(R.id.item_layout).setOnClickListener {
                val intent = Intent(holder.itemView.context, BikeAddActivity::class.java)
                context.startActivity(intent)
            }
        } else if (item.itemType == BikeEntity.Content) {
            val carInfo = item.carInfo
            holder.setText(R.id.item_name, carInfo.brand)
            // A null or empty battery name shows 未知 in its slot, and the two slots are joined by
            // four spaces; for example, volts name X with no type name gives "X    未知".
            holder.setText(R.id.item_type, "${if (!carInfo.batteryVoltsName.isNullOrEmpty()) carInfo.batteryVoltsName else "未知"}    ${if (!carInfo.batteryTypeName.isNullOrEmpty()) carInfo.batteryTypeName else "未知"}")
            // A missing identifier leaves only the label prefix, so these rows never print null.
            holder.setText(R.id.item_bike, "车辆编号：${if (!carInfo.vehicleNo.isNullOrEmpty()) carInfo.vehicleNo else ""}")
            holder.setText(R.id.item_number, "适配器编号：${if (!carInfo.adapterNo.isNullOrEmpty()) carInfo.adapterNo else ""}")
            holder.setText(R.id.item_code, "爱车车牌号：${if (!carInfo.plateNo.isNullOrEmpty()) carInfo.plateNo else ""}")
        }
    }
}
