// Stand-in for com.melviro.ble.callback (the absent melviro BLE library): the callback builders
// BleManager's calls take ({ onScanStart { } ... }); each keeps the blocks it was given.
package com.melviro.ble.callback

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.melviro.ble.data.BleConnectFailType
import com.melviro.ble.data.BleScanFailType
import com.melviro.ble.device.BleDevice

class BleScanCallback {
    internal var start: (() -> Unit)? = null
    internal var found: ((BleDevice, Int) -> Unit)? = null
    internal var complete: ((List<BleDevice>, List<BleDevice>) -> Unit)? = null
    internal var fail: ((BleScanFailType) -> Unit)? = null
    fun onScanStart(block: () -> Unit) { start = block }
    /** Each device once per scan, with its signal strength. */
    fun onLeScanDuplicateRemoval(block: (BleDevice, Int) -> Unit) { found = block }
    /** Every result, and the results with each device once. */
    fun onScanComplete(block: (List<BleDevice>, List<BleDevice>) -> Unit) { complete = block }
    fun onScanFail(block: (BleScanFailType) -> Unit) { fail = block }
}

class BleConnectCallback {
    internal var success: ((BleDevice, BluetoothGatt?) -> Unit)? = null
    internal var fail: ((BleDevice, BleConnectFailType) -> Unit)? = null
    internal var disconnected: ((Boolean, BleDevice, BluetoothGatt?, Int) -> Unit)? = null
    fun onConnectSuccess(block: (BleDevice, BluetoothGatt?) -> Unit) { success = block }
    fun onConnectFail(block: (BleDevice, BleConnectFailType) -> Unit) { fail = block }
    /** isActive: the app asked for the disconnect. */
    fun onDisConnected(block: (Boolean, BleDevice, BluetoothGatt?, Int) -> Unit) { disconnected = block }
}

class BleNotifyCallback {
    internal var success: ((BleDevice, BluetoothGattCharacteristic) -> Unit)? = null
    internal var changed: ((BleDevice, BluetoothGattCharacteristic, ByteArray) -> Unit)? = null
    fun onNotifySuccess(block: (BleDevice, BluetoothGattCharacteristic) -> Unit) { success = block }
    fun onCharacteristicChanged(block: (BleDevice, BluetoothGattCharacteristic, ByteArray) -> Unit) { changed = block }
}

class BleWriteCallback {
    internal var success: ((BleDevice, Int, Int, ByteArray) -> Unit)? = null
    internal var complete: ((BleDevice, Boolean) -> Unit)? = null
    /** After each package: its number (from 1), the package count and its bytes. */
    fun onWriteSuccess(block: (BleDevice, Int, Int, ByteArray) -> Unit) { success = block }
    fun onWriteComplete(block: (BleDevice, Boolean) -> Unit) { complete = block }
}

class BleReadCallback {
    internal var success: ((BleDevice, ByteArray) -> Unit)? = null
    fun onReadSuccess(block: (BleDevice, ByteArray) -> Unit) { success = block }
}

class BleMtuChangedCallback {
    internal var changed: ((BleDevice, Int) -> Unit)? = null
    fun onMtuChanged(block: (BleDevice, Int) -> Unit) { changed = block }
}

class BleRssiCallback {
    internal var success: ((BleDevice, Int) -> Unit)? = null
    fun onRssiSuccess(block: (BleDevice, Int) -> Unit) { success = block }
}

class BleBluetoothStateCallback {
    internal var off: (() -> Unit)? = null
    fun onStateOff(block: () -> Unit) { off = block }
}
