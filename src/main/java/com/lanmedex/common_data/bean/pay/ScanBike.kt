/*
 * Bundles one Pile, a String price, a Price list, start and end times and identifiers.
 */
package com.lanmedex.common_data.bean.pay

data class ScanBike(
    val detailsId: String,
    val endTime: String,
    val pile: Pile,
    val price: String,
    val priceList: List<Price>,
    val settingId: String,
    val startTime: String,
    val btName: String
)
