package com.lanmedex.common_base.net.interceptor

import com.google.gson.JsonParser
import com.lanmedex.common_base.net.HttpCodeException

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.Source
import okio.Timeout
import okio.buffer

/**
 * Turns an HTTP error answer (401 included) into HttpCodeException(status, message), the message
 * taken from the answer's {status, data, message} envelope when it has one.
 *
 * OkHttp hands only IOExceptions to the caller (any other exception thrown here would crash its
 * dispatcher thread), and Retrofit does not convert error bodies. So the error answer is passed on
 * as a 200 whose body throws the exception when it is read: Retrofit reads it while converting and
 * hands that exception, unchanged, to the suspended caller, whose launch handles it.
 */
class ResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        val text = response.body?.use { it.string() }.orEmpty()
        val error = HttpCodeException(response.code, messageOf(text) ?: "HTTP ${response.code} ${response.message}".trim())
        return response.newBuilder()
            .code(200)
            .message("HTTP ${response.code}")
            .body(FailingBody(error, response.body?.contentType()))
            .build()
    }

    private fun messageOf(text: String): String? = try {
        val json = JsonParser.parseString(text).asJsonObject
        json.get("message")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    /**
     * A body whose first read throws the error.
     */
    private class FailingBody(val error: HttpCodeException, val type: MediaType?) : ResponseBody() {
        override fun contentType(): MediaType? = type
        override fun contentLength(): Long = -1
        override fun source(): BufferedSource = object : Source {
            override fun read(sink: Buffer, byteCount: Long): Long = throw error
            override fun timeout(): Timeout = Timeout.NONE
            override fun close() {}
        }.buffer()
    }
}
