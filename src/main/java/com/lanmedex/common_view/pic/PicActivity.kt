/*
 * A full-screen image pager. It reads a list of image strings ("list") and a start index
 * ("position") from the intent, shows them in a looping banner with a "current/total" counter, and
 * tracks the selected page. Leaving by tapping an image or pressing back returns the last page
 * index as "position" with RESULT_OK and finishes with the reverse activity transition.
 */
package com.lanmedex.common_view.pic

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.transColor
import com.lanmedex.common_view.R
import com.lanmedex.common_view.bar.SuperTextView
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnPageChangeListener

class PicActivity : BaseActivity() {
    lateinit var banner: Banner<String, PicBannerAdapter>
    lateinit var bannerAdapter: PicBannerAdapter
    lateinit var index: SuperTextView
    var pics: List<String> = ArrayList()
    var position: Int = 0
    override fun layId(): Int {
        return R.layout.banner_pic
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // The cast is unchecked. The extra must be a serializable list of strings, and a missing
        // extra makes the cast throw.
        pics = intent.getSerializableExtra("list") as MutableList<String>

        position = intent.getIntExtra("position", 0)
        initBanner()
    }

    private fun initBanner() {
        index = findViewById(R.id.index)
        banner = findViewById(R.id.banner)
        // Created empty; the images are supplied later by banner.setDatas(pics).
        bannerAdapter = PicBannerAdapter(null)

        banner.setAdapter(bannerAdapter)
        banner.addBannerLifecycleObserver(this)
        banner.indicator = RectangleIndicator(this)
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position1: Int) {
                // Writes text such as "3/5" with the "/5" part recolored. realCount is the number
                // of images, without the loop's extra pages.
                index.setSpecifiedTextsColor(
                    "${position1 + 1}/${bannerAdapter.realCount}",
                    "/${bannerAdapter.realCount}",
                    transColor(
                        R.color.skeleton_color
                    )
                )
                // Kept so that onKeyDown can report the last viewed page.
                position = position1
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        banner.setDatas(pics)
        index.setSpecifiedTextsColor(
            "${position + 1}/${pics.size}",
            "/${pics.size}",
            transColor(
                R.color.skeleton_color
            )
        )
        // The looping banner's item index is offset by one from the data position
        banner.setCurrentItem(position + 1, false)
        // A tap reports that item's position and closes the viewer, the same way back does.
        bannerAdapter.setOnBannerListener { data, position ->
            setResult(
                RESULT_OK,
                Intent().putExtra("position", position)
            )
            finishAfterTransition()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key so the result is set before finishing; any other key falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(
                RESULT_OK,
                Intent().putExtra("position", position)
            )
            finishAfterTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
