package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.home.BannerPic

import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Home tab content: banner pictures, the notice marquee and the home video.
 */
interface BannerService {

    @GET("banner/list")
    suspend fun banners(): HttpResult<List<BannerPic>>

    /**
     * Notices for a place on screen, e.g. map{location=1, target=4}; an empty list hides the marquee.
     */
    @GET("banner/notice")
    suspend fun notice(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<List<BannerPic>?>

    /**
     * Address of the home video; "" when there is none.
     */
    @GET("banner/video")
    suspend fun videoUrl(): HttpResult<String?>
}
