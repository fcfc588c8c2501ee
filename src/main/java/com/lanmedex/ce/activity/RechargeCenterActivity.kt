/*
 * Shows a top-up screen: it loads the purchasable amounts and the user's account details, lets the
 * user pick an amount from a two-column grid, and starts a WeChat payment for it. The selected
 * entry's id is kept in a field that both the first load and grid clicks write, and the pay button
 * reads it. A tap on pay sends that id to the server, which returns the signed order that WXPay
 * hands to the WeChat SDK. When the screen resumes with the shared payment-finished flag set, the
 * data is loaded again.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.RechargeAdapter
import com.lanmedex.ce.kt.getBigPrice
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RechargeCenterActivity : BaseActivity() {
    override fun layId(): Int {
        return R.layout.activity_recharge_center
    }

    lateinit var rechargePhone: TextView
    lateinit var rechargeEye: ImageView
    lateinit var rechargeCode: TextView
    lateinit var rechargeBalance: TextView
    lateinit var rechargeStatus: TextView
    lateinit var rechargePrice: TextView
    lateinit var rechargeSmallPrice: TextView
    lateinit var rechargePay: TextView
    lateinit var rechargeRecycler: RecyclerView
    /**
     * Stays null until initView runs; every send uses a safe call, so a null api sends nothing.
     */
    var api: IWXAPI? = null

    private fun initView() {
        rechargePhone = findViewById(R.id.rechargePhone)
        rechargeEye = findViewById(R.id.rechargeEye)
        rechargeCode = findViewById(R.id.rechargeCode)
        rechargeBalance = findViewById(R.id.rechargeBalance)
        rechargeStatus = findViewById(R.id.rechargeStatus)
        rechargePrice = findViewById(R.id.rechargePrice)
        rechargeSmallPrice = findViewById(R.id.rechargeSmallPrice)
        rechargePay = findViewById(R.id.rechargePay)
        rechargeRecycler = findViewById(R.id.rechargeRecycler)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)

    }

    private fun initClick() {
        rechargePay.setOnClickListener {
            wxPay(id)
        }
    }

    /**
     * initView must run first because the other steps touch its lateinit views, and initRecycler
     * must precede initUserInfo, which fills rechargeAdapter.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initRecycler()
        initClick()
        initUserInfo()
    }

    lateinit var rechargeAdapter: RechargeAdapter
    /**
     * Empty until the config loads or a grid item is tapped; while empty, wxPay returns without
     * calling the server.
     */
    var id = ""

    private fun initRecycler() {
        rechargeRecycler.layoutManager = GridLayoutManager(this, 2)
        rechargeAdapter = RechargeAdapter(R.layout.rv_item_rechage)
        rechargeRecycler.adapter = rechargeAdapter
        // The first argument, 2, matches the GridLayoutManager's column count.
        rechargeRecycler.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                ConvertUtils.dp2px(16F),
                false
            )
        )
        // A tap makes that entry the selection and shows its amount, rendered twice through
        // getBigPrice with the flag set to true and then false.
        rechargeAdapter.setOnItemClickListener { adapter, view, position ->
            id =
                rechargeAdapter.data[position].id
            rechargeAdapter.position = position
            rechargePrice.text =
                getBigPrice(rechargeAdapter.data[position].amount, true)
            rechargeSmallPrice.text =
                getBigPrice(rechargeAdapter.data[position].amount, false)
        }
    }

    private fun initUserInfo() {
        // The requests run one after another on Dispatchers.IO, and each result reaches the views
        // after withContext returns.
        launch {
            val map = withContext(Dispatchers.IO) {
                result(HttpRequest.payService.topUpConfig())
            }
            rechargeAdapter.setNewInstance(map)
            val data = withContext(Dispatchers.IO) {
                result(HttpRequest.userService.userInfo())
            }
            // Stores the fetched user info as JSON under the "userInfo" key in SPUtils.
            SPUtils.getInstance().put("userInfo", Gson().toJson(data))
            rechargeCode.text = "编号:" + data.userNo
            rechargeBalance.text = data.balance
            // Preselects the first config entry, so a pay tap works without choosing an item
            // first.
            id = map[0].id
            rechargePrice.text = getBigPrice(map[0].amount, true)
            rechargeSmallPrice.text = getBigPrice(map[0].amount, false)
        }
    }


    /**
     * The id parameter shadows the field; the click handler passes the field in.
     */
    fun wxPay(id: String) {
        if (id.isEmpty()) return
        val map = mutableMapOf<String, Any>()
        map["id"] = id
        map["payChannel"] = 4
        map["payWay"] = 1
        launch {
            val data = withContext(Dispatchers.IO) {
                result(HttpRequest.payService.topUp(map.transferBody()))
            }
            WxPay(data)
        }
    }

    /**
     * Copies the server's prepay fields into a PayReq unchanged and sends it through the WeChat
     * API.
     */
    private fun WxPay(wx: WxPayInfo) {
        val req = PayReq()
        req.appId = wx.appid
        req.partnerId = wx.partnerid
        req.prepayId = wx.prepayid
        req.packageValue = wx._package
        req.nonceStr = wx.nonceStr
        req.timeStamp = wx.timeStamp
        req.sign = wx.paySign
        api?.sendReq(req)
    }

    override fun onResume() {
        super.onResume()
        // Reload balance once a WeChat payment has completed
        if (isWxPayFinish) {
            // The flag is cleared before reloading, so a later resume does not reload again unless
            // the flag is set once more.
            isWxPayFinish = false
            initUserInfo()
        }
    }
}
