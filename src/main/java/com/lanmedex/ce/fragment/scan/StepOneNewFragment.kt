/*
 * Shows one charging station's name, code and status label above a five-column grid of its piles,
 * and lets the user pick a free pile before moving on. onViewCreated binds the views, builds the
 * grid and wires the clicks. The host activity then calls initStation with a station code, which
 * loads the station over the network and fills the labels and the grid. A pile tap stores its
 * index in clickPosition, and the next button reads that index to build the string it passes to
 * the host's nextPay.
 */
package com.lanmedex.ce.fragment.scan

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ScanNewStationActivity
import com.lanmedex.ce.adapter.ScanNewStationAdapter
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.EquipmentMapItem
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import androidx.lifecycle.withStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StepOneNewFragment : BaseFragment() {


    lateinit var name: TextView
    lateinit var number: TextView
    lateinit var next: TextView
    lateinit var status: TextView
    /**
     * Index of the chosen grid cell, or -1 while no cell with status "0" has been picked.
     */
    var clickPosition = -1
    lateinit var recycler: RecyclerView

    lateinit var stationAdapter: ScanNewStationAdapter
    /**
     * Set only by newInstance and used as the leading part of the string handed to nextPay.
     */
    var content = ""

    companion object {
        @JvmStatic
        fun newInstance(content: String): StepOneNewFragment {
            val fragment = StepOneNewFragment()
            fragment.content = content
            return fragment
        }
    }

    override fun layId() = R.layout.fragment_step_new_one

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRecycler()
        initClick()
    }

    private fun initView(view: View) {
        name = view.findViewById(R.id.name)
        status = view.findViewById(R.id.status)
        number = view.findViewById(R.id.number)
        next = view.findViewById(R.id.next)
        recycler = view.findViewById(R.id.recycler)
    }

    private fun initRecycler() {
        recycler.layoutManager = GridLayoutManager(activity, 5)
        stationAdapter = ScanNewStationAdapter(R.layout.rv_item_scan_new_station)
        recycler.adapter = stationAdapter
        recycler.addItemDecoration(GridSpacingItemDecoration(5, ConvertUtils.dp2px(8f), false))

        // A tap on a cell whose status is anything other than "0" returns early, so the earlier
        // choice and the button background stay as they were.
        stationAdapter.setOnItemClickListener { _, _, position ->
            val item = stationAdapter.data.get(position)
            //可用
            if (item.status != "0") {
                return@setOnItemClickListener
            }
            next.setBackgroundResource(R.drawable.login_green_circle)
            stationAdapter.setPosition(position)
            clickPosition = position
        }
    }

    private fun initClick() {
        next.setOnClickListener {
            // With no choice made, the toast shows and nothing is sent to the activity.
            if (clickPosition == -1) {
                showToast("暂无可用设备")
                return@setOnClickListener
            }

            // Turns the zero-based index into a one-based number, so cell 0 becomes 1, then "01",
            // giving content + "W01".
            val position = clickPosition + 1
            // The cast below throws unless the host activity is a ScanNewStationActivity.
            val number = getNumber(position)
            (activity as ScanNewStationActivity).nextPay(
                content + "W" + number,
                name.text.toString()
            )

        }
    }

    /**
     * Pads single digits with a leading zero, so 7 gives "07" and 12 gives "12"; callers pass
     * values of 1 or more.
     */
    private fun getNumber(position: Int): String {
        if (position < 10) {
            return "0" + position
        }
        return position.toString()
    }


    fun initStation(code: String) {
        // Fetches on the IO dispatcher, then updates views back in launch's context once the page's
        // views exist (the host calls this before they do).
        launch {
            // Suspends until the lifecycle reaches STARTED, so the lateinit views set in initView
            // are assigned before they are touched.
            withStarted { }
            val stations = withContext(Dispatchers.IO) {
                result(HttpRequest.rechargeService.station(code))
            }

            name.text = stations.name
            number.text = stations.code
            //待建，禁用，断电，离线，在线，异常
            when {
                // A null or unlisted status falls through to the last branch.
                stations.status == "0" -> {
                    status.text = "待建"
                }
                stations.status == "-1" -> {
                    status.text = "禁用"
                }
                stations.status == "-2" -> {
                    status.text = "断电"
                }
                stations.status == "1" -> {
                    //在线
                    if (stations.offCount!! > 0) {
                        status.text = "离线"
                    } else {
                        status.text = "在线"
                    }
                }
                else -> {
                    status.text = "异常"
                }
            }

            val list: MutableList<EquipmentMapItem> = ArrayList()
            // Only the first equipment entry's usablePile is read; each key becomes one grid cell.
            // A station without equipment (an empty list) shows no cells.
            if (stations.equipmentList?.firstOrNull()?.usablePile != null) {
                val hashMap = stations.equipmentList!![0].usablePile
                for (key in hashMap.keys) {
                    // Each value is turned into text with toString, so a null value becomes the
                    // text "null".
                    list.add(EquipmentMapItem(key, hashMap[key].toString()))
                }
            }
            // Replaces the whole grid, so an empty list clears any cells from an earlier load.
            stationAdapter.setNewInstance(list)
        }
    }

}
