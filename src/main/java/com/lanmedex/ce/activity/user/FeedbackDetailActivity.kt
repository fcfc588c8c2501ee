/*
 * Displays one submitted feedback record taken from the launching intent: its creation time, its
 * proposal text, attached images in a grid and an optional reply block. onViewCreate must store
 * feedbackBean before initView runs, because every view is filled from that field. Any section
 * with no data is hidden.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.FeedbackImgAdapter
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.bean.user.FeedbackBean

class FeedbackDetailActivity : BaseActivity() {
    /**
     * Nullable only until onViewCreate assigns it. initView reads it through safe calls.
     */
    var feedbackBean: FeedbackBean? = null
    lateinit var feedbackImgAdapter: FeedbackImgAdapter

    override fun layId(): Int {
        return R.layout.activity_feedback_detail
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // This has to come before initView, which reads feedbackBean to fill each view.
        feedbackBean = intent.getSerializableExtra("data") as FeedbackBean
        initView()
    }

    lateinit var date: TextView
    lateinit var content: TextView
    lateinit var recycler: RecyclerView
    lateinit var replyLayout: RelativeLayout
    lateinit var replyName: TextView
    lateinit var replyDate: TextView
    lateinit var replyContent: TextView
    private fun initView() {
        date = findViewById(R.id.date)
        content = findViewById(R.id.content)
        recycler = findViewById(R.id.recycler)
        replyLayout = findViewById(R.id.replyLayout)
        replyName = findViewById(R.id.replyName)
        replyDate = findViewById(R.id.replyDate)
        replyContent = findViewById(R.id.replyContent)
        date.text = feedbackBean?.createTime
        content.text = feedbackBean?.proposal
        // Four columns, so six images lay out as one row of four and a second row of two.
        recycler.layoutManager = GridLayoutManager(this, 4)
        feedbackImgAdapter = FeedbackImgAdapter(R.layout.rv_item_img)
        recycler.adapter = feedbackImgAdapter
        // toMutableList gives the adapter its own list. A missing image list passes null instead.
        feedbackImgAdapter.setNewInstance(feedbackBean?.imgResourceList?.toMutableList())
        // A null or empty list sets the grid to GONE, so it takes no space in the layout.
        recycler.visibility = if (feedbackBean?.imgResourceList.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        //设置回复信息
        if (feedbackBean?.reply?.toString().isNullOrEmpty()) {
            // reply?.toString() is null only when reply is null, so a reply whose text is empty
            // also hides the block.
            replyLayout.visibility = View.GONE
        } else {
            replyLayout.visibility = View.VISIBLE
            replyName.text = "户小啦"
            // Kotlin's toString on a null replyTime returns the text "null".
            replyDate.text = feedbackBean?.replyTime.toString()
            replyContent.text = feedbackBean?.reply.toString()
        }
    }
}
