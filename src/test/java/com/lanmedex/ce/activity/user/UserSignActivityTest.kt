/*
 * Covers UserSignActivity's daily sign-in and the screens reached from it, ScoreRecordActivity and
 * ScoreRuleActivity. The first test signs in, follows the result dialog to the points record and
 * switches between its two tabs, checking row counts after each answer. The second opens the page
 * twice to see the signed state come back from the backend. Calendar marks are checked by drawing
 * the month view into a bitmap and reading one pixel, which is why the class runs with native
 * graphics.
 */
package com.lanmedex.ce.activity.user

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.frames
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserSignActivityTest : BackendTest() {

    @Test
    fun signInTodayThenSeeThePointsRecordAndRules() {
        signIn()
        val activity = open(UserSignActivity::class.java)
        val sign = activity.findViewById<TextView>(R.id.sign)
        waitUntil { sign.text.toString() == "立即签到" }
        sign.performClick()
        waitUntil { sign.text.toString() == "已签到" && latestDialog() is AlertDialog }
        assertEquals("5积分", activity.findViewById<TextView>(R.id.sign_score).text.toString())

        latestDialog()!!.findViewById<TextView>(R.id.look).performClick()
        val toRecord = shadowOf(activity).nextStartedActivity
        assertEquals(ScoreRecordActivity::class.java.name, toRecord.component!!.className)
        assertEquals("5积分", toRecord.getStringExtra("score"))

        val record = open(ScoreRecordActivity::class.java, toRecord)
        val list = record.findViewById<RecyclerView>(R.id.signRecycler)
        // After signing, the sign_day tab holds one record and the sign_other tab none.
        waitUntil { list.adapter!!.itemCount == 1 }
        record.findViewById<TextView>(R.id.sign_other).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        record.findViewById<TextView>(R.id.sign_day).performClick()
        waitUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        // Each row's texts are cut to 10 characters so a date-time keeps just its yyyy-MM-dd part
        // for comparison with shortDate.
        assertEquals(listOf("签到", shortDate(), "+5"), texts(list.getChildAt(0)).map { it.take(10) })

        // Points earned meanwhile (a share) show once the list is pulled down.
        record.findViewById<TextView>(R.id.sign_other).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        // Records a share directly on the backend; the open list only shows it after the pull-down
        // refresh.
        runBlocking { result(HttpRequest.userService.userShare(mapOf("os" to "2", "type" to "1").transferBody())) }
        record.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        frames { list.adapter!!.itemCount == 1 }

        record.findViewById<TextView>(R.id.sign_rule).performClick()
        assertEquals(ScoreRuleActivity::class.java.name, shadowOf(record).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedDaysAreMarkedOnTheirMonthAndTheButtonStaysOffOnceSigned() {
        signIn()
        val first = open(UserSignActivity::class.java)
        first.findViewById<TextView>(R.id.sign).let { waitUntil { it.text.toString() == "立即签到" }; it.performClick() }
        waitUntil { first.findViewById<TextView>(R.id.sign).text.toString() == "已签到" }

        // A second screen has to get the signed state from the backend, with the button disabled.
        val activity = open(UserSignActivity::class.java)
        val sign = activity.findViewById<TextView>(R.id.sign)
        val calendar = activity.findViewById<CalendarView>(R.id.calendar)
        waitUntil { sign.text.toString() == "已签到" }
        assertFalse(sign.isEnabled)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Any other day of this month serves as an unsigned one; day 2 is used when today is the
        // 1st.
        val other = if (today == 1) 2 else 1
        assertTrue(marked(calendar, today))
        assertFalse(marked(calendar, other))

        activity.findViewById<android.view.View>(R.id.time_pre).performClick()
        val before = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        val time = activity.findViewById<TextView>(R.id.time)
        // Calendar months start at 0, hence the +1 for the label's month.
        assertEquals("${before.get(Calendar.YEAR)}年${before.get(Calendar.MONTH) + 1}月", time.text.toString())
        assertFalse(marked(calendar, today))
    }

    /** Whether the shown month draws the day of the month on the signed red circle. */
    private fun marked(view: CalendarView, day: Int): Boolean {
        waitUntil { view.monthView.width > 0 }
        val month = view.monthView
        val bitmap = Bitmap.createBitmap(month.width, month.height, Bitmap.Config.ARGB_8888)
        month.draw(Canvas(bitmap))
        // shownMonth is treated as 1-based, so it is reduced by one for Calendar.set after clear()
        // drops the time fields.
        val first = Calendar.getInstance().apply { clear(); set(view.shownYear, view.shownMonth - 1, 1) }
        // Cells count from Sunday as column 0: a month starting on a Wednesday (DAY_OF_WEEK 4)
        // puts day 10 at cell 3 + 9 = 12, which is column 5, row 1.
        val cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1
        val density = month.resources.displayMetrics.density
        val w = month.width / 7
        val h = (46 * density).toInt()
        // With density 1 and a 700-pixel-wide view, w is 100 and h is 46, so cell 12 samples x =
        // 500 + 50 - 8 = 542 and y = 46 + 23 = 69.
        val pixel = bitmap.getPixel(cell % 7 * w + w / 2 - (8 * density).toInt(), cell / 7 * h + h / 2)
        return pixel == Color.parseColor("#FA564B")
    }

    private fun shortDate() = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
}
