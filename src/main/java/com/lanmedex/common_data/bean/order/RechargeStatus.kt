/*
 * Holds one order record with its billing, payment, pile, station, tenant and user fields, plus a
 * group of nullable readings that can be reassigned after the object is built.
 */
package com.lanmedex.common_data.bean.order

import com.lanmedex.common_data.bean.pay.Pile

/**
 * Among the vals, only actualTime, electricity and pile may be null, so building one needs a value
 * for every other val. The last seven fields are nullable vars. Being a data class, equals,
 * hashCode and copy include those vars, so changing one after the object is put in a hash-based
 * set or map changes its hash.
 */
data class RechargeStatus(
    val actualQuantity: String,
    val actualTime: Int?,
    val areaId: String,
    val billId: String,
    val billNo: String,
    val billPayWay: String,
    val chargeFlag: String,
    val chargeWay: String,
    val consumptionAmount: String,
    val createTime: String,
    val electricity: String?,
    val endTime: String,
    val equCode: String,
    val equId: String,
    val equIntCode: String,
    val id: String,
    val lastTryTime: String,
    val mobile: String,
    val orderAmount: String,
    val orderMinutes: Int,
    val orderNo: String,
    val orderStatus: String,
    val orderTryCount: String,
    val payAmount: String,
    val payChannel: String,
    val payId: String,
    val payNo: String,
    val payTime: String,
    val pile: Pile?,
    val pileCode: String,
    val pileId: String,
    val pileType: String,
    val preAmount: String,
    val refundAmount: String,
    val remark: String,
    val residueTime: String,
    val startTime: String,
    val stationId: String,
    val stationName: String,
    val stationType: String,
    val tenantId: String,
    val tenantName: String,
    val updateTime: String,
    val user: User,
    val userId: String,
    val userNo: String,
    var electricCurrent: String?, // 电流
    var temperature: String?, // 温度
    var voltage: String?, // 电压
    var batteryStatus: String?, // 电量
    var endElectric: String?, // 截至电量
    var startElectric: String?,  // 起始电量
    var btData: String? // 设备数据
)
