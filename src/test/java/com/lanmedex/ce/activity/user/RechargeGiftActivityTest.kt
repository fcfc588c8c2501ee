package com.lanmedex.ce.activity.user

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.frames
import com.lanmedex.ce.activity.rows
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanmedex.common_base.result
import com.lanmedex.stub.backend.Backend
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RechargeGiftActivityTest : BackendTest() {

    private fun RechargeGiftActivity.durations() = recycler.rows().map { it.findViewById<TextView>(R.id.item_duration).text.toString() }

    private fun emptyText(recycler: RecyclerView) = ((recycler.rows().single() as ViewGroup).getChildAt(0) as TextView).text

    @Test
    fun giftsByStateAndClaimingOneMovesItToClaimed() {
        signIn()
        val screen = open(RechargeGiftActivity::class.java)
        frames { screen.recycler.childCount == 2 }
        assertEquals(listOf("120", "60"), screen.durations())
        screen.rechargeGetNo.performClick()
        frames { screen.adapter.type == -1 && screen.recycler.childCount == 1 }
        assertEquals(listOf("30"), screen.durations())
        screen.rechargeGet.performClick()
        frames { screen.adapter.type == 1 && screen.adapter.data.isEmpty() && screen.recycler.childCount == 1 }
        assertEquals("暂无礼品", emptyText(screen.recycler))

        screen.rechargeGetCan.performClick()
        frames { screen.adapter.type == 0 && screen.recycler.childCount == 2 }
        screen.recycler.rows()[1].performClick()
        frames { screen.recycler.childCount == 1 }
        assertEquals("领取成功", lastToast())
        assertEquals(listOf("120"), screen.durations())
        assertEquals(120, runBlocking { result(HttpRequest.userService.userInfo()).freeTime.toInt() })
        screen.rechargeGet.performClick()
        frames { screen.adapter.type == 1 && screen.recycler.childCount == 1 && screen.adapter.data.isNotEmpty() }
        assertEquals(listOf("60"), screen.durations())

        val card = open(MineCardActivity::class.java)
        frames { card.recycler.childCount == 1 }
        assertEquals("暂无卡券", emptyText(card.recycler))
        val market = open(MineMarketActivity::class.java)
        frames { market.recycler.childCount == 1 }
        assertEquals("暂无商品", emptyText(market.recycler))
    }

    @Test
    fun claimingAfterASecondPageShowsTheListAgainFromItsFirstPage() {
        val welcome = Backend.seed().getAsJsonObject("newUser")
        val gifts = welcome.remove("gifts")
        welcome.add("gifts", JsonArray().apply {
            repeat(12) { add(JsonObject().apply { addProperty("duration", "${it + 1}"); addProperty("days", 30); addProperty("remark", "礼包") }) }
        })
        try {
            signIn()
        } finally {
            welcome.add("gifts", gifts)
        }
        val screen = open(RechargeGiftActivity::class.java)
        frames { screen.adapter.data.size == 10 }
        screen.smart.autoLoadMore()
        frames { screen.adapter.data.size == 12 }
        val claimed = screen.adapter.data[0].id
        screen.recycler.rows()[0].performClick()
        frames { lastToast() == "领取成功" && screen.adapter.data.size != 12 }
        val shown = screen.adapter.data.map { it.id }
        assertEquals(10, shown.distinct().size)
        assertEquals(10, shown.size)
        assertFalse(claimed in shown)
    }

    @Test
    fun tappingAnExpiredGiftShowsTheRefusalAndChangesNothing() {
        signIn()
        val screen = open(RechargeGiftActivity::class.java)
        screen.rechargeGetNo.performClick()
        frames { screen.adapter.type == -1 && screen.recycler.childCount == 1 && screen.adapter.data.isNotEmpty() }
        screen.recycler.rows()[0].performClick()
        frames { lastToast() != null }
        assertEquals("礼品已过期", lastToast())
        assertEquals(60, runBlocking { result(HttpRequest.userService.userInfo()).freeTime.toInt() })
        assertEquals(listOf("30"), screen.durations())
    }
}
