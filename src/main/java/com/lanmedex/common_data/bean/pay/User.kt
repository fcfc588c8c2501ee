/*
 * Immutable record of user account, contact, location, login, tenant and openid fields, all held
 * as non-null Strings, even balance, birthday and times.
 */
package com.lanmedex.common_data.bean.pay

/**
 * As a data class, equality, hashCode, toString and copy cover all thirty-two properties; none is
 * nullable or defaulted, so each must be supplied at construction.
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
        val integral: String,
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
