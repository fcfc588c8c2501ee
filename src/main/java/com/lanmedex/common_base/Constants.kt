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
    return if (isDebug) {
        "https://test.service.example/api/"
    } else {
        "https://prod.service.example/api/"
    }
}
