/*
 * Immutable pair of amount and hour; discount is optional and defaults to null.
 */
package com.lanmedex.common_data.bean.pay

data class Price(
    val discount: Float? = null,
    val amount: Float,
    val hour: Float
)
