// Stand-in for AMap's CameraPosition and MyLocationStyle (AMap's map can't run here).
package com.amap.api.maps.model

/** Where the camera looks: the centre and the zoom level. */
class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** How the own position shows; type 0 only shows it, the other types also move the camera to it. */
class MyLocationStyle {
    var type = 1
        private set
    var strokeColor = 0
        private set
    var radiusFillColor = 0
        private set

    fun myLocationType(type: Int) = apply { this.type = type }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun radiusFillColor(color: Int) = apply { radiusFillColor = color }
}
