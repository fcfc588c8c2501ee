package com.lanmedex.common_base

import android.Manifest
import android.os.Build

const val isTest = false
const val isDebug = false
/**
 * Set by WXPayEntryActivity to report the last payment result.
 */
var isWxPayFinish = false
var isPileOffline = false

@JvmName("wxPayFinish")
fun isWxPayFinish(): Boolean = isWxPayFinish

@JvmName("wxPayFinish")
fun setWxPayFinish(finish: Boolean) {
    isWxPayFinish = finish
}

@JvmName("pileOffline")
fun setPileOffline(offline: Boolean) {
    isPileOffline = offline
}

var pileOffline: Boolean
    @JvmName("readPileOffline") get() = isPileOffline
    @JvmName("writePileOffline") set(value) {
        isPileOffline = value
    }
const val SCAN_REQUEST_CODE = 0x1000
/**
 * From Android 12 (S), nearby-device scans use Bluetooth permissions instead of location.
 */
val LOCATION_PERMISSION =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    ) else arrayOf(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
    )

const val api_dev = "https://test.service.example/api/"
const val api_tes = "http://10.251.95.194:8081/api/"
const val api_pro = "https://prod.service.example/api/"
/**
 * With isDebug const false this always returns the production URL.
 */
fun apiLogin(): String {
    return backendUrl(if (isDebug) {
        api_dev
    } else {
        api_pro
    })
}

/**
 * With the system property ce.backend set (e.g. http://127.0.0.1:8090), the scheme and host of url
 * are replaced by it and the path is kept: https://service.example/app-api/ becomes
 * http://127.0.0.1:8090/app-api/. Unset, url is returned as it is.
 */
fun backendUrl(url: String): String {
    val backend = System.getProperty("ce.backend")
    if (backend.isNullOrEmpty()) return url
    val rest = url.substringAfter("://")
    val path = if (rest.contains('/')) rest.substring(rest.indexOf('/')) else "/"
    return backend.trimEnd('/') + path
}
