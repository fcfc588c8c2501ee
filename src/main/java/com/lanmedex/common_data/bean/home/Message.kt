/*
 * Holds one message record; as a data class, its equals, hashCode and copy cover all sixteen
 * mutable fields.
 */
package com.lanmedex.common_data.bean.home

/**
 * Every field is a non-null String except messageclass, which is an Int.
 */
data class Message(
    var account: String,
    var content: String,
    var createTime: String,
    var email: String,
    var expand: String,
    var id: String,
    var messageId: String,
    var mobile: String,
    var readTime: String,
    var richTextId: String,
    var sendTime: String,
    var title: String,
    var type: String,
    var userId: String,
    var userNo: String,
    var messageclass: Int
)
