/*
 * Shows the state of one charging order, which arrives as JSON in the fragment arguments and is
 * parsed in onCreate. onViewCreated then binds the views, fills them from the order and starts the
 * radar animations. The order status picks the mode: status "1" polls the host activity every
 * three seconds, and status "2" counts the remaining seconds down. The host can push a newer order
 * through changeInfo, which runs the same fill again.
 */
package com.lanmedex.ce.fragment.status

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.RechargeStatusActivity
import com.lanmedex.ce.kt.getHour
import com.lanmedex.ce.kt.toDoubleNum
import com.lanmedex.ce.view.RadarPointView
import com.lanmedex.ce.view.RadarView
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transHourMinuteSecond
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.RechargeStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 用法：
 *   StatusFragment.newInstance(item)
 */

class StatusFragment : BaseFragment() {


    lateinit var radarView: RadarView
    lateinit var radarPointView: RadarPointView
    lateinit var name: TextView         //充电站名称
    lateinit var status: TextView       //充电状态
    lateinit var number: TextView       //充电桩编号
    lateinit var time: TextView         //几小时可以充满电
    lateinit var balance: TextView      //余额
    lateinit var date: TextView

    /**
     * Holds only the status "1" polling loop, which changeInfo and onDestroyView cancel.
     */
    var job: Job? = null

    override fun layId(): Int = R.layout.fragment_status

    lateinit var item: RechargeStatus

    companion object {
        @JvmStatic
        fun newInstance(item: RechargeStatus) = StatusFragment().apply {
            // item goes in the arguments, so a fragment the system recreates has it too; onCreate
            // reads it back before onViewCreated uses it.
            arguments = Bundle().apply { putString("item", Gson().toJson(item)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because initInfo reads item.
        item = Gson().fromJson(requireArguments().getString("item"), RechargeStatus::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
        initClick()
        initInfo()
        startSearch()
    }

    fun changeInfo(item: RechargeStatus) {
        this.item = item

        // Cancelling first keeps the previous order's poll from running alongside one that
        // initInfo may start for the new order.
        job?.cancel()
        initInfo()
    }

    private fun initInfo() {
        //充电站名称
        name.text = item.pile?.station?.name

        //充电桩code
        number.text = "充电桩:${item.pile?.code}"

        // Any orderStatus other than "1" or "2" leaves the status and date text unchanged.
        when (item.orderStatus) {
            //查询状态
            "1" -> {
                status.text = "即将充电"
                // Waits three seconds, then asks the host to refresh every three seconds until
                // cancelled; the cast assumes the host is RechargeStatusActivity.
                job = launch {
                    delay(3 * 1000)
                    while (true) {
                        (activity as RechargeStatusActivity).statusInfo()
                        delay(3 * 1000)
                    }
                }
            }
            //倒计时
            "2" -> {
                status.text = "正在充电中"
                date.text = item.residueTime.toString()

                launch {
                    doSecond(item.residueTime.toLong())
                }
            }
        }

        //余额
        balance.text = item.orderAmount.toDoubleNum()

        //时间
        if (item.stationType == "1") {
            // For station type "1" no duration is shown; other types show getHour applied to
            // orderMinutes.
            time.text = "未知"
        } else {
            time.text = getHour(item.orderMinutes)
        }

    }

    /**
     * Counts down from second to 0 inclusive, one value per second, then shows the completion
     * text; for second = 3 it shows 3, 2, 1, 0 over four seconds, while a negative start goes
     * straight to completion.
     */
    private suspend fun doSecond(second: Long) {
        var i: Long = second

        while (i > -1) {
            date.text = transHourMinuteSecond(i)
            delay(1 * 1000)

            i--
        }
        date.text = "充电已完成"
    }

    private fun initView(view: View) {
        radarView = view.findViewById(R.id.radarView)
        radarPointView = view.findViewById(R.id.radarPointView)
        name = view.findViewById(R.id.name)
        number = view.findViewById(R.id.number)
        status = view.findViewById(R.id.status)
        time = view.findViewById(R.id.time)
        balance = view.findViewById(R.id.balance)
        date = view.findViewById(R.id.date)
    }

    private fun initClick() {

    }

    private fun finishRecharge(orderId: String) {
        launch {
            withContext(Dispatchers.IO) {
                val result = HttpRequest.orderService.orderFinish(orderId)
                result(result)
            }
        }
    }

    private fun startSearch() {
        radarView.startSearch()
        radarPointView.startSearch()
    }

    private fun stopSearch() {
        radarView.stopSearch()
        radarPointView.stopSearch()
    }

    /**
     * The radar animations start in onViewCreated but are stopped only here, when the fragment
     * itself is destroyed, not when its view is.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopSearch()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
    }
}
