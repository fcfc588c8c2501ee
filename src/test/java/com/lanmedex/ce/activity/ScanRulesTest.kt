/*
 * Checks the rules the scan and pay screens enforce before and during payment. These cover pile
 * states and the backend's refusals, the free-time allowance, choices left empty, and how a
 * station's grid numbers its piles and sockets. pileScreen waits until the pile has loaded.
 * payIsRefused picks a slot and pays, so the refusal comes from the backend rather than from a
 * missing choice. Some tests first start a balance charge with chargeFromBalance so that a pile is
 * busy.
 */
package com.lanmedex.ce.activity

import android.view.KeyEvent
import android.view.View
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.wxapi.WXEntryActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rules the scan and pay screens rest on: pile states, free time, missing choices, grid numbering. */
class ScanRulesTest : BackendTest() {

    /**
     * A non-empty pileId marks that the pile's data has loaded.
     */
    private fun pileScreen(code: String) = open(ScanActivity::class.java, code).get().also { scan ->
        waitUntil { scan.pileId.isNotEmpty() }
    }

    /** Picks the first slot and pays from the balance; the backend's refusal shows and the screen stays. */
    private fun payIsRefused(scan: ScanActivity, message: String) {
        // A slot is chosen first so that the refusal comes from the backend and not from the
        // missing-choice check.
        tap(scan.recycler, 0)
        scan.click(R.id.commit)
        waitUntil { lastToast() == message }
        // No activity may start after a refusal.
        assertNull(shadowOf(scan).peekNextStartedActivity())
    }

    @Test
    fun launchHandsAnHttpErrorToTheCallersFailedHandler() {
        signIn()
        val statuses = mutableListOf<Int>()
        // Asks for a station the backend answers with 404.
        val noStation: suspend () -> Unit = { result(HttpRequest.rechargeService.station("000000000000")) }
        pileScreen("330106000001W05").launch(noStation, { statuses += it.status })
        // The same call made from WXEntryActivity must report its failure the same way.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().launch(noStation, { statuses += it.status })
        waitUntil { statuses.size == 2 }
        assertEquals(listOf(404, 404), statuses)
    }

    @Test
    fun pileStatusFollowsStationAndPileState() {
        signIn()
        val offline = pileScreen("330105000001W10")
        assertEquals("离线", offline.text(R.id.status))
        // An offline pile shows the offline status, and paying for it is refused with the matching
        // message.
        payIsRefused(offline, "充电桩离线")
        assertEquals("断电", pileScreen("330102000001W01").text(R.id.status))
        assertEquals("禁用", pileScreen("330212000001W01").text(R.id.status))

        // Starts a balance charge on W08 so that pile is busy when its screen opens.
        chargeFromBalance("10108")
        val busy = pileScreen("330106000001W08")
        assertEquals("使用中", busy.text(R.id.status))
        payIsRefused(busy, "充电桩使用中")
    }

    @Test
    fun freeTimeMustFitTheAllowanceAndBeAboveZero() {
        signIn()
        val scan = pileScreen("330106000001W07")
        // Choosing free time shows the time wheels and hides balance payment.
        scan.click(R.id.rechargeTime)
        assertEquals(View.VISIBLE, scan.freeLayout.visibility)
        assertEquals(View.GONE, scan.payBalanceLayout.visibility)
        // With both wheels at zero, the commit is refused.
        scan.click(R.id.commit)
        assertEquals("请选择正确时长", lastToast())

        // One hour and thirty minutes makes 90 minutes, which exceeds the allowance and is
        // refused.
        scan.wheelHour.turn(1)
        scan.wheelMinute.turn(30)
        scan.click(R.id.commit)
        assertEquals("免费时长不足，请选择正确时长", lastToast())

        // At 60 minutes the order is taken, with charge way "1", and it uses up the whole free
        // time.
        scan.wheelMinute.turn(-30)
        scan.click(R.id.commit)
        waitUntil { shadowOf(scan).peekNextStartedActivity() != null }
        val order = runBlocking { result(HttpRequest.orderService.orderEnergy()) }!!.single()
        assertEquals(60, order.orderMinutes)
        assertEquals("1", order.chargeWay)
        assertEquals("0", runBlocking { result(HttpRequest.userService.userInfo()) }.freeTime)
    }

    @Test
    fun nothingChosenIsRefusedBeforePaying() {
        signIn()
        val scan = pileScreen("330106000001W11")
        // Picking WeChat before choosing a slot is refused, and balance payment stays selected.
        scan.click(R.id.payWx)
        assertEquals("请选择充电时间", lastToast())
        assertTrue(scan.payBalance.isSelected)
        scan.click(R.id.commit)
        assertEquals("请选择充电时间", lastToast())
        scan.click(R.id.adapterLayout)
        // The body code "HL1-23" is rejected, and the label falls back to its prompt.
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivity, android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra(com.king.mlkit.vision.camera.CameraScan.SCAN_RESULT, "HL1-23"))
        assertEquals("车身码错误", lastToast())
        assertEquals("扫描车身码", scan.text(R.id.adapterCode))

        val car = open(ScanCarActivity::class.java, "88000003").get()
        waitUntil { car.equCode.isNotEmpty() }
        // A car commit with no way chosen is refused. Picking the coin option shows the WeChat
        // layout.
        car.click(R.id.commit)
        assertEquals("请选择充电方式", lastToast())
        car.click(R.id.rechargeCoin)
        assertEquals(View.VISIBLE, car.payWxLayout.visibility)
        car.click(R.id.payWx)
        assertEquals("请选择充电时间", lastToast())
        car.click(R.id.commit)
        assertEquals("请选择充电方式", lastToast())
        assertNull(shadowOf(car).peekNextStartedActivity())
    }

    @Test
    fun stationGridNumbersFollowSortType() {
        signIn()
        val scan = open(ScanStationActivity::class.java, "330106000002").get()
        val one = scan.stepOneFragment
        // The station has two upright cells and four underground piles.
        waitUntil { one.stationAdapter.data.size == 2 && one.stationAdapterPile.data.size == 4 }
        // sortType 2: the underground piles come first, and the first of them is chosen.
        val column = one.recycler_pile_select.parent as android.view.ViewGroup
        // With sortType 2, the pile column comes before the station column in their parent.
        assertTrue(column.indexOfChild(one.recycler_pile_select) < column.indexOfChild(one.recycler_stationNum_select))
        assertEquals(0, one.stationAdapterPile.position)
        assertEquals(-1, one.stationAdapter.position)

        one.requireView().click(R.id.next)
        settle()
        // With an underground pile chosen, next goes straight to step three. The back key then
        // returns straight to step one.
        assertEquals(2, scan.viewPager2.currentItem)
        assertEquals("330106000002W01", scan.stepTrdFragment.requireView().text(R.id.number))
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        settle()
        assertEquals(0, scan.viewPager2.currentItem)

        // Upright piles are numbered after the 4 underground ones, two sockets each: cell 2 is 07/08.
        tap(one.recycler_stationNum_select, 1)
        // Tapping an upright cell clears the pile column's choice.
        assertEquals(-1, one.stationAdapterPile.position)
        one.requireView().click(R.id.next)
        settle()
        val two = scan.stepTwoFragment
        waitUntil { !two.isNet && two.requireView().text(R.id.status) == "空闲可用" }
        assertEquals("330106000002W07", two.requireView().text(R.id.number))
        // right moves to the second socket of the same pile.
        two.requireView().click(R.id.right)
        assertEquals("330106000002W08", two.requireView().text(R.id.number))
    }

    @Test
    fun newTypeStationOffersOnlyFreePiles() {
        signIn()
        // Starts a charge so one of this station's piles is busy when the screen loads.
        chargeFromBalance("10302")
        val scan = open(ScanNewStationActivity::class.java, "330105000001").get()
        val one = scan.stepOneFragment
        waitUntil { one.stationAdapter.data.size == 10 }
        assertEquals("离线", one.requireView().text(R.id.status))
        // Waits for each view holder, because rows bind only once laid out, then reads the
        // drawable each row's background was built from.
        val colours = (0 until 10).map { i ->
            waitUntil { one.recycler.findViewHolderForAdapterPosition(i) != null }
            shadowOf(one.recycler.findViewHolderForAdapterPosition(i)!!.itemView.background).createdFromResId
        }
        assertEquals(R.drawable.scan_step_gray, colours[0])
        assertEquals(R.drawable.scan_step_yellow, colours[1])
        assertEquals(R.drawable.scan_step_red, colours[9])

        // Picking cells 1 and 9 leaves no usable pile chosen, so next is refused and the screen
        // stays on step one.
        tap(one.recycler, 1)
        tap(one.recycler, 9)
        one.requireView().click(R.id.next)
        assertEquals("暂无可用设备", lastToast())
        assertEquals(0, scan.viewPager2.currentItem)

        // Cell 0 is accepted, and step three opens on W01.
        tap(one.recycler, 0)
        assertFalse(one.stationAdapter.position == -1)
        one.requireView().click(R.id.next)
        settle()
        assertEquals(1, scan.viewPager2.currentItem)
        assertEquals("330105000001W01", scan.stepTrdFragment.requireView().text(R.id.number))
    }
}
