/*
 * Holds one feedback entry: proposal text, attached image resources, submitter, status and admin
 * reply details.
 */
package com.lanmedex.common_data.bean.user

import com.lanmedex.common_data.bean.locate.SysResource

import java.io.Serializable

/**
 * Fields typed Any need runtime type checks; serializing requires each SysResource to be
 * Serializable.
 */
data class FeedbackBean(
    val adminId: Any,
    val adminName: Any,
    val backType: String,
    val createTime: String,
    val id: String,
    val imgResourceId: String,
    val imgResourceList: List<SysResource>,
    val mobile: String,
    val nickName: String,
    val phoneNo: Any,
    val proposal: String,
    val remark: Any,
    val reply: Any,
    val replyAdminId: Any,
    val replyAdminName: Any,
    val replyTime: Any,
    val status: String,
    val tenantId: String,
    val updateTime: Any,
    val userId: String,
    val userName: Any
): Serializable
