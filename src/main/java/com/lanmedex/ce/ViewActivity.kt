/*
 * Shows four ViewFragment pages in a ViewPager2 for one order, with a row of dot indicators and a
 * title that track the current page. onViewCreate reads the orderId extra, builds the adapter with
 * four fragments keyed "1" to "4", and creates one dot per page. On each page change, the
 * registered callback calls changeIndicator and changeEnergy. The indicator views live as children
 * of container, and changeIndicator reads them from there rather than from the indicators list.
 */
package com.lanmedex.ce

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.adapter.fragment.ViewFragmentAdapter
import com.lanmedex.ce.fragment.view.ViewFragment
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_view.bar.SuperTitleLayout

class ViewActivity : BaseActivity() {

    lateinit var viewPager2: ViewPager2

    lateinit var statusFragmentAdapter: ViewFragmentAdapter

    lateinit var container: LinearLayout

    lateinit var title:SuperTitleLayout

    var orderId: String = ""

    /**
     * Filled by addIndicator and emptied by initIndicator; changeIndicator does not read it.
     */
    var indicators: MutableList<ImageView> = mutableListOf()

    override fun layId(): Int {
        return R.layout.activity_view
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // With no extra, getStringExtra gives null and toString turns it into the text "null",
        // which is then passed to every page.
        orderId = intent.getStringExtra("orderId").toString()

        title = findViewById(R.id.title)
        container = findViewById(R.id.container)
        viewPager2 = findViewById(R.id.viewPager)

        title.title.setTextSize(12F)

        statusFragmentAdapter = ViewFragmentAdapter(this)
        // A limit of 4 is at least the page count, so all four fragments stay created once loaded.
        viewPager2.offscreenPageLimit = 4
        viewPager2.adapter = statusFragmentAdapter
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                changeIndicator(position)
                changeEnergy(position)
            }
        })

        // Keys "1" to "4" line up with positions 0 to 3, which changeEnergy and changeIndicator
        // use.
        statusFragmentAdapter.addFragment(ViewFragment.newInstance("1",orderId))
        statusFragmentAdapter.addFragment(ViewFragment.newInstance("2",orderId))
        statusFragmentAdapter.addFragment(ViewFragment.newInstance("3",orderId))
        statusFragmentAdapter.addFragment(ViewFragment.newInstance("4",orderId))

        // The count must match the four fragments added above so each page has one dot.
        initIndicator(4)

    }

    /**
     * Positions 0 to 3 each set a title naming a measurement over time in minutes; any other
     * position falls back to a default title.
     */
    fun changeEnergy(position: Int){
        when(position){
            0 -> {
                title.setTitle("电量/时间min")
            }
            1 -> {
                title.setTitle("温度/时间min")
            }
            2 -> {
                title.setTitle("电压/时间min")
            }
            3 -> {
                title.setTitle("电流/时间min")
            }
            else -> {
                title.setTitle("详情")
            }
        }
    }

    private fun initIndicator(result: Int) {
        // A count of 0 or 1 returns before clearing, so no dots are created and any existing ones
        // remain.
        if (result <= 1) return
        indicators.clear()
        container.removeAllViews()
        for (i in 0 until result) {
            addIndicator(i)
        }
    }

    /**
     * Each dot is a selector drawable 6dp tall with wrap width and 3dp side margins, so its
     * isSelected state chooses the image.
     */
    private fun addIndicator(indexOf: Int) {

        val imageView = ImageView(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConvertUtils.dp2px(6f)
        )
        layoutParams.leftMargin = ConvertUtils.dp2px(3f)
        layoutParams.rightMargin = ConvertUtils.dp2px(3f)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(R.drawable.selector_indicator)
        imageView.isSelected = indexOf == 0
        indicators.add(imageView)
        container.addView(imageView)
    }

    /**
     * The selected child gets 20x6dp and every other child gets 6x6dp, all with 3dp margins. For
     * example, position 2 of 4 widens child 2 only, and a position past the last child leaves
     * every dot small and unselected.
     */
    private fun changeIndicator(position: Int) {
        for (i in 0 until container.childCount) {
            if (i == position) {
                container.getChildAt(i).isSelected = true
                var indicator = container.getChildAt(i)
                var layoutParam = LinearLayout.LayoutParams(
                    ConvertUtils.dp2px(20f),
                    ConvertUtils.dp2px(6f)
                );
                layoutParam.leftMargin = ConvertUtils.dp2px(3f)
                layoutParam.rightMargin = ConvertUtils.dp2px(3f)
                indicator.layoutParams = layoutParam

            } else {
                container.getChildAt(i).isSelected = false
                var indicator = container.getChildAt(i)
                var layoutParam = LinearLayout.LayoutParams(
                    ConvertUtils.dp2px(6f),
                    ConvertUtils.dp2px(6f)
                );
                layoutParam.leftMargin = ConvertUtils.dp2px(3f)
                layoutParam.rightMargin = ConvertUtils.dp2px(3f)
                indicator.layoutParams = layoutParam
            }
        }
    }


}
