/*
 * Holds the morning and afternoon start and end times as plain strings.
 */
package com.lanmedex.common_data.bean.other

data class WorkTime(
    val amStartTime: String,
    val amEndTime: String,
    val pmStartTime: String,
    val pmEndTime: String
)
