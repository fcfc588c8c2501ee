/*
 * Immutable record whose fields are all non-null Strings, except updateTime, which accepts any
 * type.
 */
package com.lanmedex.common_data.bean.pay

data class RechargeSet(
    val amount: String,
    val createTime: String,
    val giveAmount: String,
    val id: String,
    val name: String,
    val remark: String,
    val showFlag: String,
    val status: String,
    val tenantId: String,
    val type: String,
    val updateTime: Any
)
