/*
 * Shows a paged list of account bills grouped under month headers, with a popup to filter by bill
 * type and a picker to filter by month. onViewCreate binds views, sets up the list and refresh
 * listener, and then loads page 1. Each query path adjusts the shared fields (page, billType,
 * selectTime, map, isTitle) and calls initBill. initBill sends them to billList off the main
 * thread and turns the reply into header and entry rows with doBill. The month map survives later
 * pages, so a month that continues onto the next page gets no second header.
 */
package com.lanmedex.ce.activity.user

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.AccountAdapter
import com.lanmedex.ce.adapter.entity.AccountEntity
import com.lanmedex.ce.kt.getStartEndTime
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.Content
import com.lanmedex.common_data.bean.pay.Account
import com.lanmedex.common_view.bar.SuperTitleLayout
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

class UserAccountActivity : BaseActivity() {
    /**
     * Keys are month-start millis taken from each bill's createTime, and a present key means that
     * month's header is already in the list. Values are never read here.
     */
    var map = mutableMapOf<Long, String>()
    var page = 1
    var limit = 10
    /**
     * Set once the pinned label has been filled from the first header of page 1.
     */
    var isTitle = false
    /**
     * Empty means no month filter; otherwise it holds getStartEndTime of the picked month and is
     * sent as createTime.
     */
    var selectTime = ""
    var selectDate = Date()
    /**
     * "" and "all" both send no billType parameter.
     */
    var billType = ""
    lateinit var accountAdapter: AccountAdapter
    lateinit var smart: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var title: SuperTitleLayout
    lateinit var itemTitle: TextView
    lateinit var container: StickyHeadContainer
    override fun layId() = R.layout.activity_user_account

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initRecycler()
        initSkeleton()
    }

    /**
     * initBill runs once straight away; the block given to initStateLayout calls it again with the
     * current page and filters.
     */
    private fun initSkeleton() {
        initStateLayout(smart){
            initBill()
        }
        initBill()
    }

    private fun initRecycler() {
        recycler.layoutManager = GridLayoutManager(this, 1)
        accountAdapter = AccountAdapter()
        recycler.adapter = accountAdapter
        // Rows of type Header are pinned into container while scrolling.
        val decoration = StickyItemDecoration(container, AccountEntity.Header)
        recycler.addItemDecoration(decoration)
        val listener = object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh clears the month filter and headers but keeps the chosen bill
                // type.
                resetDefault()
                initBill()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; the failed branch in initBill steps it
                // back.
                page++
                initBill()
            }
        }
        smart.setOnRefreshLoadMoreListener(listener)
    }

    private fun initView() {
        title = findViewById(R.id.title)
        smart = findViewById(R.id.smartRefresh)
        recycler = findViewById(R.id.recycler)
        container = findViewById(R.id.container)
        itemTitle = container.findViewById(R.id.item_date)
        title.addImageRightClick {
            showPop()
        }
        // The callback passes an adapter position, and that row's date is copied into the pinned
        // label.
        container.setDataCallback {
            if (!accountAdapter.data.isNullOrEmpty())
                itemTitle.text = accountAdapter.data[it].date
        }

        itemTitle.setOnClickListener {
            showDate()
        }
    }

    private fun showPop() {
        val inflate = View.inflate(this, R.layout.pop_account, null)
        val pop = PopupWindow(this)
        pop.contentView = inflate
        pop.elevation = 3f
        pop.width = ConvertUtils.dp2px(128f)
        pop.setBackgroundDrawable(ColorDrawable())
        pop.isOutsideTouchable = true
        // The negative offsets move the popup 10dp left and 12dp up from the title's bottom edge,
        // aligned to the right.
        pop.showAsDropDown(title, -ConvertUtils.dp2px(10f), -ConvertUtils.dp2px(12f), Gravity.RIGHT)
        val all: TextView = inflate.findViewById(R.id.pop_all)
        val recharge: TextView = inflate.findViewById(R.id.pop_recharge)
        val doBill: TextView = inflate.findViewById(R.id.pop_do)
        val gift: TextView = inflate.findViewById(R.id.pop_gift)
        all.setOnClickListener {
            billType = "all"
            // resetDefault also drops any picked month, so a new type always lists every month.
            resetDefault()
            pop.dismiss()
            initBill()
        }
        recharge.setOnClickListener {
            billType = "recharge"
            resetDefault()
            pop.dismiss()
            initBill()
        }
        doBill.setOnClickListener {
            billType = "do"
            resetDefault()
            pop.dismiss()
            initBill()
        }
        gift.setOnClickListener {
            billType = "gift"
            resetDefault()
            pop.dismiss()
            initBill()
        }
    }

    private fun resetDefault() {
        isTitle = false
        selectTime = ""
        map.clear()
        page = 1
    }

    private fun initBill() {
        val params = mutableMapOf<String, Any>()
        params["page"] = page
        params["limit"] = limit
        params["order"] = "DESC"
        params["sidx"] = "id"
        if (selectTime.isNotEmpty()) params["createTime"] = selectTime
        // The mapping is recharge to "1", do to "2,3,4" and gift to "5"; any other value leaves
        // the type unfiltered.
        when (billType) {
            "recharge" -> {
                params["billType"] = "1"
            }
            "do" -> {
                params["billType"] = "2,3,4"
            }
            "gift" -> {
                params["billType"] = "5"
            }
        }
        launch({
            val result: Content<Account> =
                withContext(Dispatchers.IO) { result(HttpRequest.payService.billList(params)) }
            // Page 1 replaces the rows and any later page appends them, so map must be cleared
            // before page 1 is fetched again.
            if (page == 1) accountAdapter.setNewInstance(doBill(result.list))
            else accountAdapter.addData(doBill(result.list))
            // A page shorter than limit means the last one was reached, so load-more turns off.
            smart.setEnableLoadMore(result.list.size >= limit)
            stateLayout?.showContent()
        }, failed = {
            // A refused page keeps the list, so the next pull asks for the same page again.
            if (page > 1) page--
        }) {
            // Runs once the request has finished, whether or not it succeeded
            smart.finishRefresh()
            smart.finishLoadMore()
            // The empty view is set after every request, successful or not.
            accountAdapter.setEmptyView(R.layout.empty_account)
        }
    }

    // Inserts a month header before the first entry of every month not seen yet
    private fun doBill(list: List<Account>): MutableList<AccountEntity> {
        val result = mutableListOf<AccountEntity>()
        list.forEach {
            // Only the year-month prefix is parsed, so every bill in one month maps to the same
            // key. Example: a page with two bills from month A and one from month B yields Header
            // A, A, A, Header B, B, which is five rows.
            val created = TimeUtils.string2Millis(it.createTime, "yyyy-MM")
            if (map.containsKey(created)) {
                val entity = AccountEntity(AccountEntity.Content)
                entity.account = it
                result.add(entity)
            } else {
                // indexOf returns the first equal element, so duplicate bills record the earlier
                // position.
                map[created] = list.indexOf(it).toString()
                val headerEntity = AccountEntity(AccountEntity.Header)
                headerEntity.date = TimeUtils.millis2String(created, "yyyy年MM月")
                result.add(headerEntity)
                // Only the first header of page 1 sets the label, and isTitle stops later headers
                // from overwriting it.
                if (page == 1 && !isTitle) {
                    isTitle = true
                    itemTitle.text = headerEntity.date
                }
                val bodyEntity = AccountEntity(AccountEntity.Content)
                bodyEntity.account = it
                result.add(bodyEntity)
            }
        }
        return result
    }

    private fun showDate(){
        // On confirm, the picked month replaces the filter and restarts at page 1 with fresh
        // headers. billType and isTitle are left as they are.
        val pvTime = TimePickerBuilder(this){ date: Date, v: View? ->
            selectDate = date
            map.clear()
            page = 1
            val format = SimpleDateFormat("yyyy年MM月")
            itemTitle.text = format.format(date)
            selectTime = date.getStartEndTime()
            initBill()
        }
            .setSubmitText("确定")
            .setCancelText("取消")
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .isCenterLabel(false)
            .setRangDate(null, Calendar.getInstance())
            .isCyclic(false)
            .setCancelColor(Color.parseColor("#69DB7C"))
            .setSubmitColor(Color.parseColor("#69DB7C"))
            .setLineSpacingMultiplier(2.5f)
            .build()
        val mCalendar = Calendar.getInstance()
        mCalendar.time = selectDate
        mCalendar.set(
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // The picker opens on the last picked date, which is the current time until one is chosen.
        pvTime.setDate(mCalendar)
        pvTime.show()
    }
}
