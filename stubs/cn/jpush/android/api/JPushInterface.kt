// Stand-in for the JPush SDK (a push service that can't be had here): it keeps the settings and
// the alias the app gives it, and delivers no pushes.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    var initialized = false
        private set
    var smartPushEnabled = true
        private set
    var lbsEnabled = true
        private set
    /** The alias set last; the app resets it to "-1" on sign-out. */
    var alias: String? = null
        private set

    @JvmStatic
    fun init(context: Context?) {
        initialized = true
    }

    @JvmStatic
    fun setSmartPushEnable(context: Context?, enable: Boolean) {
        smartPushEnabled = enable
    }

    @JvmStatic
    fun setLbsEnable(context: Context?, enable: Boolean) {
        lbsEnabled = enable
    }

    @JvmStatic
    fun setAlias(context: Context?, sequence: Int, alias: String?) {
        this.alias = alias
    }
}
