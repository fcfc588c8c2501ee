/*
 * Moshi adapter that writes BigDecimal as a plain-notation string without an exponent, and parses
 * strings back into BigDecimal.
 */
package com.lanmedex.common_base.net

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.math.BigDecimal

@Suppress("unused")
class BigDecimalAdapter {
    @ToJson
    fun toJson(bigDecimal: BigDecimal): String = bigDecimal.toPlainString()

    @FromJson
    fun fromJson(bigDecimal: String): BigDecimal = BigDecimal(bigDecimal)
}
