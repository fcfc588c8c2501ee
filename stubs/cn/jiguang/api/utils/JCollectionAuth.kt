// Stand-in for JCore's data-collection switches (part of the JPush SDK, which can't be had here).
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    var auth = true
        private set
    var appTerminate = true
        private set

    @JvmStatic
    fun setAuth(context: Context?, auth: Boolean) {
        this.auth = auth
    }

    @JvmStatic
    fun enableAppTerminate(context: Context?, enable: Boolean) {
        appTerminate = enable
    }
}
