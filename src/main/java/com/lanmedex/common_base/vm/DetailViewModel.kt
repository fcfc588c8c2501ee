/*
 * Runs the Bluetooth Low Energy workflow behind a screen: it configures the BleManager singleton,
 * checks permissions and radio switches before scanning, connects to a chosen device, and offers
 * GATT service listing, notify, write, read, MTU and RSSI calls. Results reach the screen through
 * StateFlows, each paired with a plain list that keeps every emitted value, because a StateFlow
 * holds only the latest one. initBle has to run first, since every other method goes through
 * BleManager.get(). startScan suspends on permission and settings screens before it hands a scan
 * callback to the manager.
 */
package com.lanmedex.common_base.vm

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.melviro.ble.BleManager
import com.melviro.ble.attribute.BleOptions
import com.melviro.ble.callback.BleConnectCallback
import com.melviro.ble.callback.BleScanCallback
import com.melviro.ble.data.BleConnectFailType
import com.melviro.ble.data.BleDescriptorGetType
import com.melviro.ble.data.BleScanFailType
import com.melviro.ble.device.BleDevice
import com.melviro.ble.log.BleLogger
import com.melviro.ble.utils.BleUtil
import com.melviro.support.sdk.common.BaseViewModel
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lanmedex.common_base.LOCATION_PERMISSION
import com.lanmedex.common_base.base.BleBaseActivity
import com.lanmedex.common_base.entity.CharacteristicNode
import com.lanmedex.common_base.entity.LogEntity
import com.lanmedex.common_base.entity.RefreshBleDevice
import com.lanmedex.common_base.entity.ServiceNode
import java.util.logging.Level
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 只包含ui相关的逻辑,比如扫描,连接,操作数据.
 */

@SuppressLint("MissingPermission")
class DetailViewModel(private val application: Application) : BaseViewModel(application) {

    /**
     * 保存点击了连接的设备
     */
    private var currentDevice: BleDevice? = null

    /**
     * BLE状态
     */
    private val _connectionStateFlow = MutableStateFlow(false)
    /**
     * Becomes true only in onConnectSuccess, and connect failure or disconnect sets it false; it
     * is one flag for all connections, so any device disconnecting turns it false.
     */
    val connectionStateFlow: StateFlow<Boolean> = _connectionStateFlow

    /**
     *  ####################################### 列表数据 ##########################################
     */
    /**
     * 新增一个搜索到的设备
     */
    private val listDRMutableStateFlow: MutableStateFlow<BleDevice> =
        MutableStateFlow(BleDevice(null, null,null,null, null, null, null))
    /**
     * Starts with an all-null placeholder device that collectors receive first, then carries each
     * new named device found during a scan.
     */
    val listDRStateFlow: StateFlow<BleDevice> = listDRMutableStateFlow

    /**
     * 已扫描设备列表
     */
    val listDRData = mutableListOf<BleDevice>()



    /**
     * 扫描流程是否结束
     */
    private val scanStopMutableStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    /**
     * True means idle: it is set false in onScanStart and back to true on either scan completion
     * or scan failure.
     */
    val scanStopStateFlow: StateFlow<Boolean> = scanStopMutableStateFlow


    /**
     * 刷新数据
     */
    private val refreshMutableStateFlow: MutableStateFlow<RefreshBleDevice> =
        MutableStateFlow(RefreshBleDevice(null,null))
    /**
     * The timestamp makes each Bluetooth-off event a distinct value, so the StateFlow emits again
     * even when the device part is null every time.
     */
    val refreshStateFlow: StateFlow<RefreshBleDevice> = refreshMutableStateFlow

    /**
     * 新增一条用来刷新日志的数据
     */
    private val listLogMutableStateFlow: MutableStateFlow<LogEntity> =
        MutableStateFlow(
            LogEntity(
                type = Level.INFO,
                msg = "数据适配完毕",
            )
        )
    /**
     * Collectors first receive this initial entry, which is never added to listLogData.
     */
    val listLogStateFlow: StateFlow<LogEntity> = listLogMutableStateFlow

    /**
     * 日志列表更新
     */
    private val listRefreshMutableStateFlow: MutableStateFlow<String> = MutableStateFlow("")
    val listRefreshStateFlow: StateFlow<String> = listRefreshMutableStateFlow

    /**
     * 日志列表
      */
    val listLogData = mutableListOf<LogEntity>()


    /**
     * 初始化配置，此处根据需要进行调整
     */
    fun initBle() {
        // Scan and connect each time out after 5000 ms, at most two devices may be connected, a
        // failed connect is retried twice 1000 ms apart, a running scan keeps going when a connect
        // starts, and GPS is checked.
        BleManager.get().init(
            application,
            BleOptions.Builder()
                .setScanMillisTimeOut(5000)
                .setConnectMillisTimeOut(5000)
                .setMaxConnectNum(2)
                .setConnectRetryCountAndInterval(2, 1000L)
                .setStopScanWhenStartConnect(false)
                .setNeedCheckGps(true)
                .build()
        )
        // Only the switch-off transition is handled; turning Bluetooth on emits nothing here.
        BleManager.get().registerBluetoothStateReceiver {
            onStateOff {
                refreshMutableStateFlow.value =  RefreshBleDevice(null, System.currentTimeMillis())
            }
        }
    }

    /**
     * 检查扫描权限
     */
    private suspend fun hasScanPermission( activity : BleBaseActivity<DetailViewModel>): Boolean {
        // The checks run in a fixed order (BLE support, location permission, GPS, Bluetooth
        // switch), and each later step runs only if all earlier ones passed, so the first false
        // stops the chain.
        val bleSupport = BleManager.get().isBleSupport()
        BleLogger.e("设备是否支持蓝牙: $bleSupport")
        if (!bleSupport) {
            return false
        }

        // 请求定位权限
        var hasPermission = suspendCoroutine { continuation ->
            activity.requestPermission(
                LOCATION_PERMISSION,
                agree = { continuation.resume(true) },
                refuse = { continuation.resume(false) }
            )
        }

        // 检查GPS状态
        if (hasPermission && !BleUtil.isGpsOpen(application)) {
            // GPS is read again after the settings screen returns, so the result depends on
            // whether the user actually turned location on there.
            hasPermission = suspendCoroutine { continuation ->
                // 请求开启GPS
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) { _, _ ->
                    continuation.resume(BleUtil.isGpsOpen(application))
                }
            }
        }

        // 检查蓝牙状态
        if (hasPermission && !BleManager.get().isBleEnable()) {
            hasPermission = suspendCoroutine { continuation ->
                // 请求开启蓝牙
                activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) { _, _ ->
                    viewModelScope.launch {
                        // Waits one second after the Bluetooth settings screen returns, so
                        // isBleEnable is read a second later rather than at the moment of return.
                        delay(1000)
                        continuation.resume(BleManager.get().isBleEnable())
                    }
                }
            }
        }

        // True only when every check above passed.
        return hasPermission
    }

    /**
     * 开始扫描
     * @param activity 用于权限请求
     */
    fun startScan(activity: BleBaseActivity<DetailViewModel>) {
        // The permission chain suspends, so it runs in viewModelScope, and a ViewModel cleared
        // mid-dialog cancels the scan start.
        viewModelScope.launch {
            if (hasScanPermission(activity)) {
                // Passing true makes found devices appear in the list and enables the empty-result
                // toast.
                BleManager.get().startScan(getScanCallback(true))
            }else{
                BleLogger.e("请检查权限、GPS开关和蓝牙开关")
            }
        }
    }


    /**
     * 扫描回调
     * @param showData 是否显示数据
     */
    private fun getScanCallback(showData: Boolean): BleScanCallback.() -> Unit {
        // With showData false the scan still runs and logs, but devices are neither stored nor
        // emitted and no empty-result toast is shown.
        return {
        onScanStart {
            BleLogger.d("扫描开始")
            scanStopMutableStateFlow.value =  false

        }
            // Devices with a null name are dropped, so an unnamed advertiser never reaches the
            // list; the rssi value is not used.
            onLeScanDuplicateRemoval { bleDevice, rssi ->
                    if (bleDevice.deviceName != null && showData) {
                        listDRData.add(bleDevice)
                        listDRMutableStateFlow.value = bleDevice

                }

            }
            // Both lists are only logged here; the shown list comes from the devices gathered in
            // onLeScanDuplicateRemoval.
            onScanComplete { bleDeviceList, bleDeviceDuplicateRemovalList ->
                // 扫描周期结束
                for (bleDevice in bleDeviceList){
                    bleDevice.deviceName?.let {
                        BleLogger.i("bleDeviceList-> ${it}, ${bleDevice.deviceAddress}")
                    }
                }
                for (bleDevice in bleDeviceDuplicateRemovalList){
                    bleDevice.deviceName?.let {
                        BleLogger.e("bleDeviceDuplicateRemovalList-> ${it}, ${bleDevice.deviceAddress}")
                    }
                }

                BleLogger.d("扫描完成，共发现${listDRData.size}个设备")
              scanStopMutableStateFlow.value = true

                // If the scan found only unnamed devices, listDRData stays empty and the toast
                // appears even though something answered.
                if (listDRData.isEmpty() && showData) {
                    Toast.makeText(application, "未发现蓝牙设备", Toast.LENGTH_SHORT).show()
                }

            }
            // Named failure types get fixed messages; any other type is shown by its class name.
            onScanFail { failType ->
                // 扫描失败
                val failMsg = when (failType) {
                    is BleScanFailType.UnSupportBle -> "设备不支持蓝牙"
                    is BleScanFailType.NoBlePermission -> "权限不足"
                    is BleScanFailType.GPSDisable -> "GPS未开启"
                    is BleScanFailType.BleDisable -> "蓝牙未开启"
                    else -> "扫描失败: ${failType::class.java.simpleName}"
                }
                // Scan failure also resets the idle flag below, so the screen can offer scanning
                // again.
                Toast.makeText(application, failMsg, Toast.LENGTH_SHORT).show()
                scanStopMutableStateFlow.value =  true

            }
        }
    }

    /**
     * 连接设备
     */
    fun connect(bleDevice: BleDevice?) {
        // A null device is ignored; otherwise it is remembered so that disconnect() can default to
        // it later.
        bleDevice?.let {
            currentDevice = it
            BleManager.get().connect(it,
                false, connectCallback
            )
        }
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        BleManager.get().stopScan()
    }

    /**
     * 连接回调
     */
    private val connectCallback: BleConnectCallback.() -> Unit = {
        onConnectSuccess { device, gatt ->
            BleLogger.d("连接成功: ${device.deviceAddress}")
            Toast.makeText(application,"连接成功", Toast.LENGTH_SHORT).show()
            // Success both toasts and flips the shared connection flag.
            _connectionStateFlow.value = true
        }
        onConnectFail { device, failType ->
            val msg = when (failType) {
                is BleConnectFailType.ConnectTimeOut -> "连接超时"
                is BleConnectFailType.ConnectException -> "连接异常: ${failType.throwable.message}"
                else -> "连接失败: ${failType::class.java.simpleName}"
            }
            Toast.makeText(application, msg, Toast.LENGTH_SHORT).show()
            // Any connect failure, whether timeout, exception or other type, leaves the flag
            // false.
            _connectionStateFlow.value = false
        }
        onDisConnected { isActive, device, gatt, status ->
            Toast.makeText(application, "设备已断开: ${device.deviceAddress}", Toast.LENGTH_SHORT).show()
            // The same flag is cleared no matter which device disconnected.
            _connectionStateFlow.value = false
        }
    }

    /**
     * 断开连接
     */
    fun disConnect(bleDevice: BleDevice?) {
        // A null device makes this a no-op.
        bleDevice?.let {  BleManager.get().disConnect(it)
        } }

    /**
     * 断开所有连接
     */
    fun close() {
        // Closes every connection the manager holds, not just currentDevice.
        BleManager.get().closeAll()
    }

    /**
     * 获取设备是否已连接
     */
    fun isConnected(bleDevice: BleDevice?): Boolean {
        // The possibly null device is passed straight to the manager.
        return BleManager.get().isConnected(bleDevice)
    }

    /**
     * 是否正在扫描中
     */
    fun isScanning(): Boolean {
        return BleManager.get().isScanning()
    }


    /**
     * 根据扫描到的设备信息,获取设备的所有服务
     */
    fun getDeviceServices(bleDevice: BleDevice): MutableList<BaseNode>{
        // Returns an empty list when the manager has no GATT for the device, for example before it
        // is connected.
        val gatt = BleManager.get().getBluetoothGatt(bleDevice)
        val data = mutableListOf<BaseNode>()
        // Builds a two-level tree: a service with three characteristics becomes ServiceNode "0"
        // holding CharacteristicNodes "0", "1" and "2"; characteristic ids restart at zero in each
        // service.
        gatt?.services?.forEachIndexed { index, service ->
            val serviceData = mutableListOf<BaseNode>()
            service.characteristics?.forEachIndexed { charIndex, char ->
                serviceData.add(
                    CharacteristicNode(
                        charIndex.toString(),
                        service.uuid.toString(),
                        char.uuid.toString(),
                        getCharacteristicProperties(char),
                        char.properties
                    )
                )
            }
            data.add(
                ServiceNode(
                    index.toString(),
                    service.uuid.toString(),
                    serviceData
                )
            )
        }
        return data
    }

    /**
     * 获取特征值属性的方法
     */
    private fun getCharacteristicProperties(characteristic: BluetoothGattCharacteristic): String {
        // Only four property bits are named: properties 0x12 (READ 0x02 plus NOTIFY 0x10) give
        // "Read, Notify", and a characteristic with only write-without-response gives an empty
        // string.
        val properties = mutableListOf<String>()
        val props = characteristic.properties

        if (props and BluetoothGattCharacteristic.PROPERTY_READ != 0) {
            properties.add("Read")
        }
        if (props and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
            properties.add("Write")
        }
        if (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
            properties.add("Notify")
        }

        if (props and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
            properties.add("Indicate")
        }

        return properties.joinToString(", ")
    }

    /**
     * 使能通知
     */
    fun notifyCharacteristic(bleDevice: BleDevice, characteristicNode: CharacteristicNode) {
        // Passes 2000 as the manager's timeout argument and asks it to use all descriptors of the
        // characteristic.
        BleManager.get().notify(
            bleDevice,
            characteristicNode.serviceUUID,
            characteristicNode.characteristicUUID,
            2000,
            BleDescriptorGetType.AllDescriptor
        ) {
            onNotifySuccess { _, _  ->
                // 指令发送成功
                addLogMsg(
                    LogEntity(
                        type = Level.FINE,
                        msg = "Notify成功: ${characteristicNode.characteristicUUID}"
                    )
                )
            }
            // Incoming data is hex-encoded and logged through launchInMainThread, while the other
            // callbacks call addLogMsg directly.
            onCharacteristicChanged { _, _, data ->
                launchInMainThread {
                    addLogMsg(
                        LogEntity(
                            type = Level.INFO,
                            msg = "收到数据: ${BleUtil.bytesToHex(data)}"
                        )
                    )
                }
            }
        }
    }

    /**
     * Encodes the text as UTF-8, then splits it into packets that fit one ATT write.
     */
    fun writeData(bleDevice: BleDevice, characteristicNode: CharacteristicNode, input: String) {
        val data = input.toByteArray(Charsets.UTF_8)

        // 计算实际最大写入长度（考虑ATT头）
        val effectiveMtu = (BleManager.get().getOptions()?.mtu ?: 23) - 3

        // 分包
        val packages = BleUtil.subpackage(data, effectiveMtu)

        BleManager.get().writeData(
            bleDevice,
            characteristicNode.serviceUUID,
            characteristicNode.characteristicUUID,
            packages
        ) {
            // Logs each packet as it succeeds, with its index and its bytes in hex.
            onWriteSuccess { _, current, _, justWrite  ->
                // 每个包写入成功
                addLogMsg(LogEntity(
                    type = Level.FINE,
                    msg = "第${current}包发送成功: ${BleUtil.bytesToHex(justWrite)}"
                ))
            }
            // One final entry reports whether the whole write succeeded.
            onWriteComplete { _, success  ->
                // 写入完成
                addLogMsg(LogEntity(
                    type = Level.INFO,
                    msg = "数据发送${if(success) "完成" else "失败"}"
                ))
            }
        }
    }

    fun readData(bleDevice: BleDevice, characteristicNode: CharacteristicNode) {
        BleManager.get().readData(
            bleDevice,
            characteristicNode.serviceUUID,
            characteristicNode.characteristicUUID,
        ) {
            // Only success is handled, so a failed read adds no log entry.
            onReadSuccess { _, data ->
                // 读取成功
                addLogMsg(LogEntity(
                    type = Level.FINE,
                    msg = "读取成功: ${BleUtil.bytesToHex(data)}"
                ))
            }
        }
    }

    /**
     * Uses the manager's default MTU request; the reported mtu is only logged here, and writeData
     * reads its size from the options.
     */
    fun setMtu(bleDevice: BleDevice) {
        BleManager.get().setMtu(
            bleDevice,
        ) {
            onMtuChanged { _, mtu ->
                // MTU设置成功
                addLogMsg(LogEntity(
                    type = Level.FINE,
                    msg = "MTU设置成功: $mtu"
                ))
            }
        }
    }

    fun readRssi(bleDevice: BleDevice) {
        BleManager.get().readRssi(
            bleDevice,
        ) {
            // Logs the reported signal strength in dBm.
            onRssiSuccess { _, rssi ->

                // 读取信号强度
                addLogMsg(LogEntity(
                    type = Level.FINE,
                    msg = "信号强度: $rssi dBm"
                ))
            }
        }
    }

    /**
     * 添加日志
     */
    @Synchronized
    fun addLogMsg(logEntity: LogEntity) {
        // @Synchronized serialises the list append and flow update, so entries from different
        // callback threads are not lost from listLogData.
        listLogData.add(logEntity)
        listLogMutableStateFlow.value = logEntity
    }

    /**
     * Defaults to the last device given to connect, which stays set after disconnecting.
     */
    fun disconnect(bleDevice: BleDevice? = currentDevice) {
        bleDevice?.let {
            BleManager.get().disConnect(it)
        }
    }

    fun closeAllConnections() {
        // Same manager call as close().
        BleManager.get().closeAll()
    }
}
