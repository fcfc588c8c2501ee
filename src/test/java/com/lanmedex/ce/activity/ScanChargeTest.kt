/*
 * Runs each charge flow, from a scanned code through payment, against the backend: a pile, a
 * three-step station, a two-step new-type station, a car with hours, and a WeChat payment finished
 * by its answer. energy() reads the user's current charging orders straight from the order
 * service, so each flow's result is checked on the backend and not only on screen. A successful
 * payment always ends in assertStatusScreenOpened. The last test follows the status screen from an
 * empty page, through polling, to a running countdown, and then through recreation of that screen
 * and of the curves screen.
 */
package com.lanmedex.ce.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.king.mlkit.vision.camera.CameraScan
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.ViewActivity
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.fragment.status.StatusEmptyFragment
import com.lanmedex.ce.fragment.status.StatusFragment
import com.lanmedex.ce.fragment.view.ViewFragment
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.RechargeStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Scan a code, charge at a pile, station, new-type station or car, pay, watch the charge. */
class ScanChargeTest : BackendTest() {

    /**
     * A null result becomes an empty list, so single() in the callers fails plainly when no order
     * exists.
     */
    private fun energy(): List<RechargeStatus> = runBlocking { result(HttpRequest.orderService.orderEnergy()) } ?: emptyList()

    /**
     * Checks the common end of a successful payment: the status screen is started, a "支付成功" toast
     * is shown, and the paying screen finishes.
     */
    private fun assertStatusScreenOpened(activity: Activity) {
        // peek leaves the intent queued, so nextStartedActivity on the next line can still take
        // it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(RechargeStatusActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("支付成功", lastToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachCodeShapeOpensItsScreenOnTheScannedCode() {
        signIn()
        // Each screen is opened directly with a code. Car codes here have eight digits, station
        // codes twelve, and pile codes are a station code followed by W and a socket number.
        val car = open(ScanCarActivity::class.java, "88000002").get()
        waitUntil { car.text(R.id.name) == "黄龙体育中心汽车充电站" }
        val station = open(ScanStationActivity::class.java, "330105000001").get()
        waitUntil { station.stepOneFragment.view?.text(R.id.name) == "大关小区充电站" }
        val newStation = open(ScanNewStationActivity::class.java, "330203000001").get()
        waitUntil { newStation.stepOneFragment.view?.text(R.id.name) == "天一广场充电站" }
        val pile = open(ScanActivity::class.java, "330106000002W02").get()
        // Once loaded, the pile screen shows the scanned number together with its station's name.
        waitUntil { pile.text(R.id.number) == "330106000002W02" }
        assertEquals("文三路数码港充电站", pile.text(R.id.name))
    }

    @Test
    fun pileChargesFromTheBalanceWithABodyCodeAndOpensTheStatusScreen() {
        signIn()
        val scan = open(ScanActivity::class.java, "330106000001W03").get()
        waitUntil { scan.text(R.id.number) == "330106000001W03" }
        assertEquals("空闲可用", scan.text(R.id.status))
        assertEquals("当前剩余60分钟", scan.text(R.id.freeTime))

        scan.click(R.id.adapterLayout)
        // Clicking the body-code row starts the scanner. Its result is then fed back under
        // SCAN_RESULT, the way the scanner would return it.
        val scanner = shadowOf(scan).nextStartedActivity
        assertEquals(CodeScanWxActivity::class.java.name, scanner.component!!.className)
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, "HL12-A3456"))
        assertEquals("编码：HL12-A3456", scan.text(R.id.adapterCode))

        tap(scan.recycler, 0)
        // settle lets the tap take effect before the slot's view holder is read.
        settle()
        val slot = scan.recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2小时/1元", slot.text(R.id.item_time))
        assertTrue(slot.isSelected)
        scan.click(R.id.commit)
        assertStatusScreenOpened(scan)
        // The first slot, "2小时/1元", yields an order of 120 minutes and leaves a balance of 19.00.
        val order = energy().single()
        assertEquals("330106000001W03", order.pileCode)
        assertEquals(120, order.orderMinutes)
        assertEquals("19.00", runBlocking { result(HttpRequest.userService.userInfo()) }.balance)
    }

    @Test
    fun stationStepsThroughPileAndSocketToPayment() {
        signIn()
        val scan = open(ScanStationActivity::class.java, "330106000001").get()
        val one = scan.stepOneFragment
        waitUntil { one.view?.text(R.id.status) == "在线" }
        assertEquals(6, one.stationAdapter.data.size) // 12 upright sockets, two per pile
        // This station shows no underground pile column, only the upright grid.
        assertEquals(View.GONE, one.recycler_pile_select.visibility)
        // Cell index 2 is the third upright pile, so step two opens on its first socket, W05.
        tap(one.recycler_stationNum_select, 2)
        one.requireView().click(R.id.next)
        settle()
        assertEquals(1, scan.viewPager2.currentItem)
        val two = scan.stepTwoFragment.requireView()
        waitUntil { two.text(R.id.status) == "空闲可用" }
        assertEquals("330106000001W05", two.text(R.id.number))
        // pre returns to step one. Pressing next again reopens step two.
        two.click(R.id.pre)
        settle()
        assertEquals(0, scan.viewPager2.currentItem)
        one.requireView().click(R.id.next)
        settle()
        // Waits for step two's request to finish before right moves to the pile's second socket,
        // W06.
        waitUntil { !scan.stepTwoFragment.isNet }
        two.click(R.id.right)
        waitUntil { !scan.stepTwoFragment.isNet }
        assertEquals("330106000001W06", two.text(R.id.number))
        two.click(R.id.next)
        settle()
        assertEquals(2, scan.viewPager2.currentItem)
        // The back key on step three returns to step two instead of leaving the screen.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        settle()
        assertEquals(1, scan.viewPager2.currentItem)
        two.click(R.id.next)
        settle()

        val trd = scan.stepTrdFragment
        // pileId is filled once step three has loaded the chosen pile.
        waitUntil { trd.pileId.isNotEmpty() }
        assertEquals("330106000001W06", trd.requireView().text(R.id.number))
        tap(trd.recycler, 1)
        trd.requireView().click(R.id.commit)
        assertStatusScreenOpened(scan)
        assertEquals("330106000001W06", energy().single().pileCode)
    }

    @Test
    fun newTypeStationPicksAFreePileThenPays() {
        signIn()
        val scan = open(ScanNewStationActivity::class.java, "330203000001").get()
        val one = scan.stepOneFragment
        // The station lists eight piles. Tapping index 2 picks W03.
        waitUntil { one.stationAdapter.data.size == 8 }
        assertEquals("在线", one.requireView().text(R.id.status))
        tap(one.recycler, 2)
        one.requireView().click(R.id.next)
        settle()
        // This screen has two pages, so next lands on step three at pager item 1.
        assertEquals(1, scan.viewPager2.currentItem)
        val trd = scan.stepTrdFragment
        waitUntil { trd.pileId.isNotEmpty() && !trd.isNet }
        assertEquals("330203000001W03", trd.requireView().text(R.id.number))
        assertEquals("空闲可用", trd.requireView().text(R.id.status))
        tap(trd.recycler, 0)
        // Reset so that only toasts caused by the two commits are counted.
        ShadowToast.reset()
        trd.requireView().click(R.id.commit)
        trd.requireView().click(R.id.commit) // tapped again before the answer: no second order is asked for
        assertStatusScreenOpened(scan)
        // Gives a second request time to answer. Only one toast and only one order may result.
        Thread.sleep(300)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("330203000001W03", energy().single().pileCode)
    }

    @Test
    fun carCodeChargesByHours() {
        signIn()
        val scan = open(ScanCarActivity::class.java, "88000001").get()
        waitUntil { scan.text(R.id.status) == "空闲可用" }
        // WeChat, picked for an amount, is not kept once hours (which offer only the balance) are chosen.
        scan.click(R.id.rechargeCoin)
        tap(scan.recycler, 0)
        scan.click(R.id.payWx)
        // Switching to hours shows the hour list, and index 1 in it is two hours.
        scan.click(R.id.rechargeHour)
        assertEquals(View.VISIBLE, scan.recycler.visibility)
        tap(scan.recycler, 1)
        assertEquals(2, scan.hour)
        scan.click(R.id.commit)
        assertStatusScreenOpened(scan)
        val order = energy().single()
        assertEquals(120, order.orderMinutes)
        // Two hours give an order of 120 minutes and 5.00, and it is paid from the balance because
        // the status screen opens with the success toast.
        assertEquals("5.00", order.orderAmount)
    }

    @Test
    fun weChatPayAnswerLetsThePayingScreenGoOn() {
        signIn()
        val controller = open(ScanActivity::class.java, "330106000001W04")
        val scan = controller.get()
        waitUntil { scan.pileId.isNotEmpty() }
        tap(scan.recycler, 0)
        scan.click(R.id.payWx)
        scan.click(R.id.commit)
        // The order waits unpaid: WeChat isn't on this device.
        waitUntil {
            // Polls the first page of the order list until the W04 order shows with status "0".
            runBlocking { result(HttpRequest.orderService.orderList(mapOf("page" to 1, "limit" to 10))) }.list
                .any { it.pileCode == "330106000001W04" && it.orderStatus == "0" }
        }
        assertNull(shadowOf(scan).peekNextStartedActivity())

        // Answer code -2 shows the cancel toast, and the screen stays put even after a resume.
        deliverWeChatPayAnswer(-2)
        assertEquals("支付取消", lastToast())
        controller.pause().resume()
        assertNull(shadowOf(scan).peekNextStartedActivity())

        // Answer code 0 lets the next resume open the status screen.
        deliverWeChatPayAnswer(0)
        controller.pause().resume()
        assertStatusScreenOpened(scan)
    }

    @Test
    fun statusScreenPollsUntilChargingThenCountsDown() {
        signIn()
        val empty = open(RechargeStatusActivity::class.java).get()
        waitUntil { empty.statusFragmentAdapter.fragments.isNotEmpty() }
        // With no charging order, the status screen shows a single empty page and hides the finish
        // button.
        assertTrue(empty.statusFragmentAdapter.fragments.single() is StatusEmptyFragment)
        assertEquals(View.GONE, empty.finish.visibility)

        val started = System.currentTimeMillis()
        chargeFromBalance("10109")
        val status = open(RechargeStatusActivity::class.java).get()
        waitUntil { status.statusFragmentAdapter.fragments.isNotEmpty() }
        val page = status.statusFragmentAdapter.fragments.single() as StatusFragment
        waitUntil { page.view != null }
        val view = page.requireView()
        // Right after payment the page shows the charge as about to start, with its station, pile,
        // time and balance.
        assertEquals("即将充电", view.text(R.id.status))
        assertEquals("西溪花园充电站", view.text(R.id.name))
        assertEquals("充电桩:330106000001W09", view.text(R.id.number))
        assertEquals("2", view.text(R.id.time))
        assertEquals("1.00", view.text(R.id.balance))
        assertEquals(View.VISIBLE, status.finish.visibility)
        assertEquals(View.GONE, status.infoLayout.visibility)

        // The stand-in backend starts the charge 5 s after payment; the screen asks again every 3 s.
        Thread.sleep(maxOf(0, started + 5200 - System.currentTimeMillis()))
        // Covers one 3 s polling interval. The loop below then keeps polling for up to 20 s until
        // the charging state shows.
        settle(3100)
        waitUntil(20_000) { settle(300); view.text(R.id.status) == "正在充电中" }
        settle(1000)
        val shown = view.text(R.id.date)
        // The remaining time counts down from two hours, so a few seconds in it reads 01:5x:xx.
        assertTrue(shown, shown.matches(Regex("01:5\\d:\\d\\d")))
        settle(2000)
        // Two seconds later the text must have changed, which proves the countdown runs.
        assertNotEquals(shown, view.text(R.id.date))

        val screen = open(RechargeStatusActivity::class.java)
        val again = screen.get()
        // A freshly opened status screen shows the info layout once the charge is running.
        waitUntil { again.infoLayout.visibility == View.VISIBLE }
        assertTrue(again.energyPercent.text.endsWith("%"))
        assertTrue(again.energyVoltage.text.endsWith("V"))

        // The system recreates this screen and the order's curves (a rotation): their pages keep their order.
        screen.recreate()
        // After recreation, the status page is found again through the fragment manager.
        val restored = screen.get().supportFragmentManager.fragments.filterIsInstance<StatusFragment>().single()
        assertEquals("充电桩:330106000001W09", restored.requireView().text(R.id.number))
        val curves = Robolectric.buildActivity(ViewActivity::class.java, Intent(ApplicationProvider.getApplicationContext(),
            ViewActivity::class.java).putExtra("orderId", energy().single().id)).setup()
        settle()
        curves.recreate()
        // After recreation, the curves screen must hold four pages, each with chart data.
        frames { curves.get().supportFragmentManager.fragments.filterIsInstance<ViewFragment>().let { pages ->
            pages.size == 4 && pages.all { it.chart.data != null } } }
    }
}
