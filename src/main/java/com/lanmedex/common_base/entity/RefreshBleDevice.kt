/*
 * Wraps an optional BLE device with a mutable, optional numeric tag.
 */
package com.lanmedex.common_base.entity

import com.melviro.ble.device.BleDevice

data class RefreshBleDevice(val bleDevice: BleDevice?, var tag: Long? = null)
