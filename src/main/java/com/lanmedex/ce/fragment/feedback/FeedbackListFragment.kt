/*
 * Shows feedback entries in a paged list that supports pull-to-refresh and load-more, and opens a
 * detail screen when a row is tapped. onViewCreated wires up the views and listeners. initSkeleton
 * sets up the state layout and starts the first load. initFeedback fetches one page on the IO
 * dispatcher and either replaces or appends the adapter data, depending on page. The page field is
 * shared state: refresh resets it to 1, and load-more derives it from the number of rows already
 * shown.
 */
package com.lanmedex.ce.fragment.feedback

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.user.FeedbackDetailActivity
import com.lanmedex.ce.adapter.FeedbackAdapter
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.Serializable

/**
 * @Description 反馈列表
 */
class FeedbackListFragment : BaseFragment() {

    lateinit var smart: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var feedbackAdapter: FeedbackAdapter
    var page = 1
    var limit = 10

    companion object {
        @JvmStatic
        fun newInstance() = FeedbackListFragment()
    }

    override fun layId(): Int = R.layout.fragment_feedback_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smart = view.findViewById(R.id.smartRefresh)
        recycler = view.findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(activity)
        feedbackAdapter = FeedbackAdapter(R.layout.rv_item_feedback)
        recycler.adapter = feedbackAdapter
        feedbackAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, FeedbackDetailActivity::class.java)
            // The whole tapped row goes under the "data" key, so its type must be Serializable or
            // this cast throws.
            intent.putExtra("data", feedbackAdapter.data[position] as Serializable)
            startActivity(intent)
        }

        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

                page = 1
                initFeedback()
            }

            // For example, with 25 rows shown and a limit of 10, this asks for page 25 / 10 + 1 =
            // 3.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The next page after the full pages shown, so a failed load is asked for again.
                page = feedbackAdapter.data.size / limit + 1
                initFeedback()
            }

        })
    }

    fun initSkeleton() {
        // The block given to initStateLayout reruns initFeedback with whatever page is current at
        // that moment.
        initStateLayout(smart) {
            initFeedback()
        }
        initFeedback()
    }


    private fun initFeedback() {
        val map = mutableMapOf<String, Any>()
        map["page"] = page
        map["limit"] = limit
        map["order"] = "DESC"
        map["sidx"] = "id"
        launch({
            val content = withContext(Dispatchers.IO) {
                HttpRequest.userService.opinionBackList(map).result()
            }
            // Page 1 replaces the list, so a refresh drops old rows, while any later page appends.
            if (page == 1) feedbackAdapter.setNewInstance(content.list.toMutableList())
            else feedbackAdapter.addData(content.list)
            // A page with fewer than 10 rows is taken as the last one and turns load-more off.
            if (content.list.size < 10) smart.setEnableLoadMore(false) else smart.setEnableLoadMore(
                true
            )
            stateLayout?.showContent()

        }, complete = {
            smart.finishRefresh()
            smart.finishLoadMore()
            feedbackAdapter.setEmptyView(R.layout.empty_feedback)
        })
    }
}
