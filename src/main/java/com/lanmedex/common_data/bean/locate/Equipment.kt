/*
 * Holds one equipment record's data with no behaviour of its own. Text values are Strings, counts
 * and flags that may be absent are nullable Ints, and grouped values are string-to-string maps.
 * equipmentList can nest further Equipment records.
 */
package com.lanmedex.common_data.bean.locate

/**
 * As a data class, equals, hashCode, toString and copy use every constructor property, including
 * the nested equipmentList. Changing any var field after an instance is stored as a hash key
 * changes its hash. usablePile, mac and qrCode can't be reassigned.
 */
data class Equipment(
        val usablePile: Map<String, String>,
        val mac: String,
        val qrCode: String,
        var id: String,
        var screenFlag: String,
        var adapter24gFlag: String,
        var messageVo: Map<String, String>,
        var monitorFlag: String,
        var cabinetType: String,
        var type: String,
        var onlineFlag: Int?,
        var areaCode: String,
        var usableCount: Int?,
        var chargingCount: String,
        var chargeType: String,
        var streetlightFlag: String,
        var updateTime: String,
        var distance: String,
        var station: Map<String, String>,
        var code: String,
        var equCode: String,
        var identifyFlag: String,
        var sumCount: String,
        var status: String,
        var stationId: String,
        var equipmentList: List<Equipment>?,
        var adminId: String,
        var createTime: String,
        var identifyOnlineFlag: Map<String, String>,
        var collectionFlg: Boolean,
        var areaId: String,
        var name: String,
        var provinceCode: String,
        var cityCode: String,
        var districtCode: String,
        var area: String,
        var address: String,
        var lon: String,
        var lat: String,
        var imgId: String,
        var delFlag: Int?,
        var remark: String,
        var tenantId: String,
        var equIdList: List<String>,
        var btName: String,
        var offCount: Int?,
        var  imgResource: SysResource?,
        var  sortType: Int?,
        var  undergroundCount: Int?,//地下车位数
        var  verticalCount: Int?,//竖位车位数
        var  operationType: Int?
        )
