/*
 * Shows one charging pile, lets the user pick a timed charging slot and a payment method, then
 * places the charge order. initPile loads the pile's settings and the user info, fills the status
 * text and the slot grid, and stores btName and pileId, which pay() requires before it sends
 * anything. Tapping a slot stores its amount and hour, and the two payment options only switch
 * payWay. With the balance option, pay() finishes as soon as the order request returns. With
 * WeChat, it sends a pay request and finishes in onResume once the shared isWxPayFinish flag has
 * been set.
 */
package com.lanmedex.ce.fragment.scan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.RechargeStatusActivity
import com.lanmedex.ce.adapter.ScanTimeAdapter
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.pileOffline
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StepTrdNewFragment : BaseFragment() {

    lateinit var name: TextView
    lateinit var number: TextView
    lateinit var commit: TextView
    lateinit var payBalance: TextView
    lateinit var payWx: TextView
    /**
     * True while the initPile or pay request runs; the trailing block given to launch sets it back
     * to false.
     */
    var isNet: Boolean = false
    lateinit var timeAdapter: ScanTimeAdapter
    var pileId: String = ""
    var btName: String = ""
    lateinit var payWxLayout: RelativeLayout
    lateinit var payBalanceLayout: RelativeLayout
    lateinit var recycler: RecyclerView

    lateinit var status: TextView

    /**
     * Copied from the tapped slot; pay() sends amount as is and hour converted to minutes.
     */
    var amount : Float = 0f
    var hour : Float = 0f
    var minute : Int = 0

    /**
     * 支付方式 3:余额 1:微信
     */
    var payWay: Int = 3

    /**
     * -1 means no slot has been tapped yet; pay() and both payment option listeners stop with a
     * toast until a slot is chosen.
     */
    var clickPosition :Int = -1

    /**
     * 充电方式选择  2 按时间充电
     */
    var chargeWay: Int = 2

    override fun layId(): Int {
        return R.layout.fragment_step_new_trd
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRecycler()
        initClick()
        // WxPay sends through this api; the safe call there skips the request while it is null.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true); // 设置appId
    }

    private fun initClick() {
        // Each option listener resets chargeWay to 2, so the order is always priced as a timed
        // charge.
        payBalance.setOnClickListener {
            if (clickPosition == -1){
                showToast("请选择充电时间")
                return@setOnClickListener
            }
            payBalance.isSelected = true
            payWx.isSelected = false
            payWay = 3
            chargeWay = 2
        }
        payWx.setOnClickListener {
            if (clickPosition == -1){
                showToast("请选择充电时间")
                return@setOnClickListener
            }
            payBalance.isSelected = false
            payWx.isSelected = true
            payWay = 1
            chargeWay = 2
        }
        commit.setOnClickListener {
            if (isNet)
                return@setOnClickListener
            pay()
        }
    }

    private fun initRecycler() {
        recycler.layoutManager = GridLayoutManager(activity, 2)
        timeAdapter = ScanTimeAdapter(R.layout.rv_item_scan_time)
        recycler.adapter = timeAdapter
        recycler.addItemDecoration(GridSpacingItemDecoration(2, ConvertUtils.dp2px(10f), false))
        // clickPosition is set before the amount check, so the performClick below passes the
        // balance listener's guard instead of showing the toast.
        timeAdapter.setOnItemClickListener { adapter, view, position ->
            clickPosition = position
            timeAdapter.setPosition(position)
            amount = timeAdapter.data[position].amount
            hour = timeAdapter.data[position].hour
            // The WeChat option is shown only for slots with a positive amount; without it the
            // balance is chosen.
            if (amount > 0){
                payWxLayout.visibility = View.VISIBLE
            }else{
                payWxLayout.visibility = View.GONE
                payBalance.performClick()
            }
        }
    }

    private fun initView(view: View) {
        name = view.findViewById(R.id.name)
        number = view.findViewById(R.id.number)
        status = view.findViewById(R.id.status)
        recycler = view.findViewById(R.id.recycler)
        payBalance = view.findViewById(R.id.payBalance)
        payWx = view.findViewById(R.id.payWx)
        payWxLayout = view.findViewById(R.id.payWxLayout)
        commit = view.findViewById(R.id.commit)
        payBalanceLayout = view.findViewById(R.id.payBalanceLayout)
        payTitle = view.findViewById(R.id.payTitle)
        // Balance starts selected, matching the default payWay of 3.
        payBalance.isSelected = true
        payWx.isSelected = false
        recycler.visibility = View.VISIBLE
        payWxLayout.visibility = View.VISIBLE
        payBalanceLayout.visibility = View.VISIBLE
        payTitle.visibility = View.VISIBLE
    }

    /**
     * Writes to the views, so it must be called after onViewCreated; touching an unset lateinit
     * view throws.
     */
    fun initPile(code: String, nameString: String) {
        name.text = nameString
        number.text = code
        // The number shown here is replaced by the server's pile code once the settings arrive.
        initPile(code)
    }

    private fun initPile(code: String) {
        isNet = true
        launch(
            {
                // The settings request runs first and the user info request only after it; the
                // user info is then saved as JSON under "userInfo".
                val setting = withContext(Dispatchers.IO) {
                    result(HttpRequest.payService.paySetting(code))
                }
                val userInfo = withContext(Dispatchers.IO) {
                    result(HttpRequest.userService.userInfo())
                }
                btName = setting.btName ?: ""
                SPUtils.getInstance().put("userInfo", Gson().toJson(userInfo))
                // Station status "0", "-1" and "-2" each get their own label. For "1", any
                // positive offCount marks the pile offline; otherwise realTimeStatus "0" means
                // idle, "1" means in use, and any other value means abnormal. Example: status "1",
                // offCount 0, realTimeStatus "2" gives "异常" with pileOffline false.
                if (setting.pile.station.status == "0"){
                    status.text = "待建"
                    pileOffline = false
                }else if (setting.pile.station.status == "-1"){
                    status.text = "禁用"
                    pileOffline = false
                }else if (setting.pile.station.status == "-2"){
                    status.text = "断电"
                    pileOffline = false
                }else if (setting.pile.station.status == "1"){
                    // The non-null assertions here and on realTimeStatus throw if the server
                    // leaves those fields out.
                    if (setting.pile.station.offCount!! > 0) {
                        status.text = "离线"
                        pileOffline = true
                    }else{
                        if (setting.pile.realTimeStatus!! == "0"){
                            status.text = "空闲可用"
                            pileOffline = false
                        }else if (setting.pile.realTimeStatus == "1"){
                            status.text = "使用中"
                            pileOffline = false
                        }else{
                            status.text = "异常"
                            pileOffline = false
                        }
                    }
                } else{
                    status.text = "异常"
                    pileOffline = false
                }

                number.text = setting.pile.code

                pileId = setting.pile.id
                // Fills the slot grid from the price list in the settings.
                timeAdapter.setNewInstance(setting.priceList.toMutableList())
            }
        ) {
            isNet = false
        }
    }

    /**
     * 调起支付
     */
    private fun pay() {
        // Checks run in this order, and the first failure shows its toast and returns; btName and
        // pileId stay empty until initPile succeeds.
        if (btName.isEmpty()){
            showToast("蓝牙设备错误")
            return
        }
        if (pileId.isEmpty()){
            showToast("充电桩错误")
            return
        }
        if (chargeWay == 2 ){
            if (clickPosition == -1){
                showToast("请选择充电时间")
                return
            }
        }
        if (payWay == -1){
            showToast("请选择支付方式")
            return
        }

        val map: MutableMap<String, Any> = mutableMapOf(
            "amount" to amount,
            "billPayWay" to payWay
        )

        if (chargeWay == 2){
            // Example: a slot with hour 1.5 sends minutes 90.0, as a Float.
            map["minutes"] = (hour * 60)
        }else if (chargeWay == 1){
            map["minutes"] = minute
        }

        map["payChannel"] = 4
        map["chargeWay"] = chargeWay
        map["pileId"] = pileId

        // Taps on commit are ignored until the charge request ends, as while the settings load.
        isNet = true
        launch(
            {
                val cardInfo = withContext(Dispatchers.IO) {
                    result(
                        HttpRequest.rechargeService.charge(
                            transferBody(map)
                        )
                    )
                }
                // With WeChat the response is used as payment parameters; with the balance option
                // the order returning without error counts as paid.
                if (payWay == 1){
                    WxPay(cardInfo)
                }else{
                    paySuccess()
                }
            }
        ) {
            isNet = false
        }
    }

    var api: IWXAPI? = null
    lateinit var payTitle: TextView
    /**
     * Copies each prepay field of the response into a PayReq and hands it to WeChat; the result is
     * not returned here but is picked up in onResume.
     */
    private fun WxPay(s:WxPayInfo) {
        val payReq = PayReq()
        payReq.appId = s.appid // appId
        payReq.partnerId = s.partnerid // 商户号
        payReq.prepayId = s.prepayid // 预支付订单号
        payReq.packageValue = s._package
        payReq.nonceStr = s.nonceStr // 随机字符串
        payReq.timeStamp = s.timeStamp // 时间戳
        payReq.sign = s.paySign //签名
        api?.sendReq(payReq)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before paySuccess so that a later resume does not finish the flow a
        // second time.
        if (isWxPayFinish){
            isWxPayFinish = false
            paySuccess()
        }
    }

    /**
     * Opens RechargeStatusActivity and finishes the host activity, ending the scan flow.
     */
    private fun paySuccess() {
        showToast("支付成功")
        startActivity(Intent(activity, RechargeStatusActivity::class.java))
        activity?.finish()
    }

    companion object {
        /**
         * Takes no arguments; the pile's code and name arrive later through initPile.
         */
        @JvmStatic
        fun newInstance() = StepTrdNewFragment()
    }
}
