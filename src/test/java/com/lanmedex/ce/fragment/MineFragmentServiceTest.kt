/*
 * Runs MineFragment in a bare AppCompatActivity against the seeded test backend and checks two
 * features: the customer-service link and the invite-friends share. Each test signs in, hosts the
 * fragment through mine(), clicks a view, waits for a dialog or toast, and reads the intent the
 * host started from its Robolectric shadow. Service hours come from the backend seed's
 * CUSTOMER_CONFIG entry. Tests overwrite that entry through hours(), and restoreHours writes
 * seedHours back after every test. The invite test imitates WeChat's callback by building
 * WXEntryActivity with a reply, then resumes the host so the fragment acts on the share flags.
 */
package com.lanmedex.ce.fragment

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ApplyActivity
import com.lanmedex.ce.activity.user.UserBadActivity
import com.lanmedex.ce.clickInDialog
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.ce.wxapi.WXEntryActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.stub.backend.Backend
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Mine → customer service (working hours, phone) and invite friends (share, reward).
 */
class MineFragmentServiceTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The value written back after each test, so a test that never calls hours() sees these two
     * windows.
     */
    private val seedHours = """{"amStartTime":"08:30","amEndTime":"12:00","pmStartTime":"13:30","pmEndTime":"18:00"}"""

    @After
    fun restoreHours() = setHours(seedHours)

    /**
     * Changes the seed object itself, so the value outlives the test unless it is written back.
     * Gson's add replaces any CUSTOMER_CONFIG member already there.
     */
    private fun setHours(json: String) = Backend.seed().getAsJsonObject("configs").add("CUSTOMER_CONFIG", JsonParser.parseString(json))

    /** The operators' service hours: all day, or none (each window ends before it starts). */
    private fun hours(allDay: Boolean) = setHours(
        if (allDay) """{"amStartTime":"00:00","amEndTime":"12:00","pmStartTime":"12:00","pmEndTime":"24:00"}"""
        else """{"amStartTime":"12:00","amEndTime":"11:00","pmStartTime":"23:00","pmEndTime":"22:00"}""")

    /**
     * signIn runs before the fragment exists. commitNow attaches it synchronously into
     * android.R.id.content, so requireView() works as soon as this returns.
     */
    private fun mine(): Pair<ActivityController<AppCompatActivity>, MineFragment> {
        signIn()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val mine = MineFragment.newInstance()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        return host to mine
    }

    /**
     * Throws if no dialog has been shown yet, or if the newest dialog is of another class.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as SuperDialog

    @Test
    fun insideWorkingHoursTheServicePhoneIsOfferedToDial() {
        hours(allDay = true)
        val (host, mine) = mine()
        mine.requireView().findViewById<View>(R.id.user_link).performClick()
        // The dialog is not up yet when performClick returns, so the test polls for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("客服电话", dialog().title.text.toString())
        assertEquals("400-000-0000", dialog().describe.text.toString())
        clickInDialog("确定")
        // nextStartedActivity hands over the intent the host recorded after the confirm click. It
        // must be a dial intent carrying the tel: URI, not a direct call.
        val dial = shadowOf(host.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:400-000-0000"), dial.data)
    }

    @Test
    fun outsideWorkingHoursTheHoursDialogLeadsToApplyOrFaultReport() {
        hours(allDay = false)
        val (host, mine) = mine()
        for ((button, screen) in listOf("预约安装" to ApplyActivity::class.java, "故障报修" to UserBadActivity::class.java)) {
            // Remembers the previous round's dialog so the wait below only ends on a new one. On
            // the first round both values are null, so the identity check is false and isShowing
            // is never called on null.
            val before = ShadowDialog.getLatestDialog()
            mine.requireView().findViewById<View>(R.id.user_link).performClick()
            waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
            assertEquals("客服在线时间", dialog().title.text.toString())
            assertTrue(dialog().describe.text.startsWith("上午：08:30-12:00"))
            clickInDialog(button)
            // The screen is matched by the explicit component's class name, so the intent must
            // name a class.
            assertEquals(screen.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aSentInviteIsRewardedOnReturn() {
        val (host, mine) = mine()
        // The points are read from the backend, not the screen, so the reward is checked where it
        // is stored.
        val before = runBlocking { result(HttpRequest.userService.userInfo()).integral.toInt() }
        mine.requireView().findViewById<View>(R.id.user_friend).performClick()
        // The click alone marks a share as started, before any reply arrives.
        assertTrue(Constants.isShareDo)
        // WeChat is absent: the test answers for it, as WeChat calls the app back after a sent share.
        Robolectric.buildActivity(WXEntryActivity::class.java,
            weChatAnswer(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = 0; transaction = "miniProgram1" })).setup()
        // A reply with errCode 0 makes WXEntryActivity set is_share.
        assertTrue(Constants.is_share)
        // Coming back to the host (pause, then resume) is what makes the fragment act on the
        // flags. The checks below expect the toast, both flags cleared, and the points raised by
        // 10 (for example 20 becomes 30).
        host.pause().resume()
        waitUntil { lastToast() == "分享成功" }
        assertTrue(!Constants.is_share && !Constants.isShareDo)
        val after = runBlocking { result(HttpRequest.userService.userInfo()).integral.toInt() }
        assertEquals(before + 10, after)
    }
}
