/*
 * Shows one step of a scanning flow, where the user picks the left or right pile at a position and
 * sees its status. initPilePosition stores the position, prefix and numbering mode, builds the
 * pile code as prefix + "W" + a two-digit number, and calls initPile, which fetches the pile over
 * HTTP and fills the status and number labels. The side toggles rebuild the code and fetch again,
 * but are ignored while isNet is set. Next hands the rebuilt code, name text and status text to
 * ScanStationActivity; pre asks it to step back.
 */
package com.lanmedex.ce.fragment.scan

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ScanStationActivity
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.pay.ScanBike
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StepTwoFragment : BaseFragment() {
    lateinit var name: TextView
    lateinit var number: TextView
    lateinit var status: TextView
    lateinit var step1: TextView
    lateinit var step2: TextView
    lateinit var step3: TextView
    lateinit var stepTv1: TextView
    lateinit var stepTv2: TextView
    lateinit var stepTv3: TextView
    lateinit var stepLine1: View
    lateinit var stepLine2: View
    lateinit var next: TextView
    lateinit var pre: TextView
    lateinit var left: TextView
    lateinit var right: TextView
    lateinit var pile: ImageView
    var position = 0
    var undergroundCount = 0
    /**
     * Set when initPile starts and cleared in the finally block passed to launch; the side toggles
     * check it so a new fetch cannot start over a running one.
     */
    var isNet = false
    /**
     * Code prefix set by initPilePosition; until then the code is just "W" plus the number.
     */
    var content = ""
    /**
     * Only 2 makes getNumber shift by undergroundCount; any other value uses plain numbering.
     */
    var sortType = 1

    override fun layId(): Int {
        return R.layout.fragment_step_two
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initClick()
    }

    private fun initClick() {
        left.setOnClickListener {
            if (isNet) {
                return@setOnClickListener
            }
            left.isSelected = true
            right.isSelected = false
            pile.setImageResource(R.drawable.scan_left)
            // Selection is updated first because getNumber reads left.isSelected, so the number
            // follows the side just tapped.
            val number = getNumber(position, left.isSelected)
            this.number.text = "$content" + "W" + number
            initPile("$content" + "W" + number)
        }
        right.setOnClickListener {
            if (isNet) {
                return@setOnClickListener
            }
            left.isSelected = false
            right.isSelected = true
            pile.setImageResource(R.drawable.scan_right)
            val number = getNumber(position, left.isSelected)
            this.number.text = "$content" + "W" + number
            initPile("$content" + "W" + number)
        }
        pre.setOnClickListener { (activity as ScanStationActivity).preStation() }
        next.setOnClickListener {
            // The code is rebuilt from stored state instead of read from the number label, which
            // initPile may have replaced with the server's code.
            val number = getNumber(position, left.isSelected)
            (activity as ScanStationActivity).nextPay("$content" + "W" + number, name.text.toString(), status.text.toString())
        }
    }

    /**
     * 获取充电桩编号
     */
    private fun getNumber(position: Int, isLeft: Boolean): String {
        // Each position has two piles, left first. Example: position 2 with sortType 1 gives 5;
        // sortType 2 with undergroundCount 3 gives 2*2+1+3 = 8.
        var current: Int = if (sortType == 2) {
            (position * 2 + (1 + undergroundCount))
        } else {
            (position * 2 + 1)
        }
        // The right pile takes the next number: position 2, sortType 1 gives 6.
        if (!isLeft) {
            current += 1
        }
        // Pads only below 10: 5 becomes "05", 12 stays "12".
        return if (current < 10) "0$current" else "$current"
    }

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
        next = view.findViewById(R.id.next)
        pre = view.findViewById(R.id.pre)
        left = view.findViewById(R.id.left)
        right = view.findViewById(R.id.right)
        pile = view.findViewById(R.id.pile)
        // Steps one and two and the line between them are marked selected; step three is left as
        // the layout sets it. Left is the default side.
        step1.isSelected = true
        stepTv1.isSelected = true
        stepLine1.isSelected = true
        step2.isSelected = true
        stepTv2.isSelected = true
        left.isSelected = true
        right.isSelected = false
        pile.setImageResource(R.drawable.scan_left)
    }

    /**
     * Must run after onViewCreated, since it reads left and writes labels that initView assigns;
     * reading an unset lateinit property throws.
     */
    fun initPilePosition(position: Int, content: String, nameString: String, sortType: Int = 1, undergroundCount: Int = 0) {
        this.position = position
        this.content = content
        this.sortType = sortType
        this.undergroundCount = undergroundCount
        val number = getNumber(position, left.isSelected)
        this.number.text = "$content" + "W" + number
        name.text = nameString
        initPile("$content" + "W" + number)
    }

    private fun initPile(code: String) {
        isNet = true
        launch({
            val bike: ScanBike = withContext(Dispatchers.IO) { result(HttpRequest.payService.paySetting(code)) }
            // Only for station status "1" is the pile itself checked: a positive offCount shows
            // the offline label, otherwise realTimeStatus "0" or "1" picks the label and any other
            // value shows the error label, as do unknown station codes.
            when (bike.pile.station.status) {
                "0" -> {
                    status.text = "待建"
                }
                "-1" -> {
                    status.text = "禁用"
                }
                "-2" -> {
                    status.text = "断电"
                }
                "1" -> {
                    if (bike.pile.station.offCount!! > 0) {
                        status.text = "离线"
                    } else {
                        when (bike.pile.realTimeStatus!!) {
                            "0" -> {
                                status.text = "空闲可用"
                            }
                            "1" -> {
                                status.text = "使用中"
                            }
                            else -> {
                                status.text = "异常"
                            }
                        }
                    }
                }
                else -> {
                    status.text = "异常"
                }
            }
            // Replaces the locally built code with the code the server returned.
            number.text = bike.pile.code
        }, finally = {
            isNet = false
        }
        )
    }

    companion object {
        @JvmStatic
        fun newInstance() = StepTwoFragment()
    }
}
