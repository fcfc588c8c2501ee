/*
 * Holds an admin's profile as an immutable value nested in Account; every field, including status
 * and timestamps, is a plain string.
 */
package com.lanmedex.common_data.bean.pay

data class Admin(
    val createTime: String,
    val email: String,
    val gender: String,
    val id: String,
    val lastLogin: String,
    val lockTime: String,
    val mobile: String,
    val profilePhoto: String,
    val realName: String,
    val status: String,
    val tenantId: String,
    val username: String
)
