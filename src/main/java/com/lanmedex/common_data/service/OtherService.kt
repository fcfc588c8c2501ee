package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.other.CodeInfo

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Settings and dictionaries.
 */
interface OtherService {

    /**
     * A setting as text: JSON for ANDROID_VERSION, CUSTOMER_CONFIG and SHARE_CONFIG, a phone number
     * for SERVICE_TELEPHONE.
     */
    @GET("other/config/{key}")
    suspend fun config(@Path("key") key: String): HttpResult<String>

    /**
     * A dictionary, e.g. battery_volts, battery_type, Electric_Vehicle_Brand.
     */
    @GET("other/dict/{type}")
    suspend fun dict(@Path("type") type: String): HttpResult<MutableList<CodeInfo>>

    /**
     * Wi-Fi settings of a device as JSON text {userName, password}.
     */
    @GET("other/wifi/{code}")
    suspend fun configWifi(@Path("code") code: String): HttpResult<String>
}
