// Stand-in for AMap's CameraUpdate and CameraUpdateFactory (AMap's map can't run here): a camera
// change keeps what it sets and leaves the rest as it is.
package com.amap.api.maps

import com.amap.api.maps.model.LatLng

class CameraUpdate(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(target: LatLng): CameraUpdate = CameraUpdate(target, null)

    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate = CameraUpdate(null, zoom)
}
