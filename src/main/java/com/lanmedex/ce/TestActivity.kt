package com.lanmedex.ce

import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

/**
 * Shows one LineChart with 5 random points on a left axis fixed to -30 to 180.
 */
class TestActivity : AppCompatActivity() {
    lateinit var chart : LineChart
    var values = ArrayList<Entry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        
        chart = findViewById(R.id.lineChart);
        initLineChar()
    }

    private fun initLineChar() {
        // no description text
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);

        // disable touch gestures
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);

        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);
        chart.setVisibleXRangeMinimum(5F)
        chart.setVisibleXRangeMaximum(8F)

        val xAxis = chart.getXAxis()
        xAxis.setDrawGridLines(false)
        xAxis.setAxisLineWidth(0f)
        xAxis.setAxisLineColor(Color.YELLOW)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(false)

        val yLAxis = chart.getAxisLeft();
        yLAxis.setDrawZeroLine(true)
        yLAxis.setAxisLineWidth(0f)
        yLAxis.setDrawAxisLine(false)

        val yRAxis =  chart.getAxisRight()
        yRAxis.setEnabled(false)
        yRAxis.setDrawGridLines(false)

        yLAxis.enableGridDashedLine(10f, 10f, 0f);
        // The axis range is fixed, so it does not adapt to the data range.
        yLAxis.setAxisMaximum(180f);
        yLAxis.setAxisMinimum(-30f);

        setData(5, 180f);

        // Points are revealed left to right over 1500 ms.
        chart.animateX(1500);
        // get the legend
        val l = chart.getLegend();
        l.setEnabled(false)
    }

    private fun setData(count: Int, range: Float) {
        val values = ArrayList<Entry>()

        for (i in 0 until count) {
            // Values fall in [-30, 150). For example, a random 0.5 gives 0.5 × 180 − 30 = 60.
            val value = (Math.random() * range).toFloat() - 30
            // Each entry carries the user_score drawable as an icon. A newly created set has icon
            // drawing turned off below.
            values.add(Entry(i.toFloat(), value, resources.getDrawable(R.drawable.user_score)))
        }

        val set1: LineDataSet

        // If the chart already has a set, only its values are replaced and its styling is kept.
        // The three notify calls run from set, to data, to chart, so bounds are recomputed at each
        // level.
        if (chart.getData() != null && chart.getData().getDataSetCount()  > 0) {
            set1 = chart.getData().getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            chart.getData().notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset
            set1 = LineDataSet(values, "DataSet 1")

            set1.setDrawIcons(false)

            set1.setColor(Color.parseColor("#717FFE"))
            set1.setCircleColor(Color.BLACK)
            set1.setLineWidth(1f)
            set1.setCircleRadius(1f)
            set1.setLabel("")
            set1.setDrawCircleHole(false)
            set1.setDrawValues(false)
            set1.setDrawCircles(false)
            set1.mode = LineDataSet.Mode.CUBIC_BEZIER

            set1.setFormLineWidth(1f)
            set1.setFormSize(15f);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            // The fill extends down to the left axis minimum (-30 here), so the area under the curve
            // is shaded to the bottom of the axis.
            set1.setFillFormatter { dataSet, dataProvider -> chart.axisLeft.axisMinimum }

            // The fill drawable is used on API 18 and above; older levels get a flat yellow fill
            // instead.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(this, R.drawable.fade_electric)
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = Color.YELLOW
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart.setData(data)
        }
    }
}
