// Stand-in for AMap's privacy switches (AMap can't run here): it keeps what the app reports.
package com.amap.api.maps

import android.content.Context

object MapsInitializer {
    var privacyShown = false
        private set
    var privacyAgreed = false
        private set

    @JvmStatic
    fun updatePrivacyShow(context: Context?, isContains: Boolean, isShow: Boolean) {
        privacyShown = isContains && isShow
    }

    @JvmStatic
    fun updatePrivacyAgree(context: Context?, isAgree: Boolean) {
        privacyAgreed = isAgree
    }
}
