// Stand-in for AMap's core utility switch (AMap can't run here): it keeps the setting.
package com.amap.apis.utils.core.api

object AMapUtilCoreApi {
    var collectInfoEnable = true
        private set

    @JvmStatic
    fun setCollectInfoEnable(enable: Boolean) {
        collectInfoEnable = enable
    }
}
