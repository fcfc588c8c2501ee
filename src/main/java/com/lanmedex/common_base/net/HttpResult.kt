/*
 * Generic response envelope holding a status code, a typed payload and a message.
 */
package com.lanmedex.common_base.net

data class HttpResult<T>(var status: Int, var data: T, var message: String)
