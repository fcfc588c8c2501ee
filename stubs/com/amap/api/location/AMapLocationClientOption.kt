// Stand-in for AMap's location options (AMap can't run here): the settings the app makes.
package com.amap.api.location

class AMapLocationClientOption {
    var locationMode = AMapLocationMode.Hight_Accuracy
    var isGpsFirst = false
    var httpTimeOut = 30000L
    var interval = 2000L
    var isNeedAddress = true
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isSensorEnable = false
    var isWifiScan = true
    var isLocationCacheEnable = true
    var geoLanguage = GeoLanguage.DEFAULT

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    enum class AMapLocationProtocol { HTTP, HTTPS }

    enum class GeoLanguage { DEFAULT, ZH, EN }

    companion object {
        var locationProtocol = AMapLocationProtocol.HTTP
            private set

        @JvmStatic
        fun setLocationProtocol(protocol: AMapLocationProtocol) {
            locationProtocol = protocol
        }
    }
}
