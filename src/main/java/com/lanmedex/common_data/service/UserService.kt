package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_data.bean.login.UserEntity
import com.lanmedex.common_data.bean.order.Content
import com.lanmedex.common_data.bean.user.FeedbackBean
import com.lanmedex.common_data.bean.user.Gift
import com.lanmedex.common_data.bean.user.Sign
import com.lanmedex.common_data.bean.user.SignScore

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The signed-in user: profile, favourites, sign-in and points, gifts, reports and feedback.
 */
interface UserService {

    @GET("user/info")
    suspend fun userInfo(): HttpResult<UserEntity>

    /**
     * Body {birthday, nickName}; an empty value leaves that field as it is.
     */
    @POST("user/edit")
    suspend fun userEdit(@Body body: RequestBody): HttpResult<UserEntity>

    /**
     * Body {authCode, mobile}: moves the account to a new phone number.
     */
    @POST("user/mobile")
    suspend fun mobile(@Body body: RequestBody): HttpResult<Any>

    /**
     * Body {account, kaptchaCode}: SMS code to a new phone number.
     */
    @POST("user/authCode")
    suspend fun getAuthCode(@Body body: RequestBody): HttpResult<Any>

    /**
     * Body {lat, lon}: favourite stations, nearest first.
     */
    @POST("user/collections")
    suspend fun collections(@Body body: RequestBody): HttpResult<MutableList<Stations>>

    /**
     * Toggles a favourite; answers whether the station is a favourite now.
     */
    @POST("user/collection/{id}")
    suspend fun userCollection(@Path("id") id: String): HttpResult<Any>

    /**
     * Installation appointment.
     */
    @POST("user/install")
    suspend fun install(@Body body: RequestBody): HttpResult<Any>

    /**
     * Today's sign-in; os "2" is Android.
     */
    @POST("user/sign")
    suspend fun sign(@Query("os") os: String): HttpResult<Any>

    /**
     * Map {signDate "yyyy-MM"}.
     */
    @GET("user/sign")
    suspend fun querySignIn(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Sign>

    /**
     * Map {page, limit, sidx, order[, signInFlag]}.
     */
    @GET("user/integral")
    suspend fun integralDetails(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<SignScore>>

    /**
     * Free-time gifts, map {page, limit, status (0 claimable, 1 claimed, -1 expired)}.
     */
    @GET("user/time")
    suspend fun timeList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<Gift>>

    /**
     * Claims a gift.
     */
    @POST("user/time/{id}")
    suspend fun timeGain(@Path("id") id: String): HttpResult<Any>

    /**
     * Body {mobile, problem, imgResourceId}.
     */
    @POST("user/fault")
    suspend fun faultReport(@Body body: RequestBody): HttpResult<Any>

    /**
     * Body {os, type}: a share was made.
     */
    @POST("user/share")
    suspend fun userShare(@Body body: RequestBody): HttpResult<Any>

    /**
     * Body {mobile, backType, proposal, imgResourceId}.
     */
    @POST("user/opinion")
    suspend fun opinionBack(@Body body: RequestBody): HttpResult<Any>

    /**
     * Map {page, limit, order, sidx}.
     */
    @GET("user/opinion")
    suspend fun opinionBackList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<FeedbackBean>>
}
