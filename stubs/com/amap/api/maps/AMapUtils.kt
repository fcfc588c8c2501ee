// Stand-in for AMap's AMapUtils (AMap can't run here): the distance is computed for real.
package com.amap.api.maps

import com.amap.api.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object AMapUtils {
    private const val EARTH_RADIUS = 6378137.0

    /**
     * Great-circle distance in metres between the two points (haversine).
     */
    @JvmStatic
    fun calculateLineDistance(from: LatLng?, to: LatLng?): Float {
        if (from == null || to == null) return 0f
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return (2 * EARTH_RADIUS * asin(sqrt(h))).toFloat()
    }
}
