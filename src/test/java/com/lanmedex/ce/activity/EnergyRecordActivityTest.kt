/*
 * Exercises the charge records screen, its detail screen and the curve screen against the test
 * backend, with orders made through charge and finish. The first test pays for a 2-hour slot and
 * waits for curve points. It then follows a record row to ERecordDetailActivity and on to
 * ViewActivity, comparing each chart page with the orderView data of its type. The second test
 * stores one unpaid order and ten stopped free ones. It then checks paging, row statuses and a
 * stopped order's detail.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.ViewActivity
import com.lanmedex.ce.fragment.view.ViewFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import android.view.View
import com.lanmedex.ce.adapter.entity.RecordEntity
import com.lanmedex.ce.kt.getOrderStatus
import com.lanmedex.common_base.transferBody
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

class EnergyRecordActivityTest : BackendTest() {

    @Test
    fun recordOpensItsDetailAndTheFourChargeCurves() {
        signIn()
        val order = charge(paid = true)
        // the pile starts charging a few seconds after payment; from then on the curves have points
        val curves = mutableMapOf<String, Map<String, Float>>()
        // Polls the backend for up to 15 s until the type 1 curve has points, so the chart pages
        // below have data to compare.
        frames(15_000) { runBlocking { result(HttpRequest.orderService.orderView(order.id, "1")).logMap.isNotEmpty() } }

        val records = open(EnergyRecordActivity::class.java).get()
        val recycler = records.findViewById<RecyclerView>(R.id.recycler)
        // Two children are expected: one month header and the single order row.
        frames { recycler.childCount == 2 }
        val (header, row) = recycler.rows()
        assertEquals(SimpleDateFormat("yyyy年MM月").format(Date()), header.findViewById<TextView>(R.id.item_date).text)
        assertEquals("订单编号：${order.orderNo}", row.findViewById<TextView>(R.id.item_number).text)
        assertEquals("充电中", row.findViewById<TextView>(R.id.item_status).text)
        assertEquals("1.00元", row.findViewById<TextView>(R.id.item_price).text)

        row.performClick()
        val detail = Robolectric.buildActivity(ERecordDetailActivity::class.java, shadowOf(records).nextStartedActivity).setup().get()
        frames { detail.number.text == order.orderNo }
        assertEquals("余额支付", detail.payWay.text)
        assertEquals("2小时", detail.time.text)
        assertEquals("1.00元", detail.orderPrice.text)
        // The energy section stays hidden while charging; for a stopped order the second test
        // finds it visible.
        assertEquals(View.GONE, detail.energyLayout.visibility)

        detail.detailView.performClick()
        val view = Robolectric.buildActivity(ViewActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Fetched with types 1 to 4, the same type each chart page is matched against through its
        // type.
        runBlocking { for (type in 1..4) curves["$type"] = result(HttpRequest.orderService.orderView(order.id, "$type")).logMap }
        frames {
            val pages = view.statusFragmentAdapter.fragments.map { it as ViewFragment }
            pages.all { it.isAdded && it.chart.data != null }
        }
        for (page in view.statusFragmentAdapter.fragments.map { it as ViewFragment }) {
            val set = page.chart.data.getDataSetByIndex(0) as com.github.mikephil.charting.data.LineDataSet
            // Each expected point pairs the key parsed as a float with its value, in the map's
            // iteration order.
            assertEquals(curves[page.type]!!.map { it.key.toFloat() to it.value }, set.values.map { it.x to it.y })
        }
        view.viewPager2.currentItem = 2
        // The wait ends once the title shows the caption of the third page.
        frames { view.title.title.text == "电压/时间min" }
        finish(order)
    }

    @Test
    fun recordsShowEachStatusAndPagingStopsUnderAFullPage() {
        signIn()
        // an order left unpaid at WeChat and ten stopped at once
        runBlocking {
            result(HttpRequest.rechargeService.charge(mapOf("pileId" to "10708", "minutes" to 120, "amount" to "1",
                "chargeWay" to "2", "billPayWay" to "1").transferBody()))
        }
        val stopped = (1..10).map { charge(paid = false).also { finish(it) } }
        val records = open(EnergyRecordActivity::class.java).get()
        frames { records.recordAdapter.data.size == 11 }
        // mEnableLoadMore is a private field of SmartRefreshLayout, so reflection reads whether
        // load-more is still on.
        val loadMore = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }
        assertTrue(loadMore.getBoolean(records.smart))
        records.smart.autoLoadMore()
        // Eleven items are one header and ten orders; the load adds the eleventh order, short of a
        // full page, and load-more is then off.
        frames { records.recordAdapter.data.size == 12 }
        assertFalse(loadMore.getBoolean(records.smart))
        val statuses = records.recordAdapter.data.filter { it.itemType == RecordEntity.Content }
            .map { it.rechargeStatus.orderStatus.getOrderStatus() }
        // The ten stopped orders come first and the earlier unpaid order comes last.
        assertEquals(List(10) { "终止" } + "待支付", statuses)
        assertEquals(1, records.recordAdapter.data.count { it.itemType == RecordEntity.Header })
        assertEquals("终止", records.recycler.rows()[1].findViewById<TextView>(R.id.item_status).text)

        val detail = Robolectric.buildActivity(ERecordDetailActivity::class.java,
            Intent().putExtra("orderId", stopped.last().id)).setup().get()
        frames { detail.status.text == "终止" }
        assertEquals(View.VISIBLE, detail.energyLayout.visibility)
        assertEquals("良好", detail.energyStatus.text)
        // A free charge finished right after it started reports zero minutes.
        assertEquals("0分钟", detail.time.text)
    }
}
