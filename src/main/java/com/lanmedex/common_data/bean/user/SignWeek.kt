/*
 * Immutable pair of a weekDay and its flag, both kept as Strings.
 */
package com.lanmedex.common_data.bean.user

data class SignWeek(
    val flag: String,
    val weekDay: String
)
