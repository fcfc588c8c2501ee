package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_data.bean.order.RechargeStatus
import com.lanmedex.common_data.bean.pay.WxPayInfo

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * Stations and starting a charge.
 */
interface RechargeService {

    /**
     * Body {lat, lon, type ("" all, "0" bike, "1" car), radius in meters}: stations within the
     * radius, nearest first.
     */
    @POST("recharge/list")
    suspend fun chargeList(@Body body: RequestBody): HttpResult<MutableList<Stations>>

    /**
     * Body {name, lat, lon}: stations whose name or address holds name, nearest first.
     */
    @POST("recharge/listByAreaCode")
    suspend fun chargeListByAreaCode(@Body body: RequestBody): HttpResult<MutableList<Stations>>

    /**
     * Body {lat, lon}: nearby stations, nearest first, distance in meters.
     */
    @POST("recharge/listByDistance")
    suspend fun chargeListByDistance(@Body body: RequestBody): HttpResult<List<Stations>?>

    /**
     * Map {provinceCode, cityCode, districtCode}: the stations (communities) of an area.
     */
    @GET("recharge/village")
    suspend fun queryVillage(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<List<Stations>>

    /**
     * A station by its 12-character code.
     */
    @GET("recharge/station/{code}")
    suspend fun station(@Path("code") code: String): HttpResult<Stations>

    /**
     * Body {amount, billPayWay (1 WeChat, 3 balance), adapterId, minutes, payChannel, chargeWay
     * (1 free time, 2 paid), pileId}.
     */
    @POST("recharge/charge")
    suspend fun charge(@Body body: RequestBody): HttpResult<WxPayInfo>

    /**
     * Body {amount, billPayWay, equCode, chargeWay (0 full, 1 hours, 2 amount), hour, payChannel}.
     */
    @POST("recharge/chargeCar")
    suspend fun chargeCar(@Body body: RequestBody): HttpResult<WxPayInfo>

    /**
     * Same body as charge, paid from the balance; answers the order with btData for the pile.
     */
    @POST("recharge/chargeForBalance")
    suspend fun chargeForBalance(@Body body: RequestBody): HttpResult<RechargeStatus>

    /**
     * Server-sent events ("data:" lines) for a charge; the stream ends when the server closes it.
     */
    @Streaming
    @GET("recharge/sse/{id}")
    suspend fun streamSse(@Path("id") id: String): Response<ResponseBody>
}
