/*
 * Runs a three-page scan flow in a ViewPager2: StepOneFragment with the "content" extra, then
 * StepTwoFragment, then StepTrdFragment. Swiping is disabled, so only nextPile, nextPay,
 * preStation and prePile move between pages. isDirectFromUnderground records that page 2 was
 * reached through nextPay with isDirect true, so back from page 2 can skip page 1. The title back
 * action and the hardware back key follow the same page rules except on page 0, where the title
 * finishes the activity and the key uses default handling.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.fragment.ScanFragmentAdapter
import com.lanmedex.ce.fragment.scan.StepOneFragment
import com.lanmedex.ce.fragment.scan.StepTrdFragment
import com.lanmedex.ce.fragment.scan.StepTwoFragment
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_view.bar.SuperTitleLayout

class ScanStationActivity : BaseActivity() {
    lateinit var viewPager2: ViewPager2
    lateinit var scanFragmentAdapter: ScanFragmentAdapter
    lateinit var stepOneFragment: StepOneFragment
    lateinit var stepTwoFragment: StepTwoFragment
    lateinit var stepTrdFragment: StepTrdFragment
    var content: String = ""
    lateinit var title: SuperTitleLayout
    /**
     * Set only by nextPay and cleared when back leaves page 2 for page 0; while false, back from
     * page 2 lands on page 1.
     */
    var isDirectFromUnderground = false

    override fun onViewCreate(savedInstanceState: Bundle?) {
        content = intent.getStringExtra("content").toString()
        initView()
        initFragment()
    }

    private fun initView() {
        title = findViewById(R.id.title)
        viewPager2 = findViewById(R.id.viewPager)
        title.addBack {
            back()
        }
    }


    override fun layId(): Int {
        return R.layout.activity_scan_station
    }

    private fun initFragment() {
        stepOneFragment = StepOneFragment.newInstance(content)
        stepTwoFragment = StepTwoFragment.newInstance()
        stepTrdFragment = StepTrdFragment.newInstance()
        scanFragmentAdapter = ScanFragmentAdapter(this)
        scanFragmentAdapter.addFragment(stepOneFragment)
        scanFragmentAdapter.addFragment(stepTwoFragment)
        scanFragmentAdapter.addFragment(stepTrdFragment)
        viewPager2.adapter = scanFragmentAdapter
        // Keeps one page on each side of the current one built, so while page 1 is shown all three
        // fragments stay alive.
        viewPager2.offscreenPageLimit = 1
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewPager2.isUserInputEnabled = false
            }
        })
        viewPager2.isUserInputEnabled = false
        stepOneFragment.initStation(content)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            when (viewPager2.currentItem) {
                1 -> {
                    preStation()
                    return true
                }
                2 -> {
                    // Example: nextPay(code, name, status, true) opens page 2, and back then jumps
                    // to page 0 and clears the flag. After a plain nextPay call, back from page 2
                    // goes to page 1.
                    if (isDirectFromUnderground) {
                        viewPager2.currentItem = 0
                        isDirectFromUnderground = false
                    } else {
                        prePile()
                    }
                    return true
                }
                else -> {
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Mirrors the page rules in onKeyDown, so a change to one back path has to be made in the
     * other as well.
     */
    private fun back() {
        val currentItem = viewPager2.currentItem
        when (currentItem) {
            1 -> {
                preStation()
            }
            2 -> {
                if (isDirectFromUnderground) {
                    viewPager2.currentItem = 0
                    isDirectFromUnderground = false
                } else {
                    prePile()
                }
            }
            else -> {
                finish()
            }
        }
    }


    /**
     * The content parameter shadows the content field, and only the parameter is forwarded.
     * sortType and undergroundCount default to 1 and 0 and reach StepTwoFragment unchanged.
     */
    fun nextPile(
        position: Int,
        content: String,
        name: String,
        sortType: Int = 1,
        undergroundCount: Int = 0
    ) {
        viewPager2.currentItem = 1
        stepTwoFragment.initPilePosition(position, content, name, sortType, undergroundCount)
    }

    fun preStation() {
        viewPager2.currentItem = 0
    }

    private fun prePile() {
        viewPager2.currentItem = 1
    }

    /**
     * The flag is stored before the page switch so both back handlers know how page 2 was reached.
     * Leaving out isDirect stores false, which overwrites any earlier true.
     */
    fun nextPay(code: String, name: String, status: String, isDirect: Boolean = false) {
        isDirectFromUnderground = isDirect
        viewPager2.currentItem = 2
        stepTrdFragment.initPile(code, name, status)
    }

}
