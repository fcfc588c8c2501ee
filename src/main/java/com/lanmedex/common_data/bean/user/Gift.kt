package com.lanmedex.common_data.bean.user

/**
 * @description 奖品
 */
data class Gift(
    val activityId: String,
    val activityRecordId: String,
    val createTime: String,
    val duration: String,
    val expiredTime: String,
    val getTime: String,
    val id: String,
    val remark: String,
    val status: String,
    val updateTime: String,
    val userId: String
)
