package com.lanmedex.common_data.bean.pay

import com.squareup.moshi.Json

/**
 * A WeChat Pay order as PayReq takes it. "package" is a Kotlin keyword, so that field is read as
 * _package.
 */
data class WxPayInfo(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    @Json(name = "package") val _package: String,
    val nonceStr: String,
    val timeStamp: String,
    val paySign: String
)
