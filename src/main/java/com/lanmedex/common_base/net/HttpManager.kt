/*
 * Builds Retrofit instances over OkHttp and Moshi and hands out service proxies for three base
 * URLs, each resolved through backendUrl. The main backend and the amap API use a client with
 * 15-second timeouts and token, logging and response interceptors. The stream client copies that
 * client but uses one-day timeouts. Each Retrofit is built lazily on its first create, createAmap
 * or createSseService call and is then reused.
 */
package com.lanmedex.common_base.net

import com.lanmedex.common_base.backendUrl
import com.lanmedex.common_base.net.interceptor.LoggerInterceptor
import com.lanmedex.common_base.net.interceptor.ResponseInterceptor
import com.lanmedex.common_base.net.interceptor.TokenInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object HttpManager {

    private val apiRetrofit: Retrofit by lazy { retrofit() }
    private val amapApiRetrofit: Retrofit by lazy { amapRetrofit() }

    /**
     * newBuilder copies the base client's interceptors and settings, so only the timeouts differ
     * from client().
     */
    private val sseClient: OkHttpClient by lazy {
        // SSE 流请求客户端：超时 1 天
        client().newBuilder()
            .connectTimeout(1, TimeUnit.DAYS)
            .readTimeout(1, TimeUnit.DAYS)
            .writeTimeout(1, TimeUnit.DAYS)
            .build()
    }

    private val sseRetrofit: Retrofit by lazy {
        // BigDecimalAdapter is added before the reflection factory, so BigDecimal values go
        // through it rather than through reflective handling.
        val moshi = Moshi.Builder()
            .add(BigDecimalAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        Retrofit.Builder()
            .baseUrl(backendUrl("https://service.example/app-api/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(sseClient)
            .build()
    }

    /**
     * Each call builds a new client, and failed connections are not retried. Interceptors run in
     * the order they are added: token first, then logging, then response.
     */
    internal fun client(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(TokenInterceptor())
            .addInterceptor(LoggerInterceptor())
            .addInterceptor(ResponseInterceptor())
            .build()

    internal fun retrofit(): Retrofit {
        val moshi = Moshi.Builder()
            .add(BigDecimalAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        return Retrofit.Builder()
            .baseUrl(backendUrl("https://service.example/app-api/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client())
            .build()
    }

    /**
     * Proxies come from the shared lazy instance, so every service created here shares one client.
     */
    fun <T> create(clazz: Class<T>): T = apiRetrofit.create(clazz)

    //1. 请求地址： https://restapi.amap.com/v3/
    internal fun amapRetrofit(): Retrofit {
        val moshi = Moshi.Builder()
            .add(BigDecimalAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        return Retrofit.Builder()
            .baseUrl(backendUrl("https://restapi.amap.com/v3/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client())
            .build()
    }

    fun <T> createAmap(clazz: Class<T>): T = amapApiRetrofit.create(clazz)

    fun <T> createSseService(clazz: Class<T>): T = sseRetrofit.create(clazz)
}
