/*
 * Holds integral and check strings plus SignDate and reassignable SignWeek lists.
 */
package com.lanmedex.common_data.bean.user

data class Sign(
    val integral: String,
    val check: String,
    val list: List<SignDate>,
    var map: List<SignWeek>
)
