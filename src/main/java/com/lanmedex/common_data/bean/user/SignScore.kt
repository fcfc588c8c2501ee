/*
 * Immutable record of one integral change, with all fourteen fields held as Strings.
 */
package com.lanmedex.common_data.bean.user

data class SignScore(
        val activityId: String,
        val activityRecordId: String,
        val actvityWay: String,
        val createTime: String,
        val currentIntegral: String,
        val id: String,
        val integral: String,
        val originalIntegral: String,
        val payFlag: String,
        val remark: String,
        val tenantId: String,
        val updateTime: String,
        val userId: String,
        val way: String
)
