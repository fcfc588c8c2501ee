package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.order.Content
import com.lanmedex.common_data.bean.order.RechargeStatus
import com.lanmedex.common_data.bean.order.RechargeView

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * The signed-in user's charging orders.
 */
interface OrderService {

    /**
     * Orders about to charge ("1") or charging ("2").
     */
    @GET("order/energy")
    suspend fun orderEnergy(): HttpResult<List<RechargeStatus>?>

    /**
     * Map {page, limit, order, sidx[, createTime "start,end"]}.
     */
    @GET("order/list")
    suspend fun orderList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<RechargeStatus>>

    @GET("order/detail/{orderId}")
    suspend fun orderDetail(@Path("orderId") orderId: String): HttpResult<RechargeStatus>

    /**
     * Stops a charge early.
     */
    @POST("order/finish/{orderId}")
    suspend fun orderFinish(@Path("orderId") orderId: String): HttpResult<Any>

    /**
     * Charge curve by minute: type 1 battery %, 2 temperature, 3 voltage, 4 current.
     */
    @GET("order/view/{orderId}/{type}")
    suspend fun orderView(@Path("orderId") orderId: String, @Path("type") type: String): HttpResult<RechargeView>
}
