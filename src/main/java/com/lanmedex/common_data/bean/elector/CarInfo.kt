/*
 * Holds one vehicle record as strings, with readable names stored beside the battery codes.
 */
package com.lanmedex.common_data.bean.elector

/**
 * The var fields count in the generated equals and hashCode, so changing one alters both.
 */
data class CarInfo(
    val adapterNo: String,
    val alias: String,
    val areaCode: String,
    val batteryType: String,
    val batteryVolts: String, // 电池电压
    val brand: String,
    val createTime: String,
    var batteryVoltsName: String, // 电池电压
    var batteryTypeName: String, // 电池类型
    val id: String,
    val plateNo: String,
    val remark: String,
    val type: String,
    val updateTime: String,
    val userId: String,
    var vehicleNo: String
)
