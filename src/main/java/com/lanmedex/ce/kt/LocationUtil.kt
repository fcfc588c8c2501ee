/*
 * Wraps one AMap location client for a screen. initLocation builds the client from the activity's
 * application context, applies a preset option set and registers the caller's listener.
 * startLocation then starts a request, stopLocation halts it, and destroyLocation releases the
 * client and clears both fields. Until initLocation succeeds, and again after destroyLocation, the
 * null-safe calls in the other methods do nothing. Exceptions in init, start and stop are printed,
 * not rethrown.
 */
package com.lanmedex.ce.kt

import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationUtil {
    var locationClient: AMapLocationClient? = null
    var locationOption: AMapLocationClientOption? = null

    fun initLocation(
        context: FragmentActivity?,
        locationListener: AMapLocationListener
    ) {
        // If construction throws, locationClient keeps its earlier value (null on first use), so
        // later start and stop calls silently do nothing.
        try {
            locationClient = AMapLocationClient(context?.applicationContext)
            locationOption = getDefaultOption()
            locationClient?.setLocationOption(locationOption)
            // 设置定位监听
            locationClient?.setLocationListener(locationListener)
        }catch (ex :Exception){
            ex.printStackTrace()
        }
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mOption.isGpsFirst = false
        mOption.httpTimeOut = 30000
        mOption.interval = 2000
        mOption.isNeedAddress = true
        // With once-location on, each startLocation yields one fix rather than a stream of
        // updates.
        mOption.isOnceLocation = true
        mOption.isOnceLocationLatest = false
        // This is a static call on the option class, so it sets the protocol for every option
        // object, not only mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        mOption.isSensorEnable = false
        mOption.isWifiScan = true
        mOption.isLocationCacheEnable = true
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT
        return mOption
    }

    /**
     * 开始定位
     */
    fun startLocation() {
        try {
            // The stored option is applied again before each start.
            locationClient?.setLocationOption(locationOption)
            locationClient?.startLocation()
        }catch (ex :Exception){
            ex.printStackTrace()
        }
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        try {
            locationClient?.stopLocation()
        }catch (ex :Exception){
            ex.printStackTrace()
        }
    }

    /**
     * 销毁定位
     */
    fun destroyLocation() {
        // After onDestroy both fields are nulled, so initLocation must run again before the client
        // can be reused.
        if (null != locationClient) {
            locationClient?.onDestroy()
        }
        locationClient = null
        locationOption = null
    }
}
