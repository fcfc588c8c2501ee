/*
 * Shows the user's recharge records as a paged list grouped under month headers, with a sticky
 * month title and a year-month picker that filters by month. initRecycler wires the views,
 * adapter, refresh/load-more listeners and sticky callback, so it must run before initSkeleton
 * loads the first page. Each load builds request parameters from page, limit and selectTime, then
 * fetches on the IO dispatcher. doOrderList turns the records into header and content rows, and
 * the adapter replaces or appends them. The map of seen months, page and selectTime are shared
 * state that must be cleared before a fresh first page, or month headers would be skipped.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.RecordAdapter
import com.lanmedex.ce.adapter.entity.RecordEntity
import com.lanmedex.ce.kt.getStartEndTime
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.RechargeStatus
import com.lanmedex.common_view.sticky.StickyHeadContainer
import com.lanmedex.common_view.sticky.StickyItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnergyRecordActivity : BaseActivity() {
    // 标记
    var map = mutableMapOf<Long, String>()
    /**
     * Lets doOrderList set the sticky title only from the first header of page 1 after a reset.
     */
    var isTitle = false
    var page = 1
    var limit = 10
    /**
     * Empty means no month filter, so createTime is left out of the request.
     */
    var selectTime = ""
    var selectDate = Date()
    lateinit var smart:SmartRefreshLayout
    lateinit var recycler:RecyclerView
    lateinit var container:StickyHeadContainer
    lateinit var itemTitle:TextView
    lateinit var recordAdapter: RecordAdapter

    override fun layId(): Int {
        return R.layout.activity_energy_record
    }

    /**
     * The order matters: the lateinit views are assigned in initRecycler and used by the first
     * load.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        initRecycler()
        initSkeleton()
    }

    private fun initSkeleton()
    {
        // The lambda passed here calls initOrderList again; the plain call below does the initial
        // load.
        initStateLayout(smart){
            initOrderList()
        }
        initOrderList()
    }

    // 初始化recycler
    private fun initRecycler(){
        smart = findViewById(R.id.smartRefresh)
        recycler = findViewById(R.id.recycler)
        container = findViewById(R.id.container)
        itemTitle = container.findViewById(R.id.item_date)
        recycler.layoutManager = GridLayoutManager(this,1)
        // Passes the header item type so the decoration can tell month header rows from record
        // rows.
        recycler.addItemDecoration(StickyItemDecoration(container, RecordEntity.Header))
        recordAdapter = RecordAdapter()
        recycler.adapter = recordAdapter
        recordAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Header rows are ignored; only content rows carry a rechargeStatus whose id is
                // sent as "orderId".
                if( recordAdapter.data[position].itemType == RecordEntity.Content) {
                    val rechargeStatus = recordAdapter.data[position].rechargeStatus
                    val intent = Intent(this@EnergyRecordActivity, ERecordDetailActivity::class.java)
                    intent.putExtra("orderId",rechargeStatus.id)
                    startActivity(intent)
                }

            }
        })
        // 刷新事件
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets page to 1 and clears the seen-month map so the replaced list starts with
                // fresh headers.
                resetDefault()
                initOrderList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, and the failed block lowers it again if
                // the request fails.
                page++
                initOrderList()
            }
        })
        // recycler滑动回调
        // 设置吸顶容器数据回调，这里的 pos 参数是吸顶在顶部的第一个Item的位置
        // RecyclerView 滚动时，StickyItemDecoration 会不断计算吸顶的第一个Item，回调给业务层来刷新吸顶View
        container.setDataCallback{ pos->
            if (recordAdapter.data.isNotEmpty()) {
                // doOrderList sets date only on header entities, so the title reads that field
                // from the entity at the pinned position.
                itemTitle.text = recordAdapter.data[pos].date
            }
        }
        itemTitle.setOnClickListener {
            showDate()
        }
    }

    private fun resetDefault()
    {
        isTitle = false
        selectTime = ""
        map.clear()
        page = 1
    }


    // 充电历史数据
    private fun initOrderList() {
        val params = mutableMapOf<String,Any>()
        params["page"] = page
        params["limit"] = limit
        params["order"] = "DESC"
        params["sidx"] = "id"
        // The value comes from getStartEndTime on the month chosen in the picker.
        if (selectTime.isNotEmpty()) params["createTime"] = selectTime
        launch(block = {
            val content = withContext(Dispatchers.IO){
                result(HttpRequest.orderService.orderList(params))
            }
            if (page == 1){
                // Page 1 replaces all rows; later pages are appended. In both cases, a batch
                // shorter than 10 (the literal, not limit) then turns load-more off.
                recordAdapter.setNewInstance(doOrderList(content.list))
            }else{
                recordAdapter.addData(doOrderList(content.list))
            }
            if (content.list.size < 10)
                smart.setEnableLoadMore(false)
            else
                smart.setEnableLoadMore(true)
            stateLayout?.showContent()

        }, failed = {
            // A refused page keeps the list, so the next pull asks for the same page again.
            if (page > 1) page--
        }, finallyBlock = {
            smart.finishRefresh()
            smart.finishLoadMore()
            recordAdapter.setEmptyView(R.layout.empty_order)
        })
    }

    // 对数据进行必要的操作
    private fun doOrderList(list: List<RechargeStatus>): MutableList<RecordEntity> {
        val resultList = mutableListOf<RecordEntity>()
        for (status in list){
            // The "yyyy-MM" pattern keeps only year and month, so every record from the same month
            // maps to the same key and only the first one emits a header.
            val timeStamp = TimeUtils.string2Millis(status.createTime,"yyyy-MM")
            if (map.containsKey(timeStamp))
            {
                val recordEntityContent = RecordEntity(RecordEntity.Content)
                recordEntityContent.rechargeStatus = status
                resultList.add(recordEntityContent)
            }else{
                // indexOf returns the first equal element, i.e. the record's position within this
                // batch.
                val index = list.indexOf(status)
                map[timeStamp] = index.toString()
                val recordEntityHeader = RecordEntity(RecordEntity.Header)
                // Formats the key back as a label such as year年month月 for the header row and the
                // sticky title.
                recordEntityHeader.date = TimeUtils.millis2String(timeStamp,"yyyy年MM月")
                resultList.add(recordEntityHeader)
                // On later pages the sticky title already exists, so new headers do not overwrite
                // it.
                if (page == 1) {
                    if (!isTitle) {
                        isTitle = true
                         itemTitle.text = recordEntityHeader.date
                    }
                }
                val recordEntityContent = RecordEntity(RecordEntity.Content)
                recordEntityContent.rechargeStatus = status
                resultList.add(recordEntityContent)
            }
        }
        return resultList
    }

    // 时间选择器
    private fun showDate() {
        //时间选择器
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            selectDate = date
            // Clears the seen months and returns to page 1 so the filtered result replaces the
            // list with its own headers; the title is set directly from the chosen date on the
            // next line.
            map.clear()
            page = 1
            itemTitle.text = SimpleDateFormat("yyyy年MM月").format(date)
            selectTime = date.getStartEndTime()
            initOrderList()
        }
            .setSubmitText("确定")//确定按钮文字
            .setCancelText("取消")//取消按钮文字
            .setType(booleanArrayOf(true, true, false, false, false, false))//只显示年月
            .isCenterLabel(false) //是否显示标签
            .setRangDate(null, Calendar.getInstance())          //起始终止年月日设定
            .isCyclic(false)
            .setCancelColor(Color.parseColor("#69DB7C"))
            .setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build()
        // Seeds the picker with the last chosen month, so it reopens where the user left it rather
        // than on today.
        val instance = Calendar.getInstance()
        instance.time = selectDate
        instance.set(Calendar.YEAR, instance[Calendar.YEAR])
        instance.set(Calendar.MONTH, instance[Calendar.MONTH])
        instance.set(Calendar.DAY_OF_MONTH, instance[Calendar.DAY_OF_MONTH])
        pvTime.setDate(instance)
        pvTime.show()

    }
}
