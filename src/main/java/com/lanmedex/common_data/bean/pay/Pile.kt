/*
 * Immutable record of a pile's identifiers, codes, status values and timestamps, with its Stations
 * nested; only realTimeStatus may be null, while qrCode, remark and updateTime accept any type.
 */
package com.lanmedex.common_data.bean.pay

import com.lanmedex.common_data.bean.locate.Stations

data class Pile(
    val areaCode: String,
    val code: String,
    val connectStatus: String,
    val createTime: String,
    val delFlag: String,
    val equCode: String,
    val equId: String,
    val equIntCode: String,
    val id: String,
    val pileType: String,
    val qrCode: Any,
    val realTimeStatus: String?,
    val remark: Any,
    val station: Stations,
    val status: Int,
    val updateTime: Any
)
