/*
 * Holds one bill record as an immutable value, with amounts, balances and timestamps all kept as
 * strings and the admin and user nested as whole objects.
 */
package com.lanmedex.common_data.bean.pay

/**
 * Equality and copy span all 26 fields, nested ones included.
 */
data class Account(
    val admin: Admin,
    val adminId: String,
    val adminName: String,
    val amount: String,
    val billBody: String,
    val billNo: String,
    val billPayWay: String,
    val billType: String,
    val createTime: String,
    val currentBalance: String,
    val id: String,
    val mobile: String,
    val orderId: String,
    val orderNo: String,
    val originalBalance: String,
    val payChannel: String,
    val payFlag: String,
    val payId: String,
    val payNo: String,
    val remark: String,
    val tenantId: String,
    val tenantName: String,
    val updateTime: String,
    val user: User,
    val userId: String,
    val userNo: String
)
