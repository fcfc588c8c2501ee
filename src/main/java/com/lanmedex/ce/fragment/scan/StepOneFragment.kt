/*
 * Shows the first step of a charging flow: a station header and two five-column grids, one of
 * underground piles and one of vertical cells that each stand for two piles. The host activity
 * calls initStation with a station code. It fetches the station on the IO dispatcher and fills the
 * header, then builds index lists from the counts, orders the two grids by sortType and preselects
 * the first cell of the upper group. A tap on either grid sets the shared selectedType and
 * clickPosition and clears the other grid's marker. The next button reads that state and hands off
 * to ScanStationActivity, through nextPay for an underground pile or nextPile for a vertical cell.
 */
package com.lanmedex.ce.fragment.scan

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ScanStationActivity
import com.lanmedex.ce.adapter.ScanStationAdapter
import com.lanmedex.ce.adapter.ScanStationPileAdapter
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.bar.SuperBoldTextView
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import androidx.lifecycle.withStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 站点选择界面
 */
class StepOneFragment : BaseFragment() {

    // 视图组件
    lateinit var name: TextView
    lateinit var status: TextView
    lateinit var number: TextView
    lateinit var step1: TextView
    lateinit var step2: TextView
    lateinit var step3: TextView

    lateinit var stepLine1: View
    lateinit var stepLine2: View
    lateinit var stepTv1: TextView
    lateinit var stepTv2: TextView
    lateinit var stepTv3: TextView

    lateinit var next: TextView
    lateinit var sb_tv_pileNum: SuperBoldTextView
    lateinit var recycler_pile_select: RecyclerView
    lateinit var sb_tv_stationNum: SuperBoldTextView
    lateinit var recycler_stationNum_select: RecyclerView

    // 适配器
    lateinit var stationAdapter: ScanStationAdapter
    lateinit var stationAdapterPile: ScanStationPileAdapter

    // 业务数据
    var content: String = ""
    /**
     * Raw pile counts from the station response. verticalCount counts piles, not cells, so
     * numbering that follows the vertical group starts after all of its piles.
     */
    private var undergroundCount = 0
    private var verticalCount = 0
    /**
     * Holds "underground" or "vertical" once a cell is chosen. While it is still empty, the next
     * button only shows a toast.
     */
    private var selectedType = ""
    /**
     * Set from the station response. 2 puts the underground grid first and any other value puts
     * the vertical grid first; it also changes how calculatePileCode numbers piles.
     */
    private var sortType = 1

    override fun layId() = R.layout.fragment_step_one

    companion object {
        @JvmStatic
        fun newInstance(content: String) = StepOneFragment().apply {
            // content becomes the prefix of the code sent to nextPay and is passed unchanged to
            // nextPile.
            this.content = content
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: initRecycler and initClick use the lateinit views it assigns,
        // and reading one earlier throws UninitializedPropertyAccessException.
        initView(view)
        initRecycler()
        initClick()
    }

    /**
     * 初始化视图组件
     */
    private fun initView(view: View) {
        // 站点信息
        name = view.findViewById(R.id.name)
        status = view.findViewById(R.id.status)
        number = view.findViewById(R.id.number)

        // 步骤指示器
        step1 = view.findViewById(R.id.step1)
        step2 = view.findViewById(R.id.step2)
        step3 = view.findViewById(R.id.step3)
        stepLine1 = view.findViewById(R.id.step_line_1)
        stepLine2 = view.findViewById(R.id.step_line_2)
        stepTv1 = view.findViewById(R.id.stepTv1)
        stepTv2 = view.findViewById(R.id.stepTv2)
        stepTv3 = view.findViewById(R.id.stepTv3)

        // 操作按钮
        next = view.findViewById(R.id.next)

        // 选择框
        sb_tv_pileNum = view.findViewById(R.id.sb_tv_pileNum)
        recycler_pile_select = view.findViewById(R.id.recycler_pile_select)
        sb_tv_stationNum = view.findViewById(R.id.sb_tv_stationNum)
        recycler_stationNum_select = view.findViewById(R.id.recycler_stationNum_select)

        // 初始选中状态
        step1.isSelected = true
        stepTv1.isSelected = true
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        // 桩体适配器
        recycler_pile_select.layoutManager = GridLayoutManager(activity, 5)
        stationAdapterPile = ScanStationPileAdapter(R.layout.rv_item_scan_station_pile)
        recycler_pile_select.adapter = stationAdapterPile
        // Uses five columns to match the layout manager and 8dp, converted to pixels, as spacing;
        // the vertical grid below uses the same values.
        recycler_pile_select.addItemDecoration(
            GridSpacingItemDecoration(5, ConvertUtils.dp2px(8f), false)
        )
        // Clears the vertical grid's marker before marking this cell, so only one cell across both
        // grids is marked. From here on, clickPosition indexes the underground list.
        stationAdapterPile.setOnItemClickListener { _, _, position ->
            selectedType = "underground"
            clearOtherSelection("underground")
            stationAdapterPile.setPosition(position)
            clickPosition = position
        }

        // 立式适配器
        recycler_stationNum_select.layoutManager = GridLayoutManager(activity, 5)
        stationAdapter = ScanStationAdapter(R.layout.rv_item_scan_station)
        recycler_stationNum_select.adapter = stationAdapter
        recycler_stationNum_select.addItemDecoration(
            GridSpacingItemDecoration(5, ConvertUtils.dp2px(8f), false)
        )
        // Mirrors the underground listener; here clickPosition indexes vertical cells, and each
        // cell stands for two piles.
        stationAdapter.setOnItemClickListener { _, _, position ->
            selectedType = "vertical"
            clearOtherSelection("vertical")
            stationAdapter.setPosition(position)
            clickPosition = position
        }
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        // Acts on whatever selectedType and clickPosition were left by a tap or by
        // setDefaultSelection. The cast throws ClassCastException if the host is not a
        // ScanStationActivity.
        next.setOnClickListener {
            when (selectedType) {
                "underground" -> {
                    // Example: sortType 1, verticalCount 4 and the third underground cell
                    // (clickPosition 2) give 4 + 2 + 1 = 7, padded to "07". With content "AB" the
                    // final code is "ABW07".
                    val pileCode = calculatePileCode(clickPosition, "underground")
                    val finalCode = "$content" + "W" + pileCode
                    (activity as ScanStationActivity).nextPay(
                        finalCode,
                        name.text.toString(),
                        status.text.toString(),
                        true
                    )
                }
                "vertical" -> {
                    (activity as ScanStationActivity).nextPile(
                        clickPosition,
                        content,
                        name.text.toString(),
                        sortType,
                        undergroundCount
                    )
                }
                else -> {
                    // Reached when nothing is chosen, for example when the station's upper group
                    // was empty so setDefaultSelection set no default.
                    Toast.makeText(context, "请选择充电桩", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // 辅助属性
    var clickPosition = 0

    /**
     * 初始化站点数据
     */
    fun initStation(code: String) {
        launch({
            withStarted { } // the host calls this before the page's views exist
            try {
                // The service call runs off the main thread. Any exception thrown there, or in the
                // view updates below, goes to the catch block.
                val response = withContext(Dispatchers.IO) {
                    result(HttpRequest.rechargeService.station(code))
                }

                // 更新站点信息
                name.text = response.name ?: "未知站点"
                // Falls back to the requested code. For the status: "1" shows offline when
                // offCount is above zero and online otherwise. "0", "-1" and "-2" show pending
                // build, disabled and power cut, and any other value, null included, shows
                // abnormal.
                number.text = response.code ?: code

                // 更新状态
                status.text = when (response.status) {
                    "0" -> "待建"
                    "1" -> when {
                        (response.offCount ?: 0) > 0 -> "离线"
                        else -> "在线"
                    }
                    "-1" -> "禁用"
                    "-2" -> "断电"
                    else -> "异常"
                }

                // 获取设备数量
                val underCount = response.undergroundCount ?: 0
                // A missing count becomes zero, and a missing sortType becomes 1, the
                // vertical-first order.
                val verticalCountValue = response.verticalCount ?: 0
                val sortTypeValue = response.sortType ?: 1

                // 保存原始数据
                undergroundCount = underCount
                // Read later by calculatePileCode and setDefaultSelection; undergroundCount is
                // also passed to nextPile.
                verticalCount = verticalCountValue
                sortType = sortTypeValue

                // 创建数据列表
                val undergroundData = (0 until underCount).toMutableList()
                // One entry per vertical cell. Integer division pairs the piles, so 5 vertical
                // piles give cells 0 and 1 and the fifth pile gets no cell.
                val verticalData = (0 until verticalCountValue / 2).toMutableList()

                // 根据sortType调整显示顺序
                setupRecyclerViewsBySort(undergroundData, verticalData, sortType)

                // 设置默认选中项
                setDefaultSelection()

            } catch (e: Exception) {
                // On any failure the header shows a load error with the requested code, and both
                // grids are emptied.
                name.text = "站点信息加载失败"
                number.text = code
                status.text = "网络异常"

                // 清空适配器数据
                stationAdapter.setNewInstance(ArrayList())
                stationAdapterPile.setNewInstance(ArrayList())

                // 记录错误日志
                Log.e("StepOneFragment", "加载站点信息失败: $code", e)
            }
        })
    }

    /**
     * 根据sortType动态设置RecyclerView的位置（使用父容器引用）
     * sortType = 1: 桩体充电在上，桩体号在下
     * sortType = 2: 桩体号在上，桩体充电在下
     */
    private fun setupRecyclerViewsBySort(undergroundData: MutableList<Int>, verticalData: MutableList<Int>, sortType: Int) {
        // 获取父容器 (LinearLayout)
        val parentLayout = sb_tv_stationNum.parent as? LinearLayout ?: run {
            // 如果无法获取父容器，使用备用方案：直接设置数据
            setupDataDirectly(undergroundData, verticalData)
            // Without a LinearLayout parent the order can't change, so only data and visibility
            // are set and sortType has no effect on layout.
            return
        }

        // 保存原始布局参数
        val stationNumTvParams = sb_tv_stationNum.layoutParams
        // Captured before the views leave the parent and put back on each view that is re-added.
        val stationNumRvParams = recycler_stationNum_select.layoutParams
        val pileNumTvParams = sb_tv_pileNum.layoutParams
        val pileNumRvParams = recycler_pile_select.layoutParams

        // 从父容器中移除，再按顺序添加
        parentLayout.removeView(sb_tv_stationNum)
        // Inserts start at index 1, so the parent's first remaining child stays above both groups.
        // That needs at least one other child in the parent for index 1 to be valid.
        parentLayout.removeView(recycler_stationNum_select)
        parentLayout.removeView(sb_tv_pileNum)
        parentLayout.removeView(recycler_pile_select)

        // A group with no entries is hidden and not re-added, so it stays detached until a later
        // call finds entries for it.
        when (sortType) {
            2 -> {
                // sortType = 2: 上方放桩体号，下方放桩体充电
                var currentIndex = 1  // 第一个标题的位置

                // 添加桩体号标题和桩体号列表（顶部）
                if (undergroundData.isNotEmpty()) {
                    sb_tv_pileNum.text = "请选择桩体号"
                    sb_tv_pileNum.visibility = View.VISIBLE
                    sb_tv_pileNum.layoutParams = pileNumTvParams
                    // The title goes to index 1 and its grid to 2. The next group follows at 3, or
                    // at 1 if this group was empty.
                    parentLayout.addView(sb_tv_pileNum, currentIndex)
                    currentIndex++

                    recycler_pile_select.visibility = View.VISIBLE
                    recycler_pile_select.layoutParams = pileNumRvParams
                    // 更新数据
                    stationAdapterPile.setNewInstance(undergroundData)
                    parentLayout.addView(recycler_pile_select, currentIndex)
                    currentIndex++
                } else {
                    sb_tv_pileNum.visibility = View.GONE
                    recycler_pile_select.visibility = View.GONE
                }

                // 添加桩体充电标题和桩体列表（底部）
                if (verticalData.isNotEmpty()) {
                    sb_tv_stationNum.text = "桩体充电"
                    sb_tv_stationNum.visibility = View.VISIBLE
                    sb_tv_stationNum.layoutParams = stationNumTvParams
                    parentLayout.addView(sb_tv_stationNum, currentIndex)
                    currentIndex++

                    recycler_stationNum_select.visibility = View.VISIBLE
                    recycler_stationNum_select.layoutParams = stationNumRvParams
                    // 更新数据
                    stationAdapter.setNewInstance(verticalData)
                    parentLayout.addView(recycler_stationNum_select, currentIndex)
                } else {
                    sb_tv_stationNum.visibility = View.GONE
                    recycler_stationNum_select.visibility = View.GONE
                }
            }
            else -> {
                // sortType = 1 或默认：上方放桩体充电，下方放桩体号（默认布局）
                var currentIndex = 1

                // 添加桩体充电标题和桩体列表（顶部）
                if (verticalData.isNotEmpty()) {
                    // Same steps as the sortType 2 branch with the groups swapped; every sortType
                    // other than 2 lands here.
                    sb_tv_stationNum.text = "桩体充电"
                    sb_tv_stationNum.visibility = View.VISIBLE
                    sb_tv_stationNum.layoutParams = stationNumTvParams
                    parentLayout.addView(sb_tv_stationNum, currentIndex)
                    currentIndex++

                    recycler_stationNum_select.visibility = View.VISIBLE
                    recycler_stationNum_select.layoutParams = stationNumRvParams
                    // 更新数据
                    stationAdapter.setNewInstance(verticalData)
                    parentLayout.addView(recycler_stationNum_select, currentIndex)
                    currentIndex++
                } else {
                    sb_tv_stationNum.visibility = View.GONE
                    recycler_stationNum_select.visibility = View.GONE
                }

                // 添加桩体号标题和桩体号列表（底部）
                if (undergroundData.isNotEmpty()) {
                    sb_tv_pileNum.text = "请选择桩体号"
                    sb_tv_pileNum.visibility = View.VISIBLE
                    sb_tv_pileNum.layoutParams = pileNumTvParams
                    parentLayout.addView(sb_tv_pileNum, currentIndex)
                    currentIndex++

                    recycler_pile_select.visibility = View.VISIBLE
                    recycler_pile_select.layoutParams = pileNumRvParams
                    // 更新数据
                    stationAdapterPile.setNewInstance(undergroundData)
                    parentLayout.addView(recycler_pile_select, currentIndex)
                } else {
                    sb_tv_pileNum.visibility = View.GONE
                    recycler_pile_select.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 备用方案：直接设置数据和可见性
     */
    private fun setupDataDirectly(undergroundData: MutableList<Int>, verticalData: MutableList<Int>) {
        // Views keep their places in the layout; only visibility, titles and adapter data change,
        // and an empty list hides its group as in the reordering path.
        if (undergroundData.isNotEmpty()) {
            recycler_pile_select.visibility = View.VISIBLE
            sb_tv_pileNum.visibility = View.VISIBLE
            sb_tv_pileNum.text = "请选择桩体号"
            stationAdapterPile.setNewInstance(undergroundData)
        } else {
            recycler_pile_select.visibility = View.GONE
            sb_tv_pileNum.visibility = View.GONE
        }

        if (verticalData.isNotEmpty()) {
            recycler_stationNum_select.visibility = View.VISIBLE
            sb_tv_stationNum.visibility = View.VISIBLE
            sb_tv_stationNum.text = "桩体充电"
            stationAdapter.setNewInstance(verticalData)
        } else {
            recycler_stationNum_select.visibility = View.GONE
            sb_tv_stationNum.visibility = View.GONE
        }
    }

    /**
     * 选中其他桩体时清除之前的选中状态
     */
    private fun clearOtherSelection(currentType: String) {
        // Resets only the other grid's marker to -1 and redraws that grid. Any other currentType
        // does nothing.
        when (currentType) {
            "vertical" -> {
                stationAdapterPile.setPosition(-1)
                stationAdapterPile.notifyDataSetChanged()
            }
            "underground" -> {
                stationAdapter.setPosition(-1)
                stationAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 计算充电桩编码（考虑sortType）
     */
    private fun calculatePileCode(clickPosition: Int, type: String): String {
        // Numbers start at 1. With sortType 2, underground cell i is i + 1 and vertical cell i is
        // undergroundCount + 2i + 1. Otherwise vertical cell i is 2i + 1, and underground cell i
        // is verticalCount + i + 1. For example, sortType 2, undergroundCount 3 and vertical cell
        // 1 give 3 + 2 + 1 = 6, returned as "06". A number of 10 or more is returned without
        // padding, so 12 stays "12".
        val pileNumber = when (sortType) {
            2 -> {
                // 地桩在上方，从1开始
                // 立式接着地桩，每个立式占两个编号
                when (type) {
                    "underground" -> clickPosition + 1
                    "vertical" -> undergroundCount + clickPosition * 2 + 1
                    else -> 1
                }
            }
            else -> {
                // 默认sortType=1，立式在上方，每个立式占两个编号
                // 地桩接着立式
                when (type) {
                    "vertical" -> clickPosition * 2 + 1
                    "underground" -> verticalCount + clickPosition + 1
                    else -> 1
                }
            }
        }

        // 格式化为两位数字符串
        return if (pileNumber < 10) "0$pileNumber" else "$pileNumber"
    }

    /**
     * 设置默认选中项
     */
    private fun setDefaultSelection() {
        // 默认选中上方的第一个（如果有）
        when (sortType) {
            // Only the upper group gets a default, and the lower grid's marker is cleared even
            // when the upper group is empty. In that case selectedType and clickPosition keep
            // their earlier values.
            2 -> {
                // 如果sortType=2，地桩在上方，默认选中第一个地桩
                if (undergroundCount > 0) {
                    stationAdapterPile.setPosition(0)
                    selectedType = "underground"
                    clickPosition = 0
                }
                stationAdapter.setPosition(-1)
            }
            else -> {
                // 默认sortType=1，立式在上方，默认选中第一个立式
                // Each vertical cell holds two piles, so one pile alone makes no cell.
                if (verticalCount / 2 > 0) {
                    // Example: verticalCount 3 gives 3 / 2 = 1 cell, so cell 0 is preselected.
                    stationAdapter.setPosition(0)
                    selectedType = "vertical"
                    clickPosition = 0
                }
                stationAdapterPile.setPosition(-1)
            }
        }
    }
}
