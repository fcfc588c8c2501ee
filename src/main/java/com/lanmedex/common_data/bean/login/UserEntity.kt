/*
 * Holds one account record as thirty-three mutable String properties; numeric, time and flag
 * values are also kept as text, so callers must parse them themselves.
 */
package com.lanmedex.common_data.bean.login

/**
 * Every property is non-null and has no default, so each construction must supply all values; as a
 * data class, its equality, hashCode, copy and toString cover every property.
 */
data class UserEntity(
    var account: String,
    var address: String,
    var alipayOpenid: String,
    var appWechatOpenid: String,
    var area: String,
    var balance: String,
    var birthday: String,
    var cityCode: String,
    var createTime: String,
    var districtCode: String,
    var email: String,
    var freeTime: String,
    var gender: String,
    var id: String,
    var lastLogin: String,
    var lockTime: String,
    var loginOs: String,
    var loginWay: String,
    var mobile: String,
    var nickName: String,
    var provinceCode: String,
    var realName: String,
    var remark: String,
    var integral: String,
    var settingUserId: String,
    var status: String,
    var tenantId: String,
    var tenantName: String,
    var thumb: String,
    var userNo: String,
    var wechatOpenid: String,
    var unionid: String,
    var onlineFlag: String
)
