// Stand-in for AMap's LatLng (AMap can't run here): a latitude/longitude pair.
package com.amap.api.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
