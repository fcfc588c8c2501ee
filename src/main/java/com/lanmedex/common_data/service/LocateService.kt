package com.lanmedex.common_data.service

import com.lanmedex.common_data.bean.locate.LocateResult

import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * AMap REST (built with createAmap, base https://restapi.amap.com/v3/). Its answers have their own
 * envelope, so LocateResult is returned as it is, not inside HttpResult.
 */
interface LocateService {

    /**
     * District query, e.g. map{keywords=中国, subdistrict=3, key=...}; districts[0] is the match
     * and its districts its children down to subdistrict levels.
     */
    @GET("config/district")
    suspend fun district(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): LocateResult
}
