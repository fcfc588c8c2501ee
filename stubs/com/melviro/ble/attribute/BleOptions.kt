// Stand-in for com.melviro.ble.attribute.BleOptions (the absent melviro BLE library): the settings
// BleManager scans and connects with.
package com.melviro.ble.attribute

class BleOptions private constructor(b: Builder) {
    val scanMillisTimeOut = b.scanMillisTimeOut
    val connectMillisTimeOut = b.connectMillisTimeOut
    val maxConnectNum = b.maxConnectNum
    val connectRetryCount = b.connectRetryCount
    val connectRetryInterval = b.connectRetryInterval
    val stopScanWhenStartConnect = b.stopScanWhenStartConnect
    val needCheckGps = b.needCheckGps

    /** The ATT MTU in use: 23 until BleManager.setMtu negotiates a larger one. */
    var mtu: Int = 23

    class Builder {
        internal var scanMillisTimeOut = 10_000L
        internal var connectMillisTimeOut = 10_000L
        internal var maxConnectNum = 7
        internal var connectRetryCount = 0
        internal var connectRetryInterval = 1000L
        internal var stopScanWhenStartConnect = true
        internal var needCheckGps = true

        fun setScanMillisTimeOut(ms: Long) = apply { scanMillisTimeOut = ms }
        fun setConnectMillisTimeOut(ms: Long) = apply { connectMillisTimeOut = ms }
        fun setMaxConnectNum(n: Int) = apply { maxConnectNum = n }
        fun setConnectRetryCountAndInterval(count: Int, intervalMs: Long) = apply {
            connectRetryCount = count
            connectRetryInterval = intervalMs
        }
        fun setStopScanWhenStartConnect(stop: Boolean) = apply { stopScanWhenStartConnect = stop }
        fun setNeedCheckGps(check: Boolean) = apply { needCheckGps = check }
        fun build() = BleOptions(this)
    }
}
