package com.lanmedex.common_base.net.interceptor

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs one line per request and one per answer. Bodies are not read, so streams stay untouched.
 */
class LoggerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d(TAG, "<-- failed ${request.url}: $e")
            throw e
        }
        val ms = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "<-- ${response.code} ${response.message} ${request.url} (${ms}ms)")
        return response
    }

    companion object {
        private const val TAG = "Http"
    }
}
