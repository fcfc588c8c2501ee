package com.lanmedex.ce.activity.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.contrarywind.view.WheelView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.charge
import com.lanmedex.ce.activity.finish
import com.lanmedex.ce.activity.frames
import com.lanmedex.ce.activity.rows
import com.lanmedex.ce.adapter.entity.AccountEntity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserAccountActivityTest : BackendTest() {

    private fun open() = Robolectric.buildActivity(UserAccountActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity::class.java)).setup().get()

    private fun UserAccountActivity.shown() = recycler.rows().map { row ->
        listOf(R.id.item_name, R.id.item_score, R.id.item_date).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }.take(2)
    }

    /** Turns the picker's wheels to [month] and submits, as the user does after tapping the month header. */
    private fun UserAccountActivity.pickMonth(month: Calendar) {
        itemTitle.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val wheels = mutableListOf<WheelView>()
        fun collect(v: View) {
            if (v is WheelView) wheels += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        val (year, monthWheel) = wheels
        year.currentItem = (0 until year.adapter.itemsCount).first { year.adapter.getItem(it) == month[Calendar.YEAR] }
        monthWheel.currentItem = month[Calendar.MONTH]
        fun submit(v: View): View? = if (v is TextView && v.text == "确定") v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { submit(g.getChildAt(it)) } }
        submit(dialog.window!!.decorView)!!.performClick()
    }

    @Test
    fun statementListsBillsByMonthFiltersByTypeAndByPickedMonth() {
        signIn()
        finish(charge(paid = true)) // pays 1.00 from the balance, stopping at once refunds it
        val screen = open()
        frames { screen.recycler.childCount == 4 }
        val month = SimpleDateFormat("yyyy年MM月").format(Date())
        assertEquals(listOf(listOf(month), listOf("退款金额", "+1.00"), listOf("充电消费", "-1.00"), listOf("赠送金额", "+20.00")),
            screen.shown())
        assertEquals(month, screen.itemTitle.text)

        screen.title.rightImage.performClick()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView.findViewById<View>(R.id.pop_do).performClick()
        frames { screen.recycler.childCount == 2 }
        assertEquals(listOf(listOf(month), listOf("充电消费", "-1.00")), screen.shown())

        val last = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        screen.pickMonth(last)
        frames { screen.accountAdapter.data.isEmpty() && screen.recycler.childCount == 1 }
        assertEquals("暂无账单记录", ((screen.recycler.rows().single() as android.view.ViewGroup).getChildAt(0) as TextView).text)
        assertEquals(SimpleDateFormat("yyyy年MM月").format(last.time), screen.itemTitle.text)

        screen.pickMonth(Calendar.getInstance())
        frames { screen.recycler.childCount == 2 }
        assertEquals(listOf("充电消费", "-1.00"), screen.shown()[1])
    }

    @Test
    fun aHeaderOpensEachNewMonthAlsoWhenTheMonthGoesOnOnTheNextPage() {
        signIn()
        val bill = runBlocking { result(HttpRequest.payService.billList(mapOf("page" to 1, "limit" to 10))).list.single() }
        val screen = open()
        frames { screen.recycler.childCount == 2 }
        screen.page = 1
        screen.map.clear()
        screen.isTitle = false
        val doBill = UserAccountActivity::class.java.getDeclaredMethod("doBill", List::class.java).apply { isAccessible = true }
        fun rows(vararg times: String) = (doBill.invoke(screen, times.map { bill.copy(createTime = it) }) as List<*>)
            .map { it as AccountEntity }.map { if (it.itemType == AccountEntity.Header) it.date else it.account.createTime }

        assertEquals(listOf("2024年05月", "2024-05-03 09:00:00", "2024-05-01 00:00:00", "2024年04月", "2024-04-30 23:59:59"),
            rows("2024-05-03 09:00:00", "2024-05-01 00:00:00", "2024-04-30 23:59:59"))
        assertEquals("2024年05月", screen.itemTitle.text)
        screen.page = 2
        assertEquals(listOf("2024-04-02 10:00:00", "2024年03月", "2024-03-31 10:00:00"), rows("2024-04-02 10:00:00", "2024-03-31 10:00:00"))
        assertEquals("2024年05月", screen.itemTitle.text)
    }
}
