package com.lanmedex.common_base.net.interceptor

import com.lanmedex.common_base.token

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored token in the "token" header; without a stored token the request goes as it is.
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = token()
        val request = chain.request()
        if (token.isEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("token", token).build())
    }
}
