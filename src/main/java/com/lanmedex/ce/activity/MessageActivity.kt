/*
 * Shows a paged list of messages for one message class, picked by the intent's "type" extra.
 * onViewCreate reads the type, wires the views and the pull listener, then initSkeleton registers
 * a retry and fetches the first page. initMessage sends the page, limit, sort and class to
 * messageList on the IO dispatcher, then replaces or extends the adapter's rows. The shared page
 * counter is reset by pull-down, advanced by pull-up, and stepped back when a later page fails.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.MessageAdapter
import com.lanmedex.ce.adapter.entity.MessageEntity
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.bar.SuperTitleLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageActivity : BaseActivity() {

    lateinit var title: SuperTitleLayout
    lateinit var smart: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var messageAdapter: MessageAdapter
    /**
     * One-based page number, changed by the listener before each request so initMessage always
     * reads the page it should fetch.
     */
    var page: Int = 1
    var limit: Int = 10
    var type: Int = 1

    override fun layId(): Int {
        return R.layout.activity_message
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // A missing extra gives class 1, titled as system messages; a value other than 0, 1 or 2
        // leaves the title unset but is still sent as messageClass.
        type = intent.getIntExtra("type", 1)
        initView()
        initSkeleton()
    }

    private fun initView() {
        title = findViewById(R.id.title)
        smart = findViewById(R.id.smartRefresh)
        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        messageAdapter = MessageAdapter()
        recycler.adapter = messageAdapter
        when (type) {
            0 -> {
                title.setTitle("普通消息")
            }
            1 -> {
                title.setTitle("系统消息")
            }
            2 -> {
                title.setTitle("活动通知")
            }
        }
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                initMessage()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                initMessage()
            }
        })
    }

    private fun initSkeleton() {
        // The state layout's retry reuses the current page, so a retry after a failed first load
        // fetches page 1 again.
        initStateLayout(smart) { initMessage() }
        initMessage()
    }

    private fun initMessage() {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["page"] = page
        map["limit"] = limit
        map["sidx"] = "id"
        map["order"] = "DESC"
        map["messageClass"] = type
        launch(
            block = {
                val content = withContext(Dispatchers.IO) { result(HttpRequest.messageService.messageList(map)) }
                stateLayout?.showContent()
                val list: ArrayList<MessageEntity> = ArrayList()
                // Each message is shown as a date header followed by its content row
                content.list.forEach { message ->
                    val entityTitle = MessageEntity(MessageEntity.Header)
                    entityTitle.date = message.sendTime
                    list.add(entityTitle)
                    val entityContent = MessageEntity(MessageEntity.Content)
                    entityContent.message = message
                    list.add(entityContent)
                }
                if (page == 1) {
                    // Page 1 replaces every row, so a pull-down drops all pages loaded before it;
                    // later pages are appended.
                    messageAdapter.setNewInstance(list)
                } else {
                    messageAdapter.addData(list)
                }
                if (content.list.size < 10) {
                    // Fewer than 10 messages means the last page: 7 returned turns load-more off,
                    // while exactly 10 keeps it on until a later call returns fewer.
                    smart.setEnableLoadMore(false)
                } else {
                    smart.setEnableLoadMore(true)
                }
            },
            // A refused page keeps the list, so the next pull asks for the same page again.
            failed = { if (page > 1) page-- },
            complete = {
                smart.finishRefresh()
                smart.finishLoadMore()
                messageAdapter.setEmptyView(R.layout.empty_message)
            }
        )
    }
}
