/*
 * Shows a paged list of the user's points records, filtered by three tabs, with the total score
 * passed in by the caller shown at the top. The `type` and `page` fields are shared state. Tab
 * clicks, pull-to-refresh and load-more each change them and then call `initData`. `initData`
 * builds the query from them and either replaces or extends the adapter's list. Views must be
 * bound before listeners or data are set up.
 */
package com.lanmedex.ce.activity.user

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.SignRecordAdapter
import com.lanmedex.common_base.result
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScoreRecordActivity : BaseActivity() {

    override fun layId() = R.layout.activity_score_record

    lateinit var smart: SmartRefreshLayout
    lateinit var signBack: ImageView
    lateinit var signRule: TextView
    lateinit var signScore: TextView
    lateinit var signOld: TextView
    lateinit var signAll: TextView
    lateinit var signDay: TextView
    lateinit var signOther: TextView
    lateinit var signRecycler: RecyclerView

    lateinit var adapter: SignRecordAdapter

    /**
     * Tab filter: -1 shows all records, 0 sends signInFlag=true, 1 sends signInFlag=false.
     */
    var type = -1
    /**
     * One-based page index; it is reset to 1 whenever the list must be rebuilt from scratch.
     */
    var page = 1

    private var score = "0积分"
    /**
     * The call order matters: initView binds the views that initClick and initRecycler use, and
     * initRecycler creates the adapter before initData fills it.
     */
    override fun onViewCreate(savedInstanceState: Bundle?) {
        score = intent.getStringExtra("score").toString()

        initView()

        initClick()

        initRecycler()

        initData()
    }

    private fun initRecycler() {
        signRecycler.layoutManager = LinearLayoutManager(this)
        adapter = SignRecordAdapter(R.layout.rv_item_sign_record)
        signRecycler.adapter = adapter
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                initData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and the failure branch in initData
                // steps it back.
                page++
                initData()
            }
        })
    }

    private fun initClick() {
        signBack.setOnClickListener {

            finish()
        }

        signRule.setOnClickListener {

            startLogin(true, ScoreRuleActivity::class.java)

        }

        // Resetting page to 1 makes the success branch replace the list rather than append to it.
        // For example, switching from page 3 of one tab starts the new tab at its first page.
        signAll.setOnClickListener {
            type = -1
            page = 1
            signAll.setTextColor(Color.parseColor("#40C057"))
            signAll.paint.isFakeBoldText = true
            signDay.setTextColor(Color.parseColor("#4F4F4F"))
            signDay.paint.isFakeBoldText = false
            signOther.setTextColor(Color.parseColor("#4F4F4F"))
            signOther.paint.isFakeBoldText = false
            initData()

        }

        signDay.setOnClickListener {
            type = 0
            page = 1
            signDay.setTextColor(Color.parseColor("#40C057"))
            signDay.paint.isFakeBoldText = true
            signAll.setTextColor(Color.parseColor("#4F4F4F"))
            signAll.paint.isFakeBoldText = false
            signOther.setTextColor(Color.parseColor("#4F4F4F"))
            signOther.paint.isFakeBoldText = false
            initData()
        }

        signOther.setOnClickListener {
            type = 1
            page = 1
            signOther.setTextColor(Color.parseColor("#40C057"))
            signOther.paint.isFakeBoldText = true

            signDay.setTextColor(Color.parseColor("#4F4F4F"))
            signDay.paint.isFakeBoldText = false
            signAll.setTextColor(Color.parseColor("#4F4F4F"))
            signAll.paint.isFakeBoldText = false
            initData()
        }
    }

    private fun initView() {
        smart = findViewById(R.id.smart)
        signBack = findViewById(R.id.sign_back)
        signRule = findViewById(R.id.sign_rule)
        signScore = findViewById(R.id.sign_score)
        signOld = findViewById(R.id.sign_old)
        signAll = findViewById(R.id.sign_all)
        signDay = findViewById(R.id.sign_day)
        signOther = findViewById(R.id.sign_other)
        signRecycler = findViewById(R.id.signRecycler)

        signScore.text = score
        // The initial highlight matches the default type of -1, the all-records tab.
        signAll.setTextColor(Color.parseColor("#40C057"))
        signAll.paint.isFakeBoldText = true
        signDay.setTextColor(Color.parseColor("#4F4F4F"))
        signDay.paint.isFakeBoldText = false
        signOther.setTextColor(Color.parseColor("#4F4F4F"))
        signOther.paint.isFakeBoldText = false
    }

    private fun initData() {
        val map = mutableMapOf<String, Any>()
        map["page"] = page
        map["limit"] = 10
        map["sidx"] = "id"
        map["order"] = "DESC"
        // With type -1 no signInFlag key is sent, so the query carries no sign-in filter.
        if (type == 0) {
            map["signInFlag"] = true
        } else if (type == 1) {
            map["signInFlag"] = false
        }
        // finally stops both the refresh and load-more indicators, whichever gesture started this
        // request.
        launch(success = {
            val content = withContext(Dispatchers.IO) {
                result(HttpRequest.userService.integralDetails(map))
            }
            if (page == 1) {
                adapter.setNewInstance(content.list.toMutableList())
            } else {
                adapter.addData(content.list)
            }
            if (content.list.size < 10) {

                smart.setEnableLoadMore(false)
            } else {
                smart.setEnableLoadMore(true)
            }

        }, failed = {
            // A refused page keeps the list, so the next pull asks for the same page again.
            if (page > 1) page--
        }, finally = {
            smart.finishRefresh()
            smart.finishLoadMore()
        })
    }
}
