/*
 * Shows the user's charging orders as swipeable pages, with a row of dot indicators and an energy
 * panel for the selected page. statusInfo fetches the orders off the main thread. It then either
 * adds a StatusFragment for each new id or refreshes the page already shown for a known id, and
 * rebuilds the dots. Selecting a page restyles the dots and fills the energy panel from statusList
 * at that position. An empty response adds a StatusEmptyFragment and hides the finish button
 * instead.
 */
package com.lanmedex.ce.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.fragment.StatusFragmentAdapter
import com.lanmedex.ce.fragment.status.StatusEmptyFragment
import com.lanmedex.ce.fragment.status.StatusFragment
import com.lanmedex.ce.view.RadarRectView
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.RechargeStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RechargeStatusActivity : BaseActivity() {

    lateinit var container: LinearLayout
    lateinit var viewPager2: ViewPager2
    lateinit var statusFragmentAdapter: StatusFragmentAdapter
    var indicators = mutableListOf<ImageView>()
    lateinit var finish: TextView

    /**
     * One RechargeStatus per StatusFragment page, in page order; changeEnergy indexes it by the
     * ViewPager2 position.
     */
    var statusList = mutableListOf<RechargeStatus>()
    /**
     * Order ids in the same order as statusList, used to find the page of an id that is already
     * shown.
     */
    var statusIdsList = mutableListOf<String>()
    /**
     * Keys are the order ids seen so far, and only key presence is read; the value is the item's
     * index in the response that first added it.
     */
    var map = mutableMapOf<String, String>()
    lateinit var radarRectView: RadarRectView
    lateinit var infoLayout: RelativeLayout
    lateinit var energyPercent: TextView
    lateinit var energyTemp: TextView
    lateinit var energyVoltage: TextView
    lateinit var energyElectric: TextView

    override fun layId(): Int {
        return R.layout.activity_recharge_status
    }

    /**
     * initView must run first, because initSkeleton hands viewPager2 to the state layout and
     * statusInfo uses the adapter and the finish button.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initNewView()
        initSkeleton()
    }

    private fun initNewView() {
        radarRectView = findViewById(R.id.radarRectView)
        infoLayout = findViewById(R.id.infoLayout)
        energyPercent = findViewById(R.id.energyPercent)
        energyTemp = findViewById(R.id.energyTemp)
        energyVoltage = findViewById(R.id.energyVoltage)
        energyElectric = findViewById(R.id.energyElectric)
    }


    private fun initView() {
        finish = findViewById(R.id.finish)
        container = findViewById(R.id.container)
        viewPager2 = findViewById(R.id.viewPager)
        statusFragmentAdapter = StatusFragmentAdapter(this)
        // Keeps one page on each side of the current one alive.
        viewPager2.offscreenPageLimit = 1
        viewPager2.adapter = statusFragmentAdapter
        finish.setOnClickListener {
            finish()
        }
        // Each page change drives both the dot row and the energy panel, so the two stay tied to
        // the same position.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                changeIndicator(position)
                changeEnergy(position)
            }
        })
    }

    /**
     * Gives initStateLayout the pager and a lambda that reruns statusInfo, then calls statusInfo
     * once directly for the first load.
     */
    private fun initSkeleton() {
        initStateLayout(viewPager2) {
            statusInfo()
        }
        statusInfo()
    }

    /**
     * Safe to call repeatedly: known ids refresh their fragment through changeInfo, and only
     * unseen ids append a page.
     */
    fun statusInfo() {
        launch {
            // result(...) runs on the IO dispatcher, and its value comes back to the launch scope
            // for the view updates below.
            val list = withContext(Dispatchers.IO) {
                result(HttpRequest.orderService.orderEnergy())
            }

            if (list.isNullOrEmpty()) {
                // Adds an empty page and reassigns the adapter, leaving statusList untouched.
                statusFragmentAdapter.addFragment(StatusEmptyFragment.newInstance())
                viewPager2.adapter = statusFragmentAdapter
                finish.visibility = View.GONE
            } else {
                finish.visibility = View.VISIBLE
                list.forEach { item ->

                    if (map.containsKey(item.id)) {
                        // Already shown: refresh the existing page instead of adding a new one
                        val indexOf = statusIdsList.indexOf(item.id)
                        // statusIdsList and the adapter's fragments are appended together in the
                        // else branch, so the id's index is also its page index.
                        val fragment = statusFragmentAdapter.fragments[indexOf]
                        if (fragment is StatusFragment) {
                            fragment.changeInfo(item)
                        }
                    } else {
                        // Stores the item's position in this response, so the third item stores
                        // "2".
                        map[item.id] = list.indexOf(item).toString()
                        statusList.add(item)
                        statusIdsList.add(item.id)
                        statusFragmentAdapter.addFragment(StatusFragment.newInstance(item))
                    }
                }
                // Notifies once, after all pages of this response have been added.
                statusFragmentAdapter.notifyDataSetChanged()
                // The dot count follows the adapter's fragment count, and a single page draws no
                // dots.
                initIndicator(statusFragmentAdapter.fragments.size)
            }
            stateLayout?.showContent()
        }
    }

    /**
     * The panel is shown only for orderStatus "2" with a non-empty electricity value; every other
     * case hides both the info layout and the radar view.
     */
    fun changeEnergy(position: Int) {
        if (statusList.isNotEmpty()) {
            val rechargeStatus = statusList[position]
            when (rechargeStatus.orderStatus) {
                "2" -> {
                    if (rechargeStatus.electricity.isNullOrEmpty()) {
                        infoLayout.visibility = View.GONE
                        radarRectView.visibility = View.GONE
                    } else {
                        infoLayout.visibility = View.VISIBLE
                        radarRectView.visibility = View.VISIBLE
                        // An electricity of "85" is shown as "85%".
                        energyPercent.text = "${rechargeStatus.electricity}%"

                        if (rechargeStatus.temperature.isNullOrEmpty()) {
                            energyTemp.text = "暂无数据"
                        } else {
                            energyTemp.text = "${rechargeStatus.temperature}℃"

                        }

                        energyVoltage.text = "${rechargeStatus.voltage}V"
                        energyElectric.text = "${rechargeStatus.electricCurrent}A"

                        // Current colour rule: empty is green, above 3 is red, above 2.8 up to 3
                        // is yellow, and anything else is green. For example, "3.2" is red, "2.9"
                        // is yellow and "2.8" is green, because the lower bound is strict.
                        if (rechargeStatus.electricCurrent.isNullOrEmpty()) {
                            energyElectric.setTextColor(Color.parseColor("#69DB7C"))
                        } else {
                            val current = rechargeStatus.electricCurrent.toString().toFloat()
                            when {
                                current > 3f -> {
                                    energyElectric.setTextColor(Color.parseColor("#FF2D2D"))
                                }
                                current <= 3 && current > 2.8f -> energyElectric.setTextColor(Color.parseColor("#FFCB12"))
                                else -> energyElectric.setTextColor(Color.parseColor("#69DB7C"))
                            }
                        }
                    }
                }
                else -> {
                    infoLayout.visibility = View.GONE
                    radarRectView.visibility = View.GONE
                }
            }
        }

    }

    private fun initIndicator(size: Int) {
        // Returns without clearing the container, so dots drawn earlier stay in place.
        if (size <= 1) {
            return
        }
        // Clears both the list and the views, so a repeated call rebuilds the row instead of
        // appending to it.
        indicators.clear()
        container.removeAllViews()
        for (index in 0 until size) {
            addIndicator(index)
        }
    }

    private fun addIndicator(position: Int) {
        val imageView = ImageView(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConvertUtils.dp2px(6f)
        )
        layoutParams.leftMargin = ConvertUtils.dp2px(3f)
        layoutParams.rightMargin = ConvertUtils.dp2px(3f)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(R.drawable.selector_indicator)
        // The first dot starts selected at wrap-content width; it gets its 20dp selected width
        // only once changeIndicator runs.
        imageView.isSelected = position == 0
        indicators.add(imageView)

        container.addView(imageView)
    }

    /**
     * Walks the container's children. The child at position gets a 20×6dp size and the others get
     * 6×6dp, all with 3dp side margins. A position with no matching child leaves every dot
     * unselected.
     */
    private fun changeIndicator(position: Int) {
        val childCount = container.childCount
        for (i in 0 until childCount) {
            if (i == position) {
                container.getChildAt(i).isSelected = true
                container.getChildAt(i).let { imageView ->
                    val layoutParams = LinearLayout.LayoutParams(
                        ConvertUtils.dp2px(20f),
                        ConvertUtils.dp2px(6f)
                    )
                    layoutParams.leftMargin = ConvertUtils.dp2px(3f)
                    layoutParams.rightMargin = ConvertUtils.dp2px(3f)
                    imageView.layoutParams = layoutParams
                }

            } else {
                container.getChildAt(i).isSelected = false
                container.getChildAt(i).let { imageView ->
                    val layoutParams = LinearLayout.LayoutParams(
                        ConvertUtils.dp2px(6f),
                        ConvertUtils.dp2px(6f)
                    )
                    layoutParams.leftMargin = ConvertUtils.dp2px(3f)
                    layoutParams.rightMargin = ConvertUtils.dp2px(3f)
                    imageView.layoutParams = layoutParams
                }
            }
        }
    }


}
