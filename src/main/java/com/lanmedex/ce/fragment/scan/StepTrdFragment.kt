/*
 * Runs the last step of a charging flow: it shows a pile's number, name and status, loads that
 * pile's price packages and the user's free minutes, lets the user pick either a paid package or a
 * free duration, and submits a charge order. initPile may be called before the view exists, so it
 * parks its values in pending fields that onViewCreated applies once the views are bound. Click,
 * grid and wheel listeners fill shared state (amount, hour, minute, payWay, chargeWay, adapterId),
 * and pay() reads it when building the order. A WeChat order completes when onResume sees the
 * finished flag, while a balance or free order calls paySuccess directly.
 */
package com.lanmedex.ce.fragment.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.RechargeStatusActivity
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.adapter.ScanTimeAdapter
import com.lanmedex.ce.kt.isNumber
import com.lanmedex.ce.kt.isValidFormat
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.result
import com.lanmedex.common_base.setWxPayFinish
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.WxPayInfo
import com.king.mlkit.vision.camera.CameraScan
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StepTrdFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): StepTrdFragment {
            return StepTrdFragment()
        }
    }

    override fun layId(): Int {
        return R.layout.fragment_step_trd
    }

    /**
     * initView must run first because every later step touches lateinit views. initRecycler must
     * also run before the pending pile is applied, since initPileInternal fills timeAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRecycler()
        initClick()
        initWheelHour()
        initWheelMinute()
        // WxPay calls api with ?., so a payment attempted before this line sends nothing.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true)
        // Pile info may arrive before the views exist; apply it now
        if (pendingCode != null && pendingName != null && pendingStatus != null) {
            initPileInternal(pendingCode!!, pendingName!!, pendingStatus!!)
            pendingCode = null
            pendingName = null
            pendingStatus = null
        }
    }

    private fun initClick() {
        // Choosing a payment needs a package first. Value 3 is the balance route, and pay() treats
        // every value other than 1 that way.
        payBalance.setOnClickListener {
            if (clickPosition == -1) {
                showToast("请选择充电时间")
                return@setOnClickListener
            }
            payBalance.isSelected = true
            payWx.isSelected = false
            payWay = 3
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
        commit.setOnClickListener { pay() }
        // Switches back to package mode and keeps whichever pay button is still selected. The
        // WeChat row stays hidden while amount is 0, which is the case until a paid package is
        // picked.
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
        // Free-time mode forces the balance route, hides the package and payment rows, and shows
        // the remaining free minutes and the wheels.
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
        // The scan result comes back through onActivityResult under the same request code, 16.
        adapterLayout.setOnClickListener{
            startActivityForResult(
                Intent(activity, CodeScanWxActivity::class.java),
                16
            )
        }
        // Clearing the adapter re-enables scanning and empties adapterId, but it does not refetch
        // the pay settings.
        adapterCodeImg.setOnClickListener {
            adapterLayout.isEnabled = true
            adapterCodeImg.isEnabled = false
            adapterId = ""
            adapterCode.text = "扫描车身码"
            adapterCodeImg.setImageResource(R.drawable.new_scan)
        }
    }

    /**
     * A null parse result leaves everything unchanged. An accepted code is either one that passes
     * isValidFormat or a 12-digit number. Accepting it locks the scan row, enables the clear icon,
     * and reloads the pile so the settings request carries the new adapterId.
     */
    private fun processQRCodeResult(data: Intent?) {
        val qrResult = CameraScan.parseScanResult(data)
        if (qrResult != null) {
            if (isValidFormat(qrResult) || (qrResult.length == 12 && isNumber(qrResult))) {
                adapterLayout.isEnabled = false
                adapterCodeImg.isEnabled = true
                adapterId = qrResult
                adapterCode.text = "编码：$qrResult"
                adapterCodeImg.setImageResource(R.drawable.new_circle)
                // The pile values are read back from the text views. Because number is bound by
                // now, initPile goes straight to initPileInternal.
                initPile(number.text.toString(), name.text.toString(), status.text.toString())
            } else {
                adapterLayout.isEnabled = true
                adapterCodeImg.isEnabled = false
                showToast("车身码错误")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed scans are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                16 -> {
                    processQRCodeResult(data)
                }
            }
        }
    }

    lateinit var freeLayout: RelativeLayout
    lateinit var wheelMinute: WheelView
    lateinit var wheelHour: WheelView
    /**
     * wheelHourInt and wheelMinuteInt hold the wheel picks, and minute is their total. For
     * example, 2 and 30 give 2*60+30 = 150.
     */
    var wheelMinuteInt: Int = 0
    var wheelHourInt: Int = 0
    var minute: Int = 0
    /**
     * Holds the selected package's hours, taken from the price item.
     */
    var hour = 0F
    lateinit var freeTime: TextView
    /**
     * Holds the user's remaining free minutes, filled by initPileInternal and checked against
     * minute in pay().
     */
    var freeTimeInt: Int = 0
    /**
     * Offers minutes 0 to 59. Each pick recomputes minute together with the current hour pick.
     */
    private fun initWheelMinute() {
        wheelMinute.setCyclic(false)
        val list: MutableList<String> = ArrayList()
        for (i in 0..59) {
            list.add("$i")
        }
        wheelMinute.setTextSize(15f)
        wheelMinute.setLineSpacingMultiplier(2F)
        wheelMinute.setDividerType(WheelView.DividerType.WRAP)
        wheelMinute.setDividerColor(Color.TRANSPARENT)

        wheelMinute.setAdapter(ArrayWheelAdapter(list))
        wheelMinute.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Each entry's text equals its index, so this yields the index as an Int.
                wheelMinuteInt = list[index].toInt()
                minute = wheelHourInt * 60 + wheelMinuteInt
            }
        })
    }

    /**
     * Offers hours 0 to 9, which caps a free duration at 9*60+59 = 599 minutes.
     */
    private fun initWheelHour() {
        wheelHour.setCyclic(false)
        val list: MutableList<String> = ArrayList()
        for (i in 0..9) {
            list.add("$i")
        }

        wheelHour.setTextSize(15f)
        wheelHour.setLineSpacingMultiplier(2F)
        wheelHour.setDividerType(WheelView.DividerType.WRAP)
        wheelHour.setDividerColor(Color.TRANSPARENT)
        wheelHour.setAdapter(ArrayWheelAdapter(list))

        wheelHour.setOnItemSelectedListener { index ->
            wheelHourInt = list[index].toInt()
            minute = wheelHourInt * 60 + wheelMinuteInt
        }
    }

    lateinit var timeAdapter: ScanTimeAdapter
    private fun initRecycler() {
        // Lays the packages out as a two-column grid with 10dp spacing.
        recycler.layoutManager = GridLayoutManager(activity, 2)
        timeAdapter = ScanTimeAdapter(R.layout.rv_item_scan_time)
        recycler.adapter = timeAdapter
        recycler.addItemDecoration(GridSpacingItemDecoration(2, ConvertUtils.dp2px(10f), false))
        // Records the chosen package so that the pay buttons and pay() pass their selection check.
        timeAdapter.setOnItemClickListener { adapter, view, position ->
            clickPosition = position
            timeAdapter.setPosition(position)
            val info = timeAdapter.data[position]
            // A positive discount replaces the price. Discount 5 with amount 8 gives 5, while a
            // null or 0 discount gives 8.
            amount = if (info.discount != null && info.discount > 0) info.discount else info.amount
            hour = info.hour
            // WeChat Pay is shown only for a non-zero price, so a free package leaves only the
            // balance row, and chooses it.
            payWxLayout.visibility = if (amount > 0) View.VISIBLE else View.GONE
            // performClick runs payBalance's listener, which succeeds because clickPosition was
            // just set.
            if (amount <= 0) payBalance.performClick()
        }
    }

    lateinit var step1: TextView
    lateinit var step2: TextView
    lateinit var step3: TextView
    lateinit var stepTv1: TextView
    lateinit var stepTv2: TextView
    lateinit var stepTv3: TextView
    lateinit var stepLine1: View
    lateinit var stepLine2: View
    lateinit var recycler: RecyclerView
    lateinit var payBalance: TextView
    lateinit var payTitle: TextView
    lateinit var payWx: TextView
    lateinit var payWxLayout: RelativeLayout
    lateinit var commit: TextView
    lateinit var rechargeHour: TextView
    lateinit var rechargeTime: TextView
    lateinit var payBalanceLayout: RelativeLayout
    lateinit var adapterLayout: LinearLayout
    lateinit var adapterCodeImg: ImageView
    lateinit var adapterCode: TextView
    /**
     * Binds every view, then sets the starting state: package mode, balance payment, all three
     * step markers selected, and scanning enabled with clearing disabled.
     */
    private fun initView(view: View) {
        name = view.findViewById(R.id.name)
        number = view.findViewById(R.id.number)
        status = view.findViewById(R.id.status)
        step1 = view.findViewById(R.id.step1)
        step2 = view.findViewById(R.id.step2)
        step3 = view.findViewById(R.id.step3)
        stepTv1 = view.findViewById(R.id.stepTv1)
        stepTv2 = view.findViewById(R.id.stepTv2)
        stepTv3 = view.findViewById(R.id.stepTv3)
        stepLine1 = view.findViewById(R.id.step_line_1)
        stepLine2 = view.findViewById(R.id.step_line_2)
        recycler = view.findViewById(R.id.recycler)
        payBalance = view.findViewById(R.id.payBalance)
        payWx = view.findViewById(R.id.payWx)
        payWxLayout = view.findViewById(R.id.payWxLayout)
        commit = view.findViewById(R.id.commit)
        rechargeHour = view.findViewById(R.id.rechargeHour)
        rechargeTime = view.findViewById(R.id.rechargeTime)
        wheelHour = view.findViewById(R.id.wheelHour)
        wheelMinute = view.findViewById(R.id.wheelMinute)
        freeTime = view.findViewById(R.id.freeTime)
        freeLayout = view.findViewById(R.id.freeLayout)
        payBalanceLayout = view.findViewById(R.id.payBalanceLayout)
        payTitle = view.findViewById(R.id.payTitle)
        adapterLayout = view.findViewById(R.id.adapterLayout)
        adapterCode = view.findViewById(R.id.adapterCode)
        adapterCodeImg = view.findViewById(R.id.adapterCodeImg)
        // The selection matches the default payWay of 3.
        payBalance.isSelected = true
        payWx.isSelected = false
        step1.isSelected = true
        stepTv1.isSelected = true
        stepLine1.isSelected = true
        step2.isSelected = true
        stepTv2.isSelected = true
        stepLine2.isSelected = true
        step3.isSelected = true
        stepTv3.isSelected = true
        rechargeHour.setTextColor(Color.parseColor("#40C057"))
        rechargeTime.setTextColor(Color.parseColor("#495057"))
        recycler.visibility = View.VISIBLE
        payWxLayout.visibility = View.VISIBLE
        payBalanceLayout.visibility = View.VISIBLE
        payTitle.visibility = View.VISIBLE
        freeTime.visibility = View.GONE
        freeLayout.visibility = View.GONE
        adapterLayout.isEnabled = true
        adapterCodeImg.isEnabled = false
    }

    var api: IWXAPI? = null
    lateinit var number: TextView
    lateinit var name: TextView
    lateinit var status: TextView
    /**
     * The value -1 means no package is chosen.
     */
    var clickPosition = -1
    private var pendingCode: String? = null
    private var pendingName: String? = null
    private var pendingStatus: String? = null

    /**
     * Whether number is initialized tells if initView has run. If it has not, the values are
     * stored, and a second early call overwrites the first.
     */
    fun initPile(code: String, nameString: String, statusString: String) {
        if (::number.isInitialized) {
            initPileInternal(code, nameString, statusString)
            return
        }
        pendingCode = code
        pendingName = nameString
        pendingStatus = statusString
    }

    var pileId: String = ""
    var amount = 0F
    /**
     * These defaults match the starting UI: balance payment in package mode.
     */
    var payWay: Int = 3
    var chargeWay: Int = 2
    var adapterId: String = ""
    /**
     * Shows the pile text, then on IO fetches the pay settings and the user info one after the
     * other. The user info is cached as JSON under "userInfo". The package grid is then replaced
     * with the returned price list.
     */
    private fun initPileInternal(code: String, name: String, status: String) {
        this.number.text = code
        this.name.text = name
        this.status.text = status
        launch {
            val body = LinkedHashMap<String, Any>()
            // The body carries adapterId, which stays empty until a code is scanned.
            body["adapterId"] = adapterId
            val info = withContext(Dispatchers.IO) { HttpRequest.payService.paySetting(code, body).result() }
            val userInfo = withContext(Dispatchers.IO) { HttpRequest.userService.userInfo().result() }
            SPUtils.getInstance().put("userInfo", Gson().toJson(userInfo))

            // An empty or null freeTime counts as 0 minutes.
            freeTimeInt = if (userInfo.freeTime.isNullOrEmpty()) 0 else userInfo.freeTime.toInt()
            freeTime.text = "当前剩余" + freeTimeInt + "分钟"
            pileId = info.pile.id
            timeAdapter.setNewInstance(info.priceList.toMutableList())
        }
    }

    /**
     * The checks run in this order: pile known, package chosen in package mode, payment chosen,
     * enough free minutes, then a positive duration. For example, free mode with freeTimeInt 100
     * and minute 150 stops at the free-time check.
     */
    private fun pay() {
        if (pileId.isNotEmpty()) {
            if(chargeWay==2&&clickPosition==-1){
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
            val body = LinkedHashMap<String, Any>()
            body["amount"] = amount
            body["billPayWay"] = payWay
            body["adapterId"] = adapterId
            // Package mode sends the package length in minutes as a Float, so hour 1.5 gives 90.0.
            // Free mode sends the wheel total.
            if (chargeWay == 2) {
                body["minutes"] = hour * 60
            } else if (chargeWay == 1) {
                body["minutes"] = minute
            }
            body["payChannel"] = 4
            body["chargeWay"] = chargeWay
            body["pileId"] = pileId
            launch {
                val info = withContext(Dispatchers.IO) { HttpRequest.rechargeService.charge(body.transferBody()).result() }
                // Only payWay 1 needs a client-side payment step. For any other value the order
                // counts as done once charge returns.
                if (payWay == 1) {
                    WxPay(info)
                } else {
                    paySuccess()
                }
            }
        } else {
            showToast("充电桩错误")
        }
    }

    /**
     * Copies the signed fields returned by the charge call into a WeChat PayReq. The request is
     * sent only if api was created.
     */
    private fun WxPay(info: WxPayInfo) {
        val request = PayReq()
        request.apply {
            appId = info.appid
            partnerId = info.partnerid
            prepayId = info.prepayid
            packageValue = info._package
            nonceStr = info.nonceStr
            timeStamp = info.timeStamp
            sign = info.paySign
        }
        api?.sendReq(request)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before paySuccess so that a later resume does not repeat the success
        // path.
        if (isWxPayFinish()) {
            setWxPayFinish(false)
            paySuccess()
        }
    }

    /**
     * Opens the charging status screen and finishes the host activity.
     */
    private fun paySuccess() {
        showToast("支付成功")
        val intent = Intent(activity, RechargeStatusActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }
}
