// Stand-in for AMap's location result (AMap can't run here): an Android Location plus AMap's
// error code and address parts.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location?) : Location(location?.provider ?: "amap") {
    var errorCode = ERROR_CODE_FAILURE_LOCATION
    var errorInfo = ""
    var address = ""
    var district = ""

    init {
        if (location != null) set(location)
    }

    companion object {
        const val LOCATION_SUCCESS = 0
        /** No fix could be had (no provider, permission or signal). */
        const val ERROR_CODE_FAILURE_LOCATION = 12
    }
}
