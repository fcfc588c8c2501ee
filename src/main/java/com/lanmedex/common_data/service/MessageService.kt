package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.home.Message
import com.lanmedex.common_data.bean.home.MessageStatus
import com.lanmedex.common_data.bean.order.Content

import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The signed-in user's messages.
 */
interface MessageService {

    /**
     * Map {page, limit, sidx, order, messageClass}; the messages answered count as read.
     */
    @GET("message/list")
    suspend fun messageList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): HttpResult<Content<Message>>

    /**
     * Unread count with the newest message's time and title, per message class.
     */
    @GET("message/status")
    suspend fun messageStatus(): HttpResult<MessageStatus>
}
