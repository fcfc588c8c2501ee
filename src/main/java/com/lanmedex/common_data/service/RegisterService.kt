package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * SMS code for signing in.
 */
interface RegisterService {

    /**
     * Body {account, kaptchaCode}: checks the captcha picture's code and sends an SMS code to
     * account.
     */
    @POST("register/authCode")
    suspend fun getAuthCode(@Body body: RequestBody): HttpResult<Any>
}
