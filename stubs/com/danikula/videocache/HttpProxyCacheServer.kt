// Stand-in for danikula's videocache (not served): a video already in the cache folder plays from
// the file, any other one straight from its URL.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File

class HttpProxyCacheServer(context: Context) {
    private val cacheDir = File(context.cacheDir, "video-cache")

    fun getProxyUrl(url: String): String {
        val cached = File(cacheDir, Uri.encode(url))
        return if (cached.exists()) Uri.fromFile(cached).toString() else url
    }
}
