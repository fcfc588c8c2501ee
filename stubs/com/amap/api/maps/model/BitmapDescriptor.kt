// Stand-in for AMap's BitmapDescriptor and BitmapDescriptorFactory (AMap's map can't run here):
// a marker icon is the bitmap it was made from.
package com.amap.api.maps.model

import android.graphics.Bitmap

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?): BitmapDescriptor = BitmapDescriptor(bitmap)
}
