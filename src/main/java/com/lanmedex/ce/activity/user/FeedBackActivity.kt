/*
 * Shows a two-page feedback screen with the add form on page 0 and the list on page 1. Two text
 * tabs switch pages by setting the pager's current item and restyling themselves: the selected tab
 * is dark at 16sp, the other grey at 14sp. Swiping is off, so only the tabs and changeFragment
 * move pages. initView must run before initClick and initFragment, because both read the lateinit
 * views.
 */
package com.lanmedex.ce.activity.user

import android.graphics.Color
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import android.widget.TextView
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.fragment.FeedbackFragmentAdapter
import com.lanmedex.ce.fragment.feedback.FeedbackAddFragment
import com.lanmedex.ce.fragment.feedback.FeedbackListFragment
import com.lanmedex.common_base.base.BaseActivity

class FeedBackActivity : BaseActivity() {

    lateinit var addFragment : FeedbackAddFragment
    lateinit var listFragment : FeedbackListFragment
    lateinit var feedbackFragmentAdapter : FeedbackFragmentAdapter

    override fun layId() = R.layout.activity_feed_back

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
        initFragment()
    }

    private fun initClick(){
        add.setOnClickListener {
            add.setTextColor(Color.parseColor("#212529"))
            add.setTextSize(16f)
            list.setTextColor(Color.parseColor("#495057"))
            list.setTextSize(14f)
            viewPager2.currentItem = 0
        }
        list.setOnClickListener {
           changeFragment()
        }
    }

    /**
     * This selects the list page and refreshes it through initSkeleton, so listFragment must
     * already be set by initFragment.
     */
    fun changeFragment(){
        add.setTextColor(Color.parseColor("#495057"))
        add.setTextSize(14f)
        list.setTextColor(Color.parseColor("#212529"))
        list.setTextSize(16f)
        viewPager2.currentItem = 1
        listFragment.initSkeleton()
    }

    private fun initView(){
        add = findViewById(R.id.add)
        list = findViewById(R.id.list)
        viewPager2 = findViewById(R.id.viewPager)
    }

    private fun initFragment(){
        addFragment = FeedbackAddFragment.newInstance()
        listFragment = FeedbackListFragment.newInstance()
        feedbackFragmentAdapter = FeedbackFragmentAdapter(this)
        // The order of these calls sets the page indices that the tabs use: add is 0 and list is
        // 1.
        feedbackFragmentAdapter.addFragment(addFragment)
        feedbackFragmentAdapter.addFragment(listFragment)
        viewPager2.adapter = feedbackFragmentAdapter
        // With only two pages, a limit of 1 keeps both fragments created.
        viewPager2.offscreenPageLimit = 1
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Turns swiping off again after every page change.
                viewPager2.isUserInputEnabled = false
            }
        })
        viewPager2.isUserInputEnabled = false
    }

    lateinit var add : TextView
    lateinit var list : TextView
    lateinit var viewPager2 : ViewPager2
}
