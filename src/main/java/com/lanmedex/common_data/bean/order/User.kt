/*
 * Holds one user's account, contact, location, login and tenant details as an immutable record
 * whose thirty-one properties are all non-null strings, even the balance and time values.
 */
package com.lanmedex.common_data.bean.order

/**
 * Being a data class, equality, hashCode and copy cover every property, so two users are equal
 * only when all thirty-one strings match.
 */
data class User(
    val account: String,
    val address: String,
    val alipayOpenid: String,
    val appWechatOpenid: String,
    val area: String,
    val balance: String,
    val birthday: String,
    val cityCode: String,
    val createTime: String,
    val districtCode: String,
    val email: String,
    val freeTime: String,
    val gender: String,
    val id: String,
    val lastLogin: String,
    val lockTime: String,
    val loginOs: String,
    val loginWay: String,
    val mobile: String,
    val nickName: String,
    val provinceCode: String,
    val realName: String,
    val remark: String,
    val settingUserId: String,
    val status: String,
    val tenantId: String,
    val tenantName: String,
    val thumb: String,
    val unionid: String,
    val userNo: String,
    val wechatOpenid: String
)
