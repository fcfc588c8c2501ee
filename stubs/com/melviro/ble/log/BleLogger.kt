// Stand-in for com.melviro.ble.log.BleLogger (the absent melviro BLE library): logging to logcat.
package com.melviro.ble.log

import android.util.Log

object BleLogger {
    private const val TAG = "BleLogger"
    fun d(msg: String) { Log.d(TAG, msg) }
    fun i(msg: String) { Log.i(TAG, msg) }
    fun e(msg: String) { Log.e(TAG, msg) }
}
