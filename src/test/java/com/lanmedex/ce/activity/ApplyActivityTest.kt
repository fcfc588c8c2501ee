/*
 * Fills in ApplyActivity's installation-appointment form against the test backend. It checks both
 * the booking that reaches the backend and the order in which commit rejects an incomplete form.
 * Each test signs in, seeds Constants.batteryTypes and batteryVolts from the dict service, then
 * builds the activity. Pickers go through pickFirst, and commit's answer is read back as the last
 * toast. A booking is checked by searching the last stored install record's JSON text for each
 * expected field.
 */
package com.lanmedex.ce.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.clickInDialog
import com.lanmedex.ce.clickRow
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.stub.backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Installation appointment, and the order of its checks. */
class ApplyActivityTest : BackendTest() {

    private fun open(): ApplyActivity {
        signIn()
        // Set before the activity is built, so it finds in Constants the lists the home tab would
        // have left there.
        runBlocking { // what the home tab loads first
            Constants.batteryTypes = result(HttpRequest.otherService.dict("battery_type"))
            Constants.batteryVolts = result(HttpRequest.otherService.dict("battery_volts"))
        }
        val app = ApplicationProvider.getApplicationContext<Application>()
        return Robolectric.buildActivity(ApplyActivity::class.java, Intent(app, ApplyActivity::class.java)).setup().get()
    }

    /** Opens the picker behind view (after its data has arrived) and takes the first entries. */
    private fun pickFirst(view: View) {
        // Remembers the dialog recorded now, so the wait below passes only for a picker opened by
        // this click, not an older one still recorded.
        val before = ShadowDialog.getLatestDialog()
        view.performClick()
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        clickInDialog("确定")
    }

    private fun commit(a: ApplyActivity): String? {
        a.findViewById<View>(R.id.commit).performClick()
        return lastToast()
    }

    @Test
    fun appointmentIsBooked() {
        val a = open()
        a.findViewById<RecyclerView>(R.id.typeRecycler).clickRow(1)
        a.findViewById<RecyclerView>(R.id.recycler).clickRow(0)
        pickFirst(a.findViewById(R.id.address))
        assertEquals("浙江省杭州市上城区", a.findViewById<TextView>(R.id.address).text.toString())
        // The village picker is only tapped once villages has entries, which here follows picking
        // the address.
        waitUntil { a.villages.isNotEmpty() }
        pickFirst(a.findViewById(R.id.village))
        assertEquals("湖滨银泰充电站", a.findViewById<TextView>(R.id.village).text.toString())
        waitUntil { a.brands.isNotEmpty() }
        pickFirst(a.findViewById(R.id.brand))
        pickFirst(a.findViewById(R.id.time))
        a.findViewById<TextView>(R.id.addressDetail).text = "3幢2单元"
        commit(a)
        waitUntil { a.isFinishing }
        assertEquals("预约成功", lastToast())
        val booked = Backend.records("installs").last()
        // The first entry of the time picker is expected to be today, in the yyyy-MM-dd form the
        // stored record uses.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        for (part in listOf("\"batteryType\":\"2\"", "\"batteryVolts\":\"48\"", "\"villageId\":\"104\"", "\"districtCode\":\"330102\"",
                "\"vehicleBrand\":\"雅迪\"", "\"appointmentTime\":\"$today\"", "\"address\":\"3幢2单元\"")) {
            assertTrue("$part in $booked", booked.contains(part))
        }
    }

    @Test
    fun checksComeInTheirOrderAndTheVillageWantsAnAddressFirst() {
        val a = open()
        val phone = a.findViewById<TextView>(R.id.phone)
        assertTrue("the signed-in phone is filled in", phone.text.matches(Regex("139\\d{8}")))
        phone.text = "1391234"
        assertEquals("请输入正确手机号", commit(a))
        phone.text = "13912345678"
        assertEquals("请选择电池类型", commit(a))
        // The type list has one more row than batteryTypes has entries, so this index reaches its
        // last row.
        a.findViewById<RecyclerView>(R.id.typeRecycler).clickRow(Constants.batteryTypes.size) // 未知 counts as chosen
        assertEquals("请选择容量", commit(a))
        a.findViewById<RecyclerView>(R.id.recycler).clickRow(0)
        assertEquals("请选择小区", commit(a))
        // Tapping the village before any address is picked gets only a toast asking for the
        // address.
        a.findViewById<View>(R.id.village).performClick()
        assertEquals("请先选择预约地址", lastToast())
        pickFirst(a.findViewById(R.id.address))
        waitUntil { a.villages.isNotEmpty() }
        a.findViewById<View>(R.id.village).performClick()
        clickInDialog("确定")
        assertEquals("请选择预约时间", commit(a))
        pickFirst(a.findViewById(R.id.time))
        assertEquals("请输入详细地址", commit(a))
        // Every rejected commit stopped before the backend, so no install was recorded.
        assertTrue(Backend.records("installs").isEmpty())
    }
}
