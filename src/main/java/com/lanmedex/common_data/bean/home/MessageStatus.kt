package com.lanmedex.common_data.bean.home

/**
 * One message class: unread count, and time and title of its newest message ("" when none).
 */
data class MessageNum(
    val num: Int,
    val time: String,
    val title: String
)

/**
 * Unread state per message class: daily = ordinary (messageClass 0), system (1), active = activity
 * (2). Every value carries num, so the unread total is the sum of the nums.
 */
data class MessageStatus(
    val daily: MessageNum,
    val system: MessageNum,
    val active: MessageNum
)
