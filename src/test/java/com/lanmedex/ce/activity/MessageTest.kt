/*
 * Drives the message centre and the per-class message lists through Robolectric, against the
 * backend that BackendTest signs in to. signInWith swaps the seed's "messages" array for the
 * test's own list only while signIn runs, then puts the default back so later tests still get it.
 * Each test reads the centre's unread badges, follows the centre's intent into a list, or checks a
 * list's adapter rows, its paging through the refresh layout and its empty view.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.entity.MessageEntity
import com.lanmedex.stub.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MessageTest : BackendTest() {

    /**
     * Builds a MessageActivity for one message class and runs it to resumed. In these tests 0 is
     * the daily class, 1 the system class and 2 activity notices.
     */
    private fun list(type: Int) =
        Robolectric.buildActivity(MessageActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), MessageActivity::class.java).putExtra("type", type)).setup().get()

    /**
     * Drops header rows and keeps content titles in adapter order, so assertions compare only the
     * messages themselves.
     */
    private fun titles(activity: MessageActivity) =
        activity.messageAdapter.data.filter { it.itemType == MessageEntity.Content }.map { it.message.title }

    /** Signs in a new user whose welcome messages are the given ones (class, title). */
    private fun signInWith(messages: List<Pair<Int, String>>) {
        val seed = Backend.seed()
        // remove hands back the default array, which is kept so the finally block can restore it.
        val welcome = seed.remove("messages")
        seed.add("messages", JsonArray().apply {
            // Each entry carries its class, its title and a content built from the title, so
            // entries stay distinct.
            messages.forEach { (cls, title) -> add(JsonObject().apply { addProperty("messageclass", cls); addProperty("title", title); addProperty("content", "内容$title") }) }
        })
        try {
            signIn()
        } finally {
            // Restoring in finally keeps the shared seed unchanged for later tests, even when
            // signIn throws.
            seed.add("messages", welcome)
        }
    }

    @Test
    fun centreCountsUnreadPerClass_andAListShowsThemAndMarksThemRead() {
        signIn()
        val centre = Robolectric.buildActivity(MessageCenterActivity::class.java).setup()
        val num = centre.get().findViewById<TextView>(R.id.message_daily_num)
        // Counts arrive asynchronously, so the test waits for the daily badge to appear before
        // reading any badge.
        waitUntil { num.visibility == View.VISIBLE }
        // The default seed leaves two unread daily messages, one system message and one activity
        // message.
        assertEquals("2", num.text.toString())
        assertEquals("1", centre.get().findViewById<TextView>(R.id.message_system_num).text.toString())
        assertEquals("1", centre.get().findViewById<TextView>(R.id.message_active_num).text.toString())
        assertTrue(centre.get().findViewById<TextView>(R.id.message_daily_time).text.isNotEmpty())

        centre.get().findViewById<View>(R.id.message_daily_layout).performClick()
        // nextStartedActivity consumes the intent the click started. Its type extra of 0 selects
        // the daily class.
        val intent = shadowOf(centre.get()).nextStartedActivity
        assertEquals(0, intent.getIntExtra("type", -1))
        val daily = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        waitUntil { daily.messageAdapter.data.isNotEmpty() }
        assertEquals("普通消息", daily.title.title.text.toString())
        assertEquals(listOf("充电小贴士", "欢迎使用"), titles(daily))
        assertEquals(MessageEntity.Header, daily.messageAdapter.data[0].itemType)

        // Pausing and resuming makes the centre reload its counts. Opening the daily list read its
        // messages, so only that badge hides.
        centre.pause().resume()
        waitUntil { num.visibility == View.GONE }
        assertEquals(View.VISIBLE, centre.get().findViewById<View>(R.id.message_system_num).visibility)
    }

    @Test
    fun pagingLoadsMoreWhilePagesAreFull_andStopsUnderAFullPage() {
        signInWith((1..12).map { 1 to "第${it}条" })
        val system = list(1)
        // Twelve system messages are seeded. The first load gives 20 rows, with the newest message
        // first.
        waitUntil { system.messageAdapter.data.size == 20 }
        assertEquals("第12条", titles(system).first())

        assertTrue("a full page allows more", system.smart.autoLoadMore())
        // idleFor runs the main looper's callbacks 50 ms at a time on each check. The 24 rows for
        // 12 titles mean 12 of the rows are not content rows.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); system.messageAdapter.data.size == 24 }
        assertEquals((12 downTo 1).map { "第${it}条" }, titles(system))
        // Waits until the layout is neither finishing nor opening, so the next false comes from
        // the short second page and not from a load still closing.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); system.smart.state.isFinishing.not() && !system.smart.state.isOpening }
        assertFalse("under a full page no more is asked", system.smart.autoLoadMore())
    }

    @Test
    fun anEmptyClassShowsTheEmptyView() {
        signInWith(listOf(0 to "只有普通消息"))
        val active = list(2)
        // The only seeded message is of class 0, so the class 2 list stays empty and shows its
        // empty view.
        waitUntil { active.messageAdapter.hasEmptyView() }
        assertEquals("活动通知", active.title.title.text.toString())
        assertTrue(active.messageAdapter.data.isEmpty())
        // findViewsWithText collects the views in the empty layout that show the given text.
        // Exactly one must match.
        val shown = ArrayList<View>().also { active.messageAdapter.emptyLayout!!.findViewsWithText(it, "暂无消息", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, shown.size)
    }
}
