// Stand-in for com.melviro.ble.data (the absent melviro BLE library): why a scan or a connection
// failed, and which descriptors a notify writes.
package com.melviro.ble.data

sealed class BleScanFailType {
    object UnSupportBle : BleScanFailType()
    object NoBlePermission : BleScanFailType()
    object GPSDisable : BleScanFailType()
    object BleDisable : BleScanFailType()
    object AlReadyScanning : BleScanFailType()
    class ScanError(val errorCode: Int) : BleScanFailType()
}

sealed class BleConnectFailType {
    object ConnectTimeOut : BleConnectFailType()
    object AlreadyConnecting : BleConnectFailType()
    object MaxConnectNumReached : BleConnectFailType()
    class ConnectException(val throwable: Throwable) : BleConnectFailType()
}

sealed class BleDescriptorGetType {
    /** Writes the enable value to every descriptor of the characteristic. */
    object AllDescriptor : BleDescriptorGetType()
    /** Writes it to the client characteristic configuration descriptor (0x2902) only. */
    object Default : BleDescriptorGetType()
}
