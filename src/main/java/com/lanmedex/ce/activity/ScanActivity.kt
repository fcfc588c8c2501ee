/*
 * Shows the charging pile named by a scanned code, lets the user pick a paid time slot or a free
 * duration and a way to pay, then submits a charge order and opens the status screen. onViewCreate
 * reads the "content" extra, wires the views, wheels and slot grid, and loads pile settings and
 * user info through initPile, which also fills the slot list. Choices live in shared fields
 * (payWay, chargeWay, clickPosition, amount, hour, minute) that the click handlers set and pay()
 * checks and sends. A WeChat order is handed to the WeChat SDK and finished in onResume once the
 * shared finish flag is set, while a balance order finishes at once.
 */
package com.lanmedex.ce.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melviro.ble.device.BleDevice
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.adapter.ScanTimeAdapter
import com.lanmedex.ce.kt.isNumber
import com.lanmedex.ce.kt.isValidFormat
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.result
import com.lanmedex.common_base.setPileOffline
import com.lanmedex.common_base.setWxPayFinish
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.base.BleBaseActivity
import com.lanmedex.common_base.entity.CharacteristicNode
import com.lanmedex.common_base.entity.ServiceNode
import com.lanmedex.common_base.vm.DetailViewModel
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.king.mlkit.vision.camera.CameraScan
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanActivity : BleBaseActivity<DetailViewModel>() {

    /**
     * Supplies the DetailViewModel that the BLE calls in this class go through: initBle,
     * getDeviceServices, writeData, disconnect, stopScan and close.
     */
    override fun createViewModel(): DetailViewModel {
        return DetailViewModel(application)
    }

    lateinit var parent: LinearLayout
    lateinit var recycler: RecyclerView
    lateinit var name: TextView
    lateinit var number: TextView
    lateinit var status: TextView
    lateinit var payBalance: TextView
    lateinit var payWx: TextView
    lateinit var payBalanceLayout: RelativeLayout
    lateinit var payWxLayout: RelativeLayout
    lateinit var commit: TextView
    lateinit var rechargeHour: TextView
    lateinit var rechargeTime: TextView
    lateinit var wheelHour: WheelView
    lateinit var wheelMinute: WheelView
    lateinit var timeAdapter: ScanTimeAdapter
    lateinit var freeTime: TextView
    lateinit var freeLayout: RelativeLayout
    lateinit var payTitle: TextView
    lateinit var adapterLayout: LinearLayout
    lateinit var adapterCodeImg: ImageView
    lateinit var adapterCode: TextView

    /**
     * Set by initPile from bike.pile.id; while it is empty, both pay methods refuse to submit.
     */
    var pileId = ""
    /**
     * Filled from bike.btName; only the BLE overload of pay checks it.
     */
    var btName = ""
    /**
     * Price of the chosen slot; a value of 0 or less hides the WeChat option and forces the
     * balance option.
     */
    var amount = 0.00f
    var api: IWXAPI? = null
    /**
     * Only 3 (balance option) and 1 (WeChat option) are assigned here; it is sent as billPayWay,
     * and WxPay is called only for 1.
     */
    var payWay = 3
    /**
     * Index of the chosen slot in timeAdapter; -1 means none, which blocks switching payment
     * options and blocks paid submissions.
     */
    var clickPosition = -1
    var chargeWay = 2 // 1 免费充电 2 收费充电
    /**
     * Hours of the chosen slot, sent as hour * 60 minutes, e.g. 1.5 gives 90.0.
     */
    var hour = 0f
    var wheelHourInt = 0
    var wheelMinuteInt = 0
    /**
     * Total free-mode duration, kept as wheelHourInt * 60 + wheelMinuteInt, e.g. wheels at 2 and
     * 15 give 135; it stays 0 until a wheel is moved.
     */
    var minute = 0

    /**
     * Remaining free minutes from userInfo.freeTime, 0 when that is null or empty; free mode may
     * not ask for more than this.
     */
    var freeTimeInt = 0

    var content = ""

    /**
     * Vehicle code accepted by processQRCodeResult, empty when none; it is sent with both the
     * settings request and the charge order.
     */
    var adapterId = ""

    /**
     * Looks up every lateinit view, so it must run before any other init function, and sets the
     * default state: paid mode, balance selected, price controls shown, free controls hidden.
     */
    private fun initView() {
        name = findViewById(R.id.name)
        number = findViewById(R.id.number)
        status = findViewById(R.id.status)
        parent = findViewById(R.id.parent)
        recycler = findViewById(R.id.recycler)
        payBalance = findViewById(R.id.payBalance)
        payWx = findViewById(R.id.payWx)
        payWxLayout = findViewById(R.id.payWxLayout)
        commit = findViewById(R.id.commit)
        rechargeHour = findViewById(R.id.rechargeHour)
        rechargeTime = findViewById(R.id.rechargeTime)
        wheelHour = findViewById(R.id.wheelHour)
        wheelMinute = findViewById(R.id.wheelMinute)
        freeTime = findViewById(R.id.freeTime)
        freeLayout = findViewById(R.id.freeLayout)
        payBalanceLayout = findViewById(R.id.payBalanceLayout)
        payTitle = findViewById(R.id.payTitle)

        adapterLayout = findViewById(R.id.adapterLayout)
        adapterCode = findViewById(R.id.adapterCode)
        adapterCodeImg = findViewById(R.id.adapterCodeImg)

        // Matches the default payWay of 3.
        payBalance.isSelected = true
        payWx.isSelected = false

        rechargeHour.setTextColor(Color.parseColor("#40C057"))
        rechargeTime.setTextColor(Color.parseColor("#495057"))

        recycler.visibility = View.VISIBLE
        payWxLayout.visibility = View.VISIBLE
        payBalanceLayout.visibility = View.VISIBLE
        payTitle.visibility = View.VISIBLE
        freeTime.visibility = View.GONE
        freeLayout.visibility = View.GONE

        // The scan row and the clear icon are toggled as a pair so that only one of them is
        // enabled at a time.
        adapterLayout.isEnabled = true
        adapterCodeImg.isEnabled = false
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {

        // A missing extra becomes the text "null", because toString on a null String? returns that
        // text.
        content = intent.getStringExtra("content").toString()

        initView()
        initRecycler()
        initClick()
        initWheelHour()
        initWheelMinute()

        // Created before any payment can start; WxPay sends through this instance.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true)

        initSkeleton()

        viewModel.initBle()
    }

    /**
     * The lambda handed to initStateLayout also calls initPile, and the pile is then loaded once
     * right away.
     */
    private fun initSkeleton() {
        initStateLayout(parent) {
            initPile(content)
        }

        initPile(content)
    }

    private fun initClick() {
        // A payment option can be chosen only after a slot, shown by the toast asking to pick a
        // charge time.
        payBalance.setOnClickListener {
            if (clickPosition == -1) {
                showToast("请选择充电时间")
                return@setOnClickListener
            }

            payBalance.isSelected = true
            payWx.isSelected = false
            payWay = 3
            // Picking either payment option also puts the screen back into paid mode.
            chargeWay = 2
        }

        payWx.setOnClickListener {
            if (clickPosition == -1) {
                showToast("请选择充电时间")
                return@setOnClickListener
            }

            payBalance.isSelected = false
            payWx.isSelected = true
            payWay = 1
            chargeWay = 2
        }

        commit.setOnClickListener {
            pay()
        }

        // Returns to paid mode; payWay is restored from whichever option is selected, and WeChat
        // is shown only when the current slot has a positive amount, so it stays hidden before any
        // slot is picked.
        rechargeHour.setOnClickListener {

            if (payBalance.isSelected) payWay = 3
            if (payWx.isSelected) payWay = 1
            chargeWay = 2

            rechargeHour.setTextColor(Color.parseColor("#40C057"))
            rechargeTime.setTextColor(Color.parseColor("#495057"))
            recycler.visibility = View.VISIBLE
            payWxLayout.visibility = if (amount > 0) View.VISIBLE else View.GONE
            payBalanceLayout.visibility = View.VISIBLE
            payTitle.visibility = View.VISIBLE
            freeTime.visibility = View.GONE
            freeLayout.visibility = View.GONE
        }

        // Free mode always pays with balance code 3, hides the slot grid and payment options, and
        // shows the remaining free minutes.
        rechargeTime.setOnClickListener {

            payWay = 3
            chargeWay = 1

            rechargeHour.setTextColor(Color.parseColor("#495057"))
            rechargeTime.setTextColor(Color.parseColor("#40C057"))
            recycler.visibility = View.GONE
            payWxLayout.visibility = View.GONE
            payBalanceLayout.visibility = View.GONE
            payTitle.visibility = View.GONE
            freeTime.visibility = View.VISIBLE
            freeLayout.visibility = View.VISIBLE
        }

        // Request code 16 is the one onActivityResult sends to processQRCodeResult.
        adapterLayout.setOnClickListener {
            startActivityForResult(Intent(this, CodeScanWxActivity::class.java), 16)
        }

        // Clears the accepted vehicle code and enables the scan row again, restoring the
        // placeholder text and icon.
        adapterCodeImg.setOnClickListener {
            adapterLayout.isEnabled = true
            adapterCodeImg.isEnabled = false
            adapterId = ""
            adapterCode.text = "扫描车身码"
            adapterCodeImg.setImageResource(R.drawable.new_scan)
        }
    }

    fun writeToDevice(bleDevice: BleDevice, data: String) {
        // the last writable characteristic found across all services is used
        var writeNode: CharacteristicNode? = null
        // Walks every service's child nodes; children of non-ServiceNode entries are skipped by
        // the safe cast.
        viewModel.getDeviceServices(bleDevice).forEach { service ->
            (service as? ServiceNode)?.childNode?.forEach { child ->
                val characteristic = child as CharacteristicNode
                if ("Write" in characteristic.characteristicProperties) {
                    writeNode = characteristic
                }
            }
        }
        // When no writable characteristic was found, a toast is shown instead of writing.
        writeNode?.let {
            viewModel.writeData(bleDevice, it, data.toByteArray(Charsets.UTF_8).toString(Charsets.UTF_8))
        } ?: showToast("未找到可写特征值")
    }

    /**
     * A null scan result does nothing. A code is accepted if isValidFormat passes or it is exactly
     * 12 digits, e.g. "123456789012"; a 13-digit string fails both and gets an error toast.
     */
    private fun processQRCodeResult(data: Intent?) {
        CameraScan.parseScanResult(data)?.let { result ->
            if (isValidFormat(result) || (result.length == 12 && result.isNumber())) {

                // Locks the scan row, enables the clear icon and reloads the pile so that the
                // settings request carries the new adapterId.
                adapterLayout.isEnabled = false
                adapterCodeImg.isEnabled = true
                adapterId = result
                adapterCode.text = "编码：$result"
                adapterCodeImg.setImageResource(R.drawable.new_circle)
                initPile(content)


            } else {
                adapterLayout.isEnabled = true
                adapterCodeImg.isEnabled = false
                showToast("车身码错误")
            }
        }
    }

    @SuppressLint("LongLogTag")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            16 -> processQRCodeResult(data)
            else -> Unit
        }
    }

    /**
     * Non-cyclic wheel of 0 to 59, so an item's index equals its value.
     */
    private fun initWheelMinute() {
        wheelMinute.setCyclic(false)
        val mOptionsItems = ArrayList<String>()
        (0..59).forEach { mOptionsItems.add(it.toString()) }
        wheelMinute.apply {
            setTextSize(15f)
            setLineSpacingMultiplier(2f)
            setDividerType(WheelView.DividerType.WRAP)
            setDividerColor(Color.TRANSPARENT)
            adapter = ArrayWheelAdapter(mOptionsItems)
            setOnItemSelectedListener { index ->
                wheelMinuteInt = mOptionsItems[index].toInt()
                // Both wheel listeners recompute the total, so it stays right whichever wheel
                // moves last.
                minute = wheelHourInt * 60 + wheelMinuteInt
            }
        }
    }

    /**
     * Hours 0 to 9, so the largest free duration is 9 * 60 + 59 = 599 minutes.
     */
    private fun initWheelHour() {
        wheelHour.setCyclic(false)
        val mOptionsItems = ArrayList<String>()
        for (i in 0..9) {
            mOptionsItems.add(i.toString())
        }
        wheelHour.apply {
            setTextSize(15f)
            setLineSpacingMultiplier(2f)
            setDividerType(WheelView.DividerType.WRAP)
            setDividerColor(Color.TRANSPARENT)
            adapter = ArrayWheelAdapter(mOptionsItems)
            setOnItemSelectedListener { index ->
                wheelHourInt = mOptionsItems[index].toInt()
                minute = wheelHourInt * 60 + wheelMinuteInt
            }
        }
    }

    override fun layId(): Int {
        return R.layout.activity_scan
    }

    private fun initRecycler() {
        // Two-column grid of price slots with 10 dp spacing.
        recycler.layoutManager = GridLayoutManager(this, 2)
        timeAdapter = ScanTimeAdapter(R.layout.rv_item_scan_time)
        recycler.adapter = timeAdapter
        recycler.addItemDecoration(GridSpacingItemDecoration(2, ConvertUtils.dp2px(10f), false))

        // Stores the index, highlights it through setPosition and copies the slot's amount and
        // hour into the fields that pay() sends.
        timeAdapter.setOnItemClickListener { adapter, view, position ->
            clickPosition = position
            timeAdapter.setPosition(position)
            amount = timeAdapter.data[position].amount
            hour = timeAdapter.data[position].hour
            payWxLayout.visibility = if (amount > 0) View.VISIBLE else View.GONE
            // With WeChat hidden for a free slot, the balance is chosen.
            if (amount <= 0) payBalance.performClick()
        }
    }


    /**
     * Runs in a coroutine: the pile settings and then the user info are fetched one after the
     * other on the IO dispatcher, and the UI is updated on return.
     */
    private fun initPile(code: String) {
        launch {
            val map = mutableMapOf<String, Any>()
            map["adapterId"] = adapterId

            val bike = withContext(Dispatchers.IO) {
                result(HttpRequest.payService.paySetting(code, map))
            }
            val userInfo = withContext(Dispatchers.IO) {
                result(HttpRequest.userService.userInfo())
            }

            // Caches the user info as JSON under the "userInfo" key.
            SPUtils.getInstance().put("userInfo", Gson().toJson(userInfo))

            freeTimeInt = if (userInfo.freeTime.isNullOrEmpty()) 0 else userInfo.freeTime.toInt()
            freeTime.text = "当前剩余${freeTimeInt}分钟"

            pileId = bike.pile.id
            btName = bike.btName
            name.text = bike.pile.station.name

            // Station status "0", "-1" and "-2" map to pending, disabled and power-off labels; any
            // value outside "0", "-1", "-2" and "1" is shown as abnormal.
            if (bike.pile.station.status == "0") {
                status.text = "待建"
                setPileOffline(false)
            } else if (bike.pile.station.status == "-1") {
                status.text = "禁用"
                setPileOffline(false)
            } else if (bike.pile.station.status == "-2") {
                status.text = "断电"
                setPileOffline(false)
            } else if (bike.pile.station.status == "1") {

                // For an active station, an offCount above zero means offline, the only branch
                // that calls setPileOffline(true); otherwise realTimeStatus "0" is idle, "1" is in
                // use, and anything else is abnormal.
                if (bike.pile.station.offCount!! > 0) {
                    status.text = "离线"
                    setPileOffline(true)
                } else {
                    if (bike.pile.realTimeStatus!! == "0") {
                        status.text = "空闲可用"
                        setPileOffline(false)
                    } else if (bike.pile.realTimeStatus == "1") {
                        status.text = "使用中"
                        setPileOffline(false)
                    } else {
                        status.text = "异常"
                        setPileOffline(false)
                    }
                }

            } else {
                status.text = "异常"
                setPileOffline(false)
            }

            number.text = bike.pile.code
            // Replaces the slot list with the prices returned for this code and adapterId.
            timeAdapter.setNewInstance(bike.priceList.toMutableList())

            stateLayout?.showContent()
        }
    }

    /**
     * Checks run in order: pile loaded, slot chosen in paid mode, payment chosen, then in free
     * mode enough free minutes and a positive duration. E.g. 30 free minutes with 45 chosen is
     * rejected.
     */
    private fun pay() {
        if (pileId.isEmpty()) {
            showToast("充电桩错误")
            return
        }

        if (chargeWay == 2 && clickPosition == -1) {
            showToast("请选择充电时间")
            return
        }

        if (payWay == -1) {
            showToast("请选择支付方式")
            return
        }

        if (chargeWay == 1 && freeTimeInt < minute) {
            showToast("免费时长不足，请选择正确时长")
            return
        }

        if (chargeWay == 1 && minute <= 0) {
            showToast("请选择正确时长")
            return
        }

        val map = mutableMapOf<String, Any>()
        map["amount"] = amount
        map["billPayWay"] = payWay
        map["adapterId"] = adapterId
        // Paid mode sends the slot's hours as Float minutes, while free mode sends the Int wheel
        // total.
        if (chargeWay == 2) map["minutes"] = hour * 60
        else if (chargeWay == 1) map["minutes"] = minute
        map["payChannel"] = 4
        map["chargeWay"] = chargeWay
        map["pileId"] = pileId

        launch {
            val info = withContext(Dispatchers.IO) {
                result(HttpRequest.rechargeService.charge(transferBody(map)))
            }
            // WeChat waits for the SDK result, which onResume picks up, while balance finishes
            // straight away.
            if (payWay == 1) WxPay(info) else paySuccess()
        }
    }

    /**
     * Runs the same checks as pay(), plus a non-empty btName, and sends the same order fields.
     */
    @SuppressLint("LongLogTag")
    private fun pay(targetDevice: BleDevice) {

        if (btName.isEmpty()) {
            showToast("蓝牙设备错误")
            return
        }

        if (pileId.isEmpty()) {
            showToast("充电桩错误")
            return
        }

        if (chargeWay == 2 && clickPosition == -1) {
            showToast("请选择充电时间")
            return
        }

        if (payWay == -1) {
            showToast("请选择支付方式")
            return
        }

        if (chargeWay == 1 && freeTimeInt < minute) {
            showToast("免费时长不足，请选择正确时长")
            return
        }

        if (chargeWay == 1 && minute <= 0) {
            showToast("请选择正确时长")
            return
        }

        val map = mutableMapOf<String, Any>()
        map["amount"] = amount
        map["billPayWay"] = payWay
        map["adapterId"] = adapterId
        if (chargeWay == 2) map["minutes"] = hour * 60
        else if (chargeWay == 1) map["minutes"] = minute
        map["payChannel"] = 4
        map["chargeWay"] = chargeWay
        map["pileId"] = pileId

        launch {

            // Balance path: the charge is made by balance and any returned btData is written to
            // the device before finishing.
            if (payWay != 1) {
                val status = withContext(Dispatchers.IO) {
                    result(HttpRequest.rechargeService.chargeForBalance(transferBody(map)))
                }

                status.btData?.let {
                    writeToDevice(targetDevice, it)
                }

                paySuccess()

            } else {

                // WeChat path: the stream is read line by line on the IO dispatcher until it ends,
                // and only then is the order created and WxPay called.
                withContext(Dispatchers.IO) {
                    try {
                        val response = HttpRequest.sseRechargeService.streamSse("123")
                        if (!response.isSuccessful) {
                            Log.e("SSE", "请求失败，状态码: ${response.code()}")
                            showToast("SSE 请求失败，状态码: ${response.code()}")
                            return@withContext
                        }

                        val responseBody = response.body()
                        // A missing body ends this block without a message, and the order request
                        // below still follows.
                        val stream = responseBody?.byteStream() ?: return@withContext

                        stream.use { input ->
                            BufferedReader(InputStreamReader(input)).use { reader ->
                                var line: String? = null

                                while (reader.readLine().also { line = it } != null) {
                                    // 打印服务器返回的每一行原始数据（包括 data:、空行等）
                                    Log.d("SSE 原始数据", "收到: $line")

                                    // 再处理业务逻辑（比如过滤 data:）
                                    line?.let{
                                        if (it.startsWith("data:")) {
                                            // Takes the text after the prefix and trims it, e.g.
                                            // "data:  abc" gives "abc"; only payloads containing
                                            // "btData" are written to the device.
                                            val data = it.substringAfter("data:").trim()
                                            Log.d("SSE 业务数据", "解析后: $data")
                                            if (data.contains("btData")) {
                                                writeToDevice(targetDevice, data)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Stream failures are logged and shown, and the order request still
                        // follows.
                        Log.e("SSE 异常", "长连接失败: ${e.message}", e)
                        showToast("SSE 异常")
                    }
                }

                val info = withContext(Dispatchers.IO) {
                    result(HttpRequest.rechargeService.charge(transferBody(map)))
                }

                WxPay(info)
            }

        }
    }

    /**
     * Copies the server's prepay fields into a PayReq and sends it through api; the payment result
     * is not returned here.
     */
    private fun WxPay(info: WxPayInfo) {
        val req = PayReq()
        req.appId = info.appid
        req.partnerId = info.partnerid
        req.prepayId = info.prepayid
        req.packageValue = info._package
        req.nonceStr = info.nonceStr
        req.timeStamp = info.timeStamp
        req.sign = info.paySign
        api?.sendReq(req)
    }

    override fun onResume() {
        super.onResume()

        if (isWxPayFinish()) {
            // The flag is cleared first so that a later resume does not finish a second time.
            setWxPayFinish(false)
            paySuccess()
        }
    }

    /**
     * Finishing after starting RechargeStatusActivity keeps this screen off the back stack.
     */
    private fun paySuccess() {
        showToast("支付成功")
        startActivity(Intent(this@ScanActivity, RechargeStatusActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the BLE session in the order disconnect, stopScan, close.
        viewModel.disconnect()
        viewModel.stopScan()
        viewModel.close()
    }

}
