/*
 * Fetches the logged readings for one order and draws them as a single filled line chart. The type
 * code "1" to "4" sets the y-axis unit suffix, the line color and the fill drawable. onViewCreated
 * runs the steps in a fixed order: find the chart, configure the chart and its axes, then start
 * the request. The request runs on the IO dispatcher, and its logMap goes to setData back in the
 * launching coroutine's context. setData parses each map key as an x value, then either refreshes
 * the chart's first dataset or builds a new one.
 */
package com.lanmedex.ce.fragment.view

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class ViewFragment : BaseFragment() {
    lateinit var chart: LineChart
    // Both live in the arguments, so a fragment the system recreates has them too.
    val type: String get() = requireArguments().getString("type")!!
    /**
     * requireArguments throws when no arguments were set, and the !! fails on a missing key at
     * first read, so a null id is never sent.
     */
    val orderId: String get() = requireArguments().getString("orderId")!!
    override fun layId(): Int {
        return R.layout.fragment_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because initLineChar dereferences the lateinit chart, and
        // initData comes last so setData styles an already configured chart.
        initView(view)
        initLineChar()
        initData()

    }

    /**
     * The blocking service call is wrapped in withContext(Dispatchers.IO), and the steps after it
     * continue in the coroutine's original context.
     */
    private fun initData() = launch {
        val rechargeView = withContext(Dispatchers.IO) {
            result(
                HttpRequest.orderService.orderView(
                    orderId,
                    type
                )
            )
        }
        // logMap holds x positions as string keys mapped to readings, and setData parses those
        // keys into x values.
        val data = rechargeView.logMap
        setData(data)
        // Animating after setData means the animation plays over the data just loaded.
        chart.animateX(1500)
        val legend = chart.legend
        legend.isEnabled = false
    }

    lateinit var xAxis: XAxis
    lateinit var yAxis: YAxis
    private fun initView(view: View) {
        chart = view.findViewById(R.id.lineChart)
    }

    private fun initLineChar() {

        // white background, no description text
        chart.setBackgroundColor(Color.WHITE)
        chart.description.isEnabled = false

        // disable touch gestures
        chart.setTouchEnabled(false)

        // disable scaling and dragging
        chart.setDrawGridBackground(false)
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true)
        chart.setVisibleXRangeMinimum(5f)
        chart.setVisibleXRangeMaximum(8f)
        chart.setNoDataText("暂无数据")
        chart.setMinOffset(5f)
        chart.extraBottomOffset = 4f
        xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.textSize = 8f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.isEnabled = true
        yAxis = chart.axisLeft
        yAxis.setDrawZeroLine(true)
        yAxis.axisLineWidth = 0f
        yAxis.textSize = 8f
        yAxis.setDrawAxisLine(false)
        chart.axisRight.isEnabled = false
        chart.axisRight.setDrawGridLines(false)
        // horizontal grid lines
        yAxis.enableGridDashedLine(10f, 10f, 0f)
        // Labels are rounded to one decimal and then get the unit for the current type appended,
        // for example 23.456 with type "2" becomes "23.5℃".
        yAxis.valueFormatter =
            object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    // Any type other than "1" to "4" leaves the label without a unit.
                    var tag = "";
                    when (type) {
                        "1" ->
                            tag = "%"
                        "2" ->
                            tag = "℃"
                        "3" ->
                            tag = "V"
                        "4" ->
                            tag = "A"

                    }
                    // Locale.ROOT keeps the decimal point as '.', so toFloat can parse the text
                    // back; a comma locale would produce "23,5", which toFloat cannot parse.
                    return super.getAxisLabel(String.format(Locale.ROOT, "%.1f",value).toFloat(), axis)+tag
                }
            }
    }

    private fun setData(content: Map<String, Float>) {
        val values = ArrayList<Entry>()

        // An empty map returns before the chart is touched, so the chart keeps its no-data text or
        // its earlier data.
        if (content.isEmpty()) return
        // Points are added in the map's iteration order, and a key that is not numeric makes
        // toFloat throw NumberFormatException.
        for (entry in content.entries) {
            values.add(
                Entry(
                    entry.key.toFloat(),
                    entry.value,
                    resources.getDrawable(R.drawable.user_score)
                )
            )
        }
        val set1: LineDataSet
        // On reuse only the values of dataset 0 are replaced, and the color and fill from when it
        // was created stay. The notify calls run from dataset to data to chart, so each level
        // recomputes from the level below.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            // reuse the existing dataset
            set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "")

            set1.setDrawIcons(false);

            // For a type outside "1" to "4" the dataset keeps the library's default color.
            when(type){
                "1"->
                set1.color =Color.parseColor("#40C057");
                "2"->
                    set1.color =Color.parseColor("#FF6B6B");
                "3"->
                    set1.color =Color.parseColor("#717FFE");
                "4"->
                    set1.color =Color.parseColor("#F2C94C");

            }

            set1.setCircleColor(Color.BLACK);
            set1.lineWidth = 1f;
            set1.circleRadius = 1f;
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawCircles(false);

            //可选圆滑
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.cubicIntensity = 0.5f


            set1.valueTextSize = 9f

            // set color of filled area
            set1.setDrawFilled(true);

            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // drawables only supported on api level 18 and above
                var drawable:Int =R.drawable.fade_electric
                when(type){
                    "1"->
                        drawable = R.drawable.fade_electric
                    "2"->
                        drawable = R.drawable.fade_temp
                    "3"->
                        drawable = R.drawable.fade_voltage
                    "4"->
                        drawable = R.drawable.fade_ampere
                }

                set1.fillDrawable = ContextCompat.getDrawable(requireActivity(), drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            var dataSets = mutableListOf<ILineDataSet>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart.data = data;
        }
    }


    /**
     * type and orderId go in the arguments, where the view setup and the request read them.
     */
    companion object {
        @JvmStatic
        fun newInstance(type: String,orderId:String): ViewFragment {
            // Use this instead of the constructor, because type and orderId are read from the
            // arguments and throw when they are absent.
            val fragment = ViewFragment()
            fragment.arguments = Bundle().apply {
                putString("type", type)
                putString("orderId", orderId)
            }
            return fragment
        }
    }
}
