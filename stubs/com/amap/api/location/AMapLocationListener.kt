// Stand-in for AMap's location listener (AMap can't run here).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
