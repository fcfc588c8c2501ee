/*
 * Holds one station record as a mutable data class: identifiers, region codes, address and
 * coordinates, counts, a collection flag, and an optional nested equipment list and image
 * resource.
 */
package com.lanmedex.common_data.bean.locate

/**
 * Equality, hashCode and copy cover every constructor property, including both lists. Changing a
 * var after using an instance as a map key breaks lookups. lon and lat are strings and must be
 * parsed before numeric use.
 */
data class Stations(
    var id: String,
    var areaId: String,
    var name: String,
    var type: String,
    var areaCode: String,
    var provinceCode: String,
    var cityCode: String,
    var districtCode: String,
    var area: String,
    var address: String,
    var lon: String,
    var lat: String,
    var imgId: String,
    var status: String,
    var delFlag: Int?,
    var adminId: String,
    var createTime: String,
    var updateTime: String,
    var remark: String,
    var tenantId: String,
    var code: String,
    var equIdList: List<String>,
    var sumCount: String,
    var btName: String,
    var chargingCount: String,
    var usableCount: Int?,
    var offCount: Int?,
    var collectionFlg: Boolean,
    var distance: String,
    var imgResource: SysResource?,
    var equipmentList: MutableList<Equipment>?,
    var sortType: Int?,
    var undergroundCount: Int?,
    var verticalCount: Int?,
    var onlineFlag: Int?,
    var operationType: Int?
) {

}
