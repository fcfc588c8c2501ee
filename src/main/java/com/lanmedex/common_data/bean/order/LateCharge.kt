/*
 * Immutable flat record; lat and lon are Int, while distance and times stay Strings.
 */
package com.lanmedex.common_data.bean.order

data class LateCharge(
    val chargeTime: String,
    val collectionFlg: Boolean,
    val consumptionAmount: Int,
    val distance: String,
    val equCode: Int,
    val lat: Int,
    val lon: Int,
    val name: String,
    val pileCode: String,
    val startTime: String
)
