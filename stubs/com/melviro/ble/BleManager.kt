// Stand-in for com.melviro.ble.BleManager (the absent melviro BLE library): scanning, connecting
// and GATT reads/writes/notifications over Android's own Bluetooth LE API, with the members
// DetailViewModel calls. The charger it talks to is a device; without one nothing is found.
package com.melviro.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.melviro.ble.attribute.BleOptions
import com.melviro.ble.callback.BleBluetoothStateCallback
import com.melviro.ble.callback.BleConnectCallback
import com.melviro.ble.callback.BleMtuChangedCallback
import com.melviro.ble.callback.BleNotifyCallback
import com.melviro.ble.callback.BleReadCallback
import com.melviro.ble.callback.BleRssiCallback
import com.melviro.ble.callback.BleScanCallback
import com.melviro.ble.callback.BleWriteCallback
import com.melviro.ble.data.BleConnectFailType
import com.melviro.ble.data.BleDescriptorGetType
import com.melviro.ble.data.BleScanFailType
import com.melviro.ble.device.BleDevice
import com.melviro.ble.log.BleLogger
import com.melviro.ble.utils.BleUtil
import java.util.UUID

@Suppress("DEPRECATION")
@SuppressLint("MissingPermission")
class BleManager private constructor() {
    private var context: Context? = null
    private var options: BleOptions? = null
    private val main = Handler(Looper.getMainLooper())
    private val adapter: BluetoothAdapter?
        get() = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    private val connections = LinkedHashMap<String, Connection>()
    private var scanner: ScanCallback? = null
    private var scanDone: (() -> Unit)? = null
    private val scanTimeout = Runnable { stopScan() }
    private var stateReceiver: BroadcastReceiver? = null

    fun init(context: Context, options: BleOptions) {
        this.context = context.applicationContext
        this.options = options
    }

    fun getOptions(): BleOptions? = options

    fun isBleSupport(): Boolean =
        context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true && adapter != null

    fun isBleEnable(): Boolean = adapter?.isEnabled == true

    fun isScanning(): Boolean = scanner != null

    /** Bluetooth turned off: scanning stops, connections close, then the callback hears it. */
    fun registerBluetoothStateReceiver(callback: BleBluetoothStateCallback.() -> Unit) {
        val ctx = context ?: return
        val cb = BleBluetoothStateCallback().apply(callback)
        stateReceiver?.let { runCatching { ctx.unregisterReceiver(it) } }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    stopScan()
                    closeAll()
                    cb.off?.invoke()
                }
            }
        }
        stateReceiver = receiver
        ContextCompat.registerReceiver(ctx, receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_EXPORTED)
    }

    private fun hasScanPermission(ctx: Context): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN
        else Manifest.permission.ACCESS_FINE_LOCATION
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun startScan(callback: BleScanCallback.() -> Unit) {
        val cb = BleScanCallback().apply(callback)
        val ctx = context
        val opts = options
        val failType = when {
            ctx == null || opts == null || !isBleSupport() -> BleScanFailType.UnSupportBle
            !hasScanPermission(ctx) -> BleScanFailType.NoBlePermission
            opts.needCheckGps && Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !BleUtil.isGpsOpen(ctx) -> BleScanFailType.GPSDisable
            !isBleEnable() -> BleScanFailType.BleDisable
            scanner != null -> BleScanFailType.AlReadyScanning
            else -> null
        }
        val leScanner = adapter?.bluetoothLeScanner
        if (failType != null || leScanner == null || opts == null) {
            cb.fail?.invoke(failType ?: BleScanFailType.BleDisable)
            return
        }
        val all = mutableListOf<BleDevice>()
        val unique = LinkedHashMap<String, BleDevice>()
        val sc = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, r: ScanResult) {
                main.post {
                    val d = BleDevice(r.device, r.scanRecord?.deviceName ?: r.device.name, r.device.address, r.rssi,
                        r.timestampNanos, r.scanRecord?.bytes, null)
                    all += d
                    if (unique.put(r.device.address, d) == null) cb.found?.invoke(d, r.rssi)
                }
            }

            override fun onScanFailed(errorCode: Int) {
                main.post {
                    scanner = null
                    scanDone = null
                    main.removeCallbacks(scanTimeout)
                    cb.fail?.invoke(BleScanFailType.ScanError(errorCode))
                }
            }
        }
        scanner = sc
        scanDone = { cb.complete?.invoke(all.toList(), unique.values.toList()) }
        leScanner.startScan(sc)
        cb.start?.invoke()
        main.postDelayed(scanTimeout, opts.scanMillisTimeOut)
    }

    fun stopScan() {
        val sc = scanner ?: return
        scanner = null
        main.removeCallbacks(scanTimeout)
        runCatching { adapter?.bluetoothLeScanner?.stopScan(sc) }
        scanDone?.invoke()
        scanDone = null
    }

    fun connect(device: BleDevice, autoConnect: Boolean, callback: BleConnectCallback.() -> Unit) {
        val cb = BleConnectCallback().apply(callback)
        val ctx = context
        val opts = options
        val address = device.deviceAddress
        when {
            ctx == null || opts == null || device.deviceInfo == null || address == null ->
                cb.fail?.invoke(device, BleConnectFailType.ConnectException(IllegalStateException("BleManager not ready")))
            connections.containsKey(address) -> cb.fail?.invoke(device, BleConnectFailType.AlreadyConnecting)
            connections.size >= opts.maxConnectNum -> cb.fail?.invoke(device, BleConnectFailType.MaxConnectNumReached)
            else -> {
                if (opts.stopScanWhenStartConnect) stopScan()
                Connection(device, autoConnect, cb, opts).also { connections[address] = it }.open(ctx)
            }
        }
    }

    fun disConnect(device: BleDevice) {
        connections[device.deviceAddress]?.let {
            it.active = true
            it.gatt?.disconnect()
        }
    }

    fun closeAll() {
        connections.values.toList().forEach { it.close() }
        connections.clear()
    }

    fun isConnected(device: BleDevice?): Boolean = connections[device?.deviceAddress]?.ready == true

    fun getBluetoothGatt(device: BleDevice): BluetoothGatt? = connections[device.deviceAddress]?.takeIf { it.ready }?.gatt

    private fun characteristic(device: BleDevice, service: String, characteristic: String): Pair<Connection, BluetoothGattCharacteristic>? {
        val c = connections[device.deviceAddress]?.takeIf { it.ready } ?: return null
        val ch = c.gatt?.getService(UUID.fromString(service))?.getCharacteristic(UUID.fromString(characteristic)) ?: return null
        return c to ch
    }

    fun notify(device: BleDevice, service: String, characteristic: String, timeoutMs: Int, type: BleDescriptorGetType,
               callback: BleNotifyCallback.() -> Unit) {
        val cb = BleNotifyCallback().apply(callback)
        val (c, ch) = characteristic(device, service, characteristic) ?: return BleLogger.e("notify: $characteristic not found")
        val gatt = c.gatt ?: return
        if (!gatt.setCharacteristicNotification(ch, true)) return BleLogger.e("notify: refused for $characteristic")
        c.notifications[ch.uuid] = cb
        val value = if (ch.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0)
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        val descriptors = ch.descriptors.filter { type == BleDescriptorGetType.AllDescriptor || it.uuid == CCCD }
        fun next(i: Int) {
            if (i == descriptors.size) return run { cb.success?.invoke(device, ch) }
            c.enqueue(timeoutMs.toLong()) { ok -> if (ok) next(i + 1) else BleLogger.e("notify: descriptor write failed") }
            descriptors[i].value = value
            gatt.writeDescriptor(descriptors[i])
        }
        next(0)
    }

    fun writeData(device: BleDevice, service: String, characteristic: String, packages: List<ByteArray>,
                  callback: BleWriteCallback.() -> Unit) {
        val cb = BleWriteCallback().apply(callback)
        val (c, ch) = characteristic(device, service, characteristic) ?: return run { cb.complete?.invoke(device, false) }
        fun next(i: Int) {
            if (i == packages.size) return run { cb.complete?.invoke(device, true) }
            c.enqueue(options?.connectMillisTimeOut ?: 5000) { ok ->
                if (!ok) return@enqueue run { cb.complete?.invoke(device, false) }
                cb.success?.invoke(device, i + 1, packages.size, packages[i])
                next(i + 1)
            }
            ch.value = packages[i]
            c.gatt?.writeCharacteristic(ch)
        }
        next(0)
    }

    fun readData(device: BleDevice, service: String, characteristic: String, callback: BleReadCallback.() -> Unit) {
        val cb = BleReadCallback().apply(callback)
        val (c, ch) = characteristic(device, service, characteristic) ?: return
        c.enqueue(options?.connectMillisTimeOut ?: 5000) { ok -> if (ok) cb.success?.invoke(device, ch.value ?: ByteArray(0)) }
        c.gatt?.readCharacteristic(ch)
    }

    /** Asks for the largest MTU (517); the granted one becomes options.mtu. */
    fun setMtu(device: BleDevice, callback: BleMtuChangedCallback.() -> Unit) {
        val cb = BleMtuChangedCallback().apply(callback)
        val c = connections[device.deviceAddress]?.takeIf { it.ready } ?: return
        c.onMtu = { mtu ->
            options?.mtu = mtu
            cb.changed?.invoke(device, mtu)
        }
        c.gatt?.requestMtu(517)
    }

    fun readRssi(device: BleDevice, callback: BleRssiCallback.() -> Unit) {
        val cb = BleRssiCallback().apply(callback)
        val c = connections[device.deviceAddress]?.takeIf { it.ready } ?: return
        c.onRssi = { rssi -> cb.success?.invoke(device, rssi) }
        c.gatt?.readRemoteRssi()
    }

    /** One device's GATT link; GATT runs one operation at a time, so each waits for its answer. */
    private inner class Connection(val device: BleDevice, val autoConnect: Boolean, val cb: BleConnectCallback,
                                   val opts: BleOptions) : BluetoothGattCallback() {
        var gatt: BluetoothGatt? = null
        var ready = false
        var active = false
        var retries = 0
        val notifications = HashMap<UUID, BleNotifyCallback>()
        var onMtu: ((Int) -> Unit)? = null
        var onRssi: ((Int) -> Unit)? = null
        private var pending: ((Boolean) -> Unit)? = null
        private val timeout = Runnable { if (!ready) retryOrFail(BleConnectFailType.ConnectTimeOut) }
        private val opTimeout = Runnable { finish(false) }

        fun open(ctx: Context) {
            gatt = device.deviceInfo?.connectGatt(ctx, autoConnect, this, BluetoothDevice.TRANSPORT_LE)
            main.postDelayed(timeout, opts.connectMillisTimeOut)
        }

        fun enqueue(timeoutMs: Long, done: (Boolean) -> Unit) {
            pending = done
            main.postDelayed(opTimeout, timeoutMs)
        }

        private fun finish(ok: Boolean) {
            main.post {
                main.removeCallbacks(opTimeout)
                val done = pending
                pending = null
                done?.invoke(ok)
            }
        }

        private fun retryOrFail(type: BleConnectFailType) {
            main.removeCallbacks(timeout)
            gatt?.close()
            gatt = null
            val ctx = context
            if (retries < opts.connectRetryCount && ctx != null) {
                retries++
                main.postDelayed({ open(ctx) }, opts.connectRetryInterval)
            } else {
                connections.remove(device.deviceAddress)
                cb.fail?.invoke(device, type)
            }
        }

        fun close() {
            main.removeCallbacks(timeout)
            gatt?.disconnect()
            gatt?.close()
            gatt = null
            ready = false
        }

        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            main.post {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    g.discoverServices()
                } else if (!ready) {
                    retryOrFail(BleConnectFailType.ConnectException(IllegalStateException("GATT status $status")))
                } else {
                    ready = false
                    connections.remove(device.deviceAddress)
                    g.close()
                    cb.disconnected?.invoke(active, device, g, status)
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            main.post {
                main.removeCallbacks(timeout)
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ready = true
                    cb.success?.invoke(device, g)
                } else retryOrFail(BleConnectFailType.ConnectException(IllegalStateException("discovery status $status")))
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            finish(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            finish(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            finish(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            val data = ch.value?.copyOf() ?: return
            main.post { notifications[ch.uuid]?.changed?.invoke(device, ch, data) }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) main.post { onMtu?.invoke(mtu) }
        }

        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) main.post { onRssi?.invoke(rssi) }
        }
    }

    companion object {
        private val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val instance by lazy { BleManager() }

        @JvmStatic
        fun get(): BleManager = instance
    }
}
