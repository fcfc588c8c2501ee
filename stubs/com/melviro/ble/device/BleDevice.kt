// Stand-in for com.melviro.ble.device.BleDevice (the absent melviro BLE library): a device found
// by a scan, as BleManager reports it.
package com.melviro.ble.device

import android.bluetooth.BluetoothDevice

data class BleDevice(
    val deviceInfo: BluetoothDevice?,
    val deviceName: String?,
    val deviceAddress: String?,
    val rssi: Int?,
    val timestampNanos: Long?,
    val scanRecord: ByteArray?,
    val tag: Any?
)
