package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.order.Content
import com.lanmedex.common_data.bean.pay.Account
import com.lanmedex.common_data.bean.pay.RechargeSet
import com.lanmedex.common_data.bean.pay.ScanBike
import com.lanmedex.common_data.bean.pay.ScanCar
import com.lanmedex.common_data.bean.pay.WxPayInfo

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Pile price settings, the account statement and wallet top-up.
 */
interface PayService {

    /**
     * Settings of a bike pile by its 15-character code.
     */
    @GET("pay/setting/{code}")
    suspend fun paySetting(@Path("code") code: String): HttpResult<ScanBike>

    /**
     * Same, with map{adapterId}.
     */
    @GET("pay/setting/{code}")
    suspend fun paySetting(
        @Path("code") code: String,
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): HttpResult<ScanBike>

    /**
     * Settings of a car pile by its 8-character code.
     */
    @GET("pay/settingCar/{code}")
    suspend fun paySettingCar(@Path("code") code: String): HttpResult<ScanCar>

    /**
     * Map {page, limit, order, sidx[, createTime "start,end", billType "1" or "2,3,4" or "5"]}.
     */
    @GET("pay/bill")
    suspend fun billList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<Account>>

    @GET("pay/topUpConfig")
    suspend fun topUpConfig(): HttpResult<MutableList<RechargeSet>>

    /**
     * Body {id, payChannel, payWay}; answers the WeChat Pay order.
     */
    @POST("pay/topUp")
    suspend fun topUp(@Body body: RequestBody): HttpResult<WxPayInfo>
}
