/*
 * Wraps a single read-only map from String keys to Float values.
 */
package com.lanmedex.common_data.bean.order

data class RechargeView(
    val logMap: Map<String, Float>
)
