package com.lanmedex.ce.cache

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer

/**
 * One video cache proxy for the whole app, made on first use.
 */
object ProxyVideoCacheManager {
    private var proxy: HttpProxyCacheServer? = null

    @JvmStatic
    fun getProxy(context: Context?): HttpProxyCacheServer =
        proxy ?: HttpProxyCacheServer(requireNotNull(context).applicationContext).also { proxy = it }
}
