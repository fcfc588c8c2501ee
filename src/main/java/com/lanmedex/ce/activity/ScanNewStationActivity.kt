/*
 * Hosts a two-page flow in a ViewPager2. Page 0 is StepOneNewFragment, built from the "content"
 * extra, and page 1 is StepTrdNewFragment. Swiping is off, so pages change only through nextPay
 * (forward to 1) and preStation (back to 0). Both the title back action and the hardware back key
 * return from page 1 to page 0. On page 0 the title closes the activity, while the key falls
 * through to default handling.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.fragment.ScanNewFragmentAdapter
import com.lanmedex.ce.fragment.scan.StepOneNewFragment
import com.lanmedex.ce.fragment.scan.StepTrdNewFragment
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_view.bar.SuperTitleLayout

//新桩码扫码
class ScanNewStationActivity: BaseActivity() {
    lateinit var viewPager2: ViewPager2
    lateinit var scanFragmentAdapter: ScanNewFragmentAdapter
    lateinit var stepOneFragment: StepOneNewFragment
    lateinit var stepTrdFragment:StepTrdNewFragment
    var content: String = ""
    lateinit var title: SuperTitleLayout

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // getStringExtra gives null when the extra is absent, and toString then turns that into
        // the text "null", so content never holds null.
        content = intent.getStringExtra("content").toString()
        initView()
        initFragment()
    }

    private fun initView() {
        viewPager2 = findViewById(R.id.viewPager)
        title = findViewById(R.id.title)
        title.addBack {
            back()
        }
    }


    override fun layId(): Int {
        return R.layout.activity_scan_new_station
    }

    private fun initFragment(){
        stepOneFragment = StepOneNewFragment.newInstance(content)
        stepTrdFragment = StepTrdNewFragment.newInstance()
        scanFragmentAdapter = ScanNewFragmentAdapter(this)
        scanFragmentAdapter.addFragment(stepOneFragment)
        scanFragmentAdapter.addFragment(stepTrdFragment)
        viewPager2.adapter = scanFragmentAdapter
        viewPager2.offscreenPageLimit = 1
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swiping is disabled again after every page change, which keeps nextPay and
                // preStation as the only ways between the two pages.
                viewPager2.isUserInputEnabled = false
            }
        })
        viewPager2.isUserInputEnabled = false
        stepOneFragment.initStation(content)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Only page 1 consumes the key; page 0 falls through to super, so the key keeps its
            // default effect there.
            when (viewPager2.currentItem) {
                1 -> {
                    preStation()
                    return true
                }
                else -> {
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Shares the page rule with onKeyDown except on page 0, where it calls finish directly.
     */
    private fun back() {
        val currentItem = viewPager2.currentItem
        when (currentItem) {
            1 -> {
                preStation()
            }
            else -> {
                finish()
            }
        }
    }

    private fun preStation() {
        viewPager2.currentItem = 0
    }

    /**
     * Switches to page 1 first, then hands the pile code and name to stepTrdFragment, the fragment
     * on the page now shown.
     */
    fun nextPay(code:String,name:String) {
        viewPager2.currentItem = 1
        stepTrdFragment.initPile(code,name)
    }

}
