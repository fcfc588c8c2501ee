/*
 * Immutable holder for amount and hour lists, balance, free flag and a Pile.
 */
package com.lanmedex.common_data.bean.pay

data class ScanCar(
    val amount: List<Int>,
    val balance: String,
    val freeFlag: Boolean,
    val hour: List<Int>,
    val pile: Pile
)
