/*
 * Loads a charging pile's details from the scanned QR text, lets the user pick a charging mode
 * (until full, by hour or by amount) and a payment channel, then submits a charge order.
 * onViewCreate binds the views, builds the option grid and click handlers, creates the WeChat API
 * and then requests the pile data, which fills the name, status, equCode and the hour and amount
 * option lists. The mode tabs set chargeWay and swap the grid's data, and a grid tap records the
 * chosen hour or amount. Commit posts every field to the server. A balance payment succeeds at
 * once, while a WeChat payment sends a PayReq and is confirmed later in onResume through the
 * shared pay-finished flag.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.ScanCarAdapter
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.result
import com.lanmedex.common_base.setPileOffline
import com.lanmedex.common_base.setWxPayFinish
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanCarActivity : BaseActivity() {

    lateinit var name: TextView
    lateinit var number: TextView
    lateinit var status: TextView
    lateinit var divider: View
    lateinit var rechargeFull: TextView
    lateinit var rechargeHour: TextView
    lateinit var rechargeCoin: TextView
    lateinit var recycler: RecyclerView
    lateinit var payBalance: TextView
    lateinit var payWx: TextView
    lateinit var payWxLayout: RelativeLayout
    lateinit var commit: TextView

    /**
     * Option lists are empty until initPileCar replaces them, and each tab hands over the list it
     * sees at tap time, so a tab tapped before the data arrives shows an empty grid until it is
     * tapped again.
     */
    var hours: MutableList<Int> = arrayListOf()
    var coins: MutableList<Int> = arrayListOf()
    var content = "" //二维码数据
    var payWay = 3 //1:微信 3:余额
    var chargeWay = -1 //0:充满自停 1:按小时 2:按金额
    var equCode = ""
    /**
     * -1 means no grid option is chosen; every tab switch resets it, and pay() and both payment
     * buttons check it.
     */
    var clickPosition = -1

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // A missing extra becomes the text "null", which is then sent unchanged to paySettingCar.
        content = intent.getStringExtra("content").toString()
        initView()
        initRecycler()
        initClick()
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        initPileCar()
    }

    lateinit var scanCarAdapter: ScanCarAdapter
    private fun initRecycler() {
        recycler.layoutManager = GridLayoutManager(this, 3)
        scanCarAdapter = ScanCarAdapter(R.layout.rv_item_scan_car)
        recycler.adapter = scanCarAdapter
        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                ConvertUtils.dp2px(16f),
                false
            )
        )
        // The tapped value is stored according to the current mode; e.g. with chargeWay 1 and
        // hours [1, 2, 4], tapping position 2 sets hour to 4.
        scanCarAdapter.setOnItemClickListener { adapter, view, position ->
            scanCarAdapter.setPosition(position)
            clickPosition = position
            if (chargeWay == 1) { //按小时
                hour = scanCarAdapter.data[position]
            } else if (chargeWay == 2) { //按金额
                amount = scanCarAdapter.data[position]
            }
        }
    }

    private fun initClick() {
        // The full-charge mode hides both the grid and the WeChat option, so it always pays from
        // the balance and needs no grid choice.
        rechargeFull.setOnClickListener {
            rechargeFull.isSelected = true
            rechargeHour.isSelected = false
            rechargeCoin.isSelected = false
            payWxLayout.visibility = View.GONE
            payBalance.isSelected = true
            payWx.isSelected = false
            payWay = 3 // WeChat is only offered for amounts
            recycler.visibility = View.GONE
            divider.visibility = View.VISIBLE
            chargeWay = 0
            clickPosition = -1
        }
        rechargeHour.setOnClickListener {
            rechargeFull.isSelected = false
            rechargeHour.isSelected = true
            rechargeCoin.isSelected = false
            payWxLayout.visibility = View.GONE
            payBalance.isSelected = true
            payWx.isSelected = false
            payWay = 3
            recycler.visibility = View.VISIBLE
            divider.visibility = View.GONE
            chargeWay = 1
            clickPosition = -1
            // The highlight is cleared before new data is set; the type is 0 for the hour list and
            // 1 for the amount list.
            scanCarAdapter.setPosition(clickPosition)
            scanCarAdapter.setType(0)
            scanCarAdapter.setNewInstance(hours)
        }
        // Unlike the other tabs, this one leaves payWay and the payment selection unchanged, so an
        // earlier WeChat choice survives a return to this tab.
        rechargeCoin.setOnClickListener {
            rechargeFull.isSelected = false
            rechargeHour.isSelected = false
            rechargeCoin.isSelected = true
            payWxLayout.visibility = View.VISIBLE
            recycler.visibility = View.VISIBLE
            divider.visibility = View.GONE
            chargeWay = 2
            clickPosition = -1
            scanCarAdapter.setPosition(clickPosition)
            scanCarAdapter.setType(1)
            scanCarAdapter.setNewInstance(coins)
        }
        payBalance.setOnClickListener {
            // Both payment buttons refuse until a grid option is chosen, so in full-charge mode
            // the balance selection cannot be changed.
            if (clickPosition == -1) {
                showToast("请选择充电时间")
            } else {
                payBalance.isSelected = true
                payWx.isSelected = false
                payWay = 3
            }
        }
        payWx.setOnClickListener {
            if (clickPosition == -1) {
                showToast("请选择充电时间")
            } else {
                payBalance.isSelected = false
                payWx.isSelected = true
                payWay = 1
            }
        }
        commit.setOnClickListener {
            pay()
        }
    }

    private fun initView() {
        name = findViewById(R.id.name)
        number = findViewById(R.id.number)
        status = findViewById(R.id.status)
        divider = findViewById(R.id.divider)
        rechargeFull = findViewById(R.id.rechargeFull)
        rechargeHour = findViewById(R.id.rechargeHour)
        rechargeCoin = findViewById(R.id.rechargeCoin)
        recycler = findViewById(R.id.recycler)
        payBalance = findViewById(R.id.payBalance)
        payWx = findViewById(R.id.payWx)
        payWxLayout = findViewById(R.id.payWxLayout)
        commit = findViewById(R.id.commit)

        payBalance.isSelected = true
        payWx.isSelected = false
    }

    override fun layId(): Int {
        return R.layout.activity_scan_car
    }

    private fun initPileCar() {
        // The request runs on the IO dispatcher, and the views are filled after withContext
        // returns.
        launch({
            val car = withContext(Dispatchers.IO) {
                HttpRequest.payService.paySettingCar(content).result()
            }
            name.text = car.pile.station.name
            number.text = car.pile.code
            // Station codes "0", "-1" and "-2" map to fixed labels, and any unknown code shows the
            // abnormal label; only status "1" can mark the pile offline.
            if (car.pile.station.status == "0") {
                status.text = "待建"
                setPileOffline(false)
            } else if (car.pile.station.status == "-1") {
                status.text = "禁用"
                setPileOffline(false)
            } else if (car.pile.station.status == "-2") {
                status.text = "断电"
                setPileOffline(false)
            } else if (car.pile.station.status == "1") {
                // For an active station, any positive offCount marks the pile offline whatever
                // realTimeStatus says; otherwise "0" is idle, "1" is in use and anything else is
                // abnormal.
                car.pile.station.offCount.let {
                    if (it!! > 0) {
                        status.text = "离线"
                        setPileOffline(true)
                    } else {
                        car.pile.realTimeStatus!!.let {
                            if (it == "0") {
                                status.text = "空闲可用"
                                setPileOffline(false)
                            } else if (it == "1") {
                                status.text = "使用中"
                                setPileOffline(false)
                            } else {
                                status.text = "异常"
                                setPileOffline(false)
                            }
                        }
                    }
                }
            } else {
                status.text = "异常"
                setPileOffline(false)
            }
            // These values are kept for pay(); equCode identifies the pile in the charge request.
            equCode = car.pile.equCode
            hours = car.hour.toMutableList()
            coins = car.amount.toMutableList()
        })
    }

    var amount = 0
    var hour = 0
    private fun pay() {
        // A mode must be chosen, and the hour and amount modes also need a grid option; e.g.
        // chargeWay 0 with clickPosition -1 passes.
        if (chargeWay == -1 || (chargeWay == 1 && clickPosition == -1) || (chargeWay == 2 && clickPosition == -1)) {
            showToast("请选择充电方式")
            return
        }
        if (payWay == -1) {
            showToast("请选择支付方式")
            return
        }
        // Amount and hour are both sent whatever the mode, each holding whatever value was last
        // stored; payChannel is always 4.
        val map = linkedMapOf<String, Any?>()
        map["amount"] = amount
        map["billPayWay"] = payWay
        map["equCode"] = equCode
        map["chargeWay"] = chargeWay
        map["hour"] = hour
        map["payChannel"] = 4
        launch({
            val info = withContext(Dispatchers.IO) {
                HttpRequest.rechargeService.chargeCar(map.transferBody()).result()
            }
            // With WeChat the server's payment data goes to the WeChat app and success waits for
            // onResume; with the balance the order is treated as paid as soon as the call returns.
            if (payWay == 1) {
                WxPay(info)
            } else {
                paySuccess()
            }
        })
    }

    private fun paySuccess() {
        showToast("支付成功")
        startActivity(Intent(this@ScanCarActivity, RechargeStatusActivity::class.java))
        // Finishing removes this screen, so going back from the status screen does not return to
        // the order form.
        finish()
    }

    var api: IWXAPI? = null
    /**
     * Copies the server's signed order fields into a PayReq; if api is null, nothing is sent.
     */
    private fun WxPay(wxPayInfo: WxPayInfo) {
        val req = PayReq()
        req.appId = wxPayInfo.appid
        req.partnerId = wxPayInfo.partnerid
        req.prepayId = wxPayInfo.prepayid
        req.packageValue = wxPayInfo._package
        req.nonceStr = wxPayInfo.nonceStr
        req.timeStamp = wxPayInfo.timeStamp
        req.sign = wxPayInfo.paySign
        api?.sendReq(req)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before paySuccess, so each finished WeChat payment triggers success
        // only once.
        if (isWxPayFinish()) {
            setWxPayFinish(false)
            paySuccess()
        }
    }
}
