/*
 * Shows a paged list of recharge gifts filtered by one of three status tabs, and claims a gift
 * when its row is tapped. onViewCreate binds the views, sets up the list and pull-to-refresh,
 * wires the tabs and then loads the first page. The fields type and page hold the current filter
 * and page number. Every refresh, load-more, tab click and successful claim reads them through
 * initData. Page 1 replaces the adapter's data and later pages append to it. initView must run
 * first, because initRecycler registers its listener on smart.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.RechargeGiftAdapter
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.divider.DividerDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RechargeGiftActivity:BaseActivity() {
    lateinit var smart: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var rechargeBack: ImageView
    lateinit var rechargeGetCan: TextView
    lateinit var rechargeGet: TextView
    lateinit var rechargeGetNo: TextView
    lateinit var adapter: RechargeGiftAdapter
    /**
     * Status sent with each request: 0, 1 or -1, one value per tab.
     */
    var type = 0
    var page = 1
    override fun layId(): Int {
        return R.layout.activity_recharge_gift
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initRecycler()
        initClick()
        initData()
    }

    private fun initData(){
        val map = mutableMapOf<String,Any>()
        map["page"] = page
        map["limit"] = 10
        map["status"] = type
        launch({
            val content = withContext(Dispatchers.IO) {
                result(HttpRequest.userService.timeList(map))
            }
            // Read from the map rather than the field, so a tab switch during the request cannot
            // label this page with the new status.
            adapter.type = map["status"] as Int
            // The map holds the page number from when the request started, so page 1 replaces the
            // list and page 2 or later appends to it.
            if (map["page"] == 1) {
                adapter.setNewInstance(content.list.toMutableList())
            } else {
                adapter.addData(content.list)
            }
            // A page shorter than the limit means there is nothing more to load
            if (content.list.size < 10) {
                smart.setEnableLoadMore(false)
            } else {
                smart.setEnableLoadMore(true)
            }
        }, failed = {
            // A refused page keeps the list, so the next pull asks for the same page again.
            if (page > 1) page--
        }, finallyBlock = {
            smart.finishRefresh()
            smart.finishLoadMore()
            adapter.setEmptyView(R.layout.empty_gift)
        })
    }

    private fun initClick(){
        rechargeBack.setOnClickListener { finish() }
        rechargeGetCan.setOnClickListener {
            rechargeGetCan.isSelected = true
            rechargeGet.isSelected = false
            rechargeGetNo.isSelected = false
            type = 0
            // Resetting to page 1 makes the new status replace the list instead of appending to
            // the old one.
            page = 1
            initData()
        }
        rechargeGet.setOnClickListener {
            rechargeGetCan.isSelected = false
            rechargeGet.isSelected = true
            rechargeGetNo.isSelected = false
            type = 1
            page = 1
            initData()
        }
        rechargeGetNo.setOnClickListener {
            rechargeGetCan.isSelected = false
            rechargeGet.isSelected = false
            rechargeGetNo.isSelected = true
            type = -1
            page = 1
            initData()
        }
    }

    private fun initRecycler(){
        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = RechargeGiftAdapter(R.layout.rv_item_recharge_gift)
        recycler.adapter = adapter
        recycler.addItemDecoration(DividerDecoration(10f,true))
        smart.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before the request, for example from 2 to 3, and the failed block in
                // initData moves it back to 2.
                page++
                initData()
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = this.adapter.data[position]
            getGift(item.id)
        }
    }

    private fun initView(){
        smart = findViewById(R.id.smart)
        rechargeBack = findViewById(R.id.recharge_back)
        rechargeGetCan = findViewById(R.id.rechargeGetCan)
        rechargeGet = findViewById(R.id.rechargeGet)
        rechargeGetNo = findViewById(R.id.rechargeGetNo)
        // Starts on the first tab, which matches the default type of 0.
        rechargeGetCan.isSelected = true
        rechargeGet.isSelected = false
        rechargeGetNo.isSelected = false
    }

    /**
     * On success a toast is shown and the list is requested again from page 1 with the same status.
     */
    private fun getGift(id:String){
        launch({
            withContext(Dispatchers.IO) {
                result(HttpRequest.userService.timeGain(id))
            }
            showToast("领取成功")
            page = 1
            initData()
        })
    }

}
