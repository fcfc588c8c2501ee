/*
 * Exception that carries a numeric status code together with its message text.
 */
package com.lanmedex.common_base.net

data class HttpCodeException(val status: Int, override val message: String) : Exception()
