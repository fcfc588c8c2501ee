package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.elector.CarInfo

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The signed-in user's vehicles.
 */
interface ElectorService {

    @GET("elector/list")
    suspend fun carList(): HttpResult<List<CarInfo>>

    /**
     * Body {brand, batteryType, batteryVolts[, adapterNo, vehicleNo, plateNo]}.
     */
    @POST("elector/add")
    suspend fun addCar(@Body body: RequestBody): HttpResult<Any>
}
