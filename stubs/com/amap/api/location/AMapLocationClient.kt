// Stand-in for AMap's location client (AMap can't run here; the device's position is a device):
// it takes the newest fix Android's LocationManager holds and names its district with Android's
// Geocoder, then hands it to the listener on the main thread.
package com.amap.api.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context?) {
    private val context = requireNotNull(context).applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun startLocation() {
        started = true
        handler.post(::deliver)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun deliver() {
        if (!started) return
        listener?.onLocationChanged(locate())
        if (option.isOnceLocation) started = false else handler.postDelayed(::deliver, option.interval)
    }

    @SuppressLint("MissingPermission")
    private fun locate(): AMapLocation {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix: Location? = try {
            // Only fixes Android already holds are read, unlike AMap, which requests a position.
            // With no last-known fix, or without permission, every delivery carries errorCode 12.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        val result = AMapLocation(fix)
        if (fix == null) {
            result.errorInfo = "no location fix"
            return result
        }
        result.errorCode = AMapLocation.LOCATION_SUCCESS
        if (option.isNeedAddress) {
            @Suppress("DEPRECATION")
            val address = runCatching { Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1) }
                .getOrNull()?.firstOrNull()
            if (address != null) {
                result.district = address.subLocality ?: address.subAdminArea ?: ""
                result.address = address.getAddressLine(0) ?: ""
            }
        }
        return result
    }
}
