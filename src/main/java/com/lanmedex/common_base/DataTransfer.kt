/*
 * Build OkHttp request bodies from maps, files and plain text, and unwrap HttpResult replies.
 */
package com.lanmedex.common_base

import com.blankj.utilcode.util.GsonUtils
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.net.HttpResult
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Gson serialises the map, which is then sent as UTF-8 JSON.
 */
fun transferBody(map: Map<String, Any>): RequestBody {
    return GsonUtils.toJson(map).toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
}

@Suppress("UNCHECKED_CAST")
@JvmName("transferBodyOf")
fun Map<String, *>.transferBody(): RequestBody = transferBody(this as Map<String, Any>)


fun transferFile(key: String, file: File): MultipartBody.Part {
    val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData(key, file.name, requestBody)
}

fun transferString(content: String): RequestBody {
    return content.toRequestBody("text/plain".toMediaTypeOrNull())
}

/**
 * Status 200 yields data. Any other status throws HttpCodeException with the reply's status and
 * message, which BasicActivity.launch turns into a toast and, for 401, a return to login.
 */
fun <T> HttpResult<T>.result(): T {
    if (this.status == 200) {
        return data
    } else {
        throw HttpCodeException(status, message)
    }
}

@JvmName("resultOf")
fun <T> result(httpResult: HttpResult<T>): T = httpResult.result()
