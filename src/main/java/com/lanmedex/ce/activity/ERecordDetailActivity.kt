/*
 * Shows the details of one charging order, identified by an order id passed in the launching
 * intent. When the screen is created it binds its views and then starts one coroutine that fetches
 * the order over the network on the IO dispatcher. The coroutine then fills the text fields and
 * shows or hides the energy and battery-status rows depending on which fields the response has. A
 * tap on the detail view opens a second screen for the same order id.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanmedex.ce.R
import com.lanmedex.ce.ViewActivity
import com.lanmedex.ce.kt.getHourMinute
import com.lanmedex.ce.kt.getOrderStatus
import com.lanmedex.ce.kt.toDoubleNum
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ERecordDetailActivity : BaseActivity() {

    lateinit var number: TextView
    lateinit var date: TextView
    lateinit var time: TextView
    lateinit var price: TextView
    lateinit var returnPrice: TextView
    lateinit var orderPrice: TextView
    lateinit var station: TextView
    lateinit var payWay: TextView
    lateinit var status: TextView
    lateinit var locate: TextView
    lateinit var remark: TextView
    lateinit var energy: TextView
    lateinit var energyLayout: RelativeLayout
    lateinit var energyStatus: TextView
    lateinit var energyStatusLayout: RelativeLayout
    lateinit var detailView: TextView
    /**
     * Set from the intent in onViewCreate and read again by the detail-view click listener, so
     * both requests use the same id.
     */
    var orderId = ""

    override fun layId(): Int = R.layout.activity_erecord_detail

    override fun onViewCreate(savedInstanceState: Bundle?) {
        orderId = intent.getStringExtra("orderId").toString()
        // Must run before initOrderDetail, because the coroutine writes to the lateinit views that
        // initView assigns.
        initView()
        initOrderDetail(orderId)

    }

    private fun initView() {
        number = findViewById(R.id.number)
        date = findViewById(R.id.date)
        time = findViewById(R.id.time)
        price = findViewById(R.id.price)
        returnPrice = findViewById(R.id.return_price)
        orderPrice = findViewById(R.id.order_price)
        station = findViewById(R.id.station)
        payWay = findViewById(R.id.payWay)
        status = findViewById(R.id.status)
        locate = findViewById(R.id.locate)
        remark = findViewById(R.id.remark)
        energy = findViewById(R.id.energy)
        energyLayout = findViewById(R.id.energyLayout)
        energyStatus = findViewById(R.id.energyStatus)
        energyStatusLayout = findViewById(R.id.energyStatusLayout)
        detailView = findViewById(R.id.detailView)
        // The listener reads the orderId field when it is tapped, not a value captured when it was
        // set up.
        detailView.setOnClickListener {
            Intent(this, ViewActivity::class.java).apply {
                putExtra("orderId", orderId)
                startActivity(this)
            }
        }
    }

    private fun initOrderDetail(orderId: String) {
        launch {
            // Only the network call runs on the IO dispatcher; the view updates below run after
            // withContext returns, back in the context of launch.
            val rechargeStatus = withContext(Dispatchers.IO) {
                result(HttpRequest.orderService.orderDetail(orderId))
            }
            number.text = rechargeStatus.orderNo
            date.text = "${rechargeStatus.startTime}——${rechargeStatus.endTime}"
            // Falls back to the ordered minutes when there is no actual charging time, so the time
            // field always gets a value.
            if (rechargeStatus.actualTime == null) {
                time.text = getHourMinute(rechargeStatus.orderMinutes)
            } else {
                time.text = getHourMinute(rechargeStatus.actualTime)
            }
            price.text = "${toDoubleNum(rechargeStatus.consumptionAmount)}元"
            status.text = getOrderStatus(rechargeStatus.orderStatus)
            locate.text = rechargeStatus.stationName
            station.text = rechargeStatus.pile?.code.toString()
            returnPrice.text = "${toDoubleNum(rechargeStatus.refundAmount)}元"
            orderPrice.text = "${toDoubleNum(rechargeStatus.orderAmount)}元"

            val startElectric = rechargeStatus.startElectric
            val endElectric = rechargeStatus.endElectric
            // The energy row is shown only when both readings are present and non-empty; if either
            // is missing the whole row is hidden.
            if (startElectric != null && startElectric.isNotEmpty() && endElectric != null && endElectric.isNotEmpty()) {
                energyLayout.visibility = View.VISIBLE
                val start = rechargeStatus.startElectric.toString().toDouble().toInt()
                val end = rechargeStatus.endElectric.toString().toDouble().toInt()
                energy.text = "${start}%-${end}%"
            } else {
                energyLayout.visibility = View.GONE
            }
            if (rechargeStatus.batteryStatus != null && rechargeStatus.batteryStatus!!.isNotEmpty()) {
                energyStatusLayout.visibility = View.VISIBLE
                // The status is parsed with toInt, so -1 and 1 to 4 get their own labels, and any
                // other integer, such as 0, gets the default label.
                when (rechargeStatus.batteryStatus.toString().toInt()) {
                    -1 -> {
                        energyStatus.text = "数据异常"
                    }
                    1 -> {
                        energyStatus.text = "极佳"
                    }
                    2 -> {
                        energyStatus.text = "良好"
                    }
                    3 -> {
                        energyStatus.text = "一般"
                    }
                    4 -> {
                        energyStatus.text = "较差"
                    }
                    else -> {
                        energyStatus.text = "无参考数据评估"
                    }
                }
            } else {
                energyStatusLayout.visibility = View.GONE
            }

            // The payment code is compared as a string: "1" is WeChat Pay, "2" is Alipay, "3" is
            // account balance, and anything else, including null, shows the generic label.
            when (rechargeStatus.billPayWay) {
                "1" -> payWay.text = "微信支付"
                "2" -> payWay.text = "支付宝支付"
                "3" -> payWay.text = "余额支付"
                else -> payWay.text = "其他支付"
            }

        }
    }

}
