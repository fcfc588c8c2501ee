// Stand-in for com.melviro.ble.utils.BleUtil (the absent melviro BLE library): GPS check, hex text
// and splitting data into packages that fit the MTU.
package com.melviro.ble.utils

import android.content.Context
import android.location.LocationManager

object BleUtil {
    fun isGpsOpen(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun bytesToHex(data: ByteArray?): String = data?.joinToString("") { "%02X".format(it) } ?: ""

    /** Splits data into packages of at most size bytes (at least one, possibly empty, package). */
    fun subpackage(data: ByteArray, size: Int): List<ByteArray> {
        val step = size.coerceAtLeast(1)
        if (data.isEmpty()) return listOf(data)
        return (data.indices step step).map { data.copyOfRange(it, minOf(it + step, data.size)) }
    }
}
