package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.login.UserLogin

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Session: sign-in by WeChat or SMS code, WeChat binding, sign-out and account deletion.
 */
interface LoginService {

    /**
     * Body {code, loginOs}; code is the auth code WeChat hands back.
     */
    @POST("login/wechat")
    suspend fun loginByWechat(@Body body: RequestBody): HttpResult<UserLogin>

    /**
     * Body {account, code, loginOs}; the account is created on its first sign-in.
     */
    @POST("login/authCode")
    suspend fun loginByAuthCode(@Body body: RequestBody): HttpResult<UserLogin>

    /**
     * Body {code, loginOs}; binds the WeChat account to the signed-in user.
     */
    @POST("login/bindWechat")
    suspend fun bindWechat(@Body body: RequestBody): HttpResult<Any>

    /**
     * Deletes the signed-in account.
     */
    @POST("login/clear")
    suspend fun clear(): HttpResult<Any>

    @POST("login/logout")
    suspend fun logout(): HttpResult<Any>
}
