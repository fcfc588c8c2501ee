package com.lanmedex.ce.activity

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.order.RechargeStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Piles of a bike station the other tests leave alone; tests share the backend, so a busy pile is skipped. */
private val piles = (1..8).map { "107%02d".format(it) }

/** Starts a charge for the signed-in user as the scan screens do: free minutes, or a 1-yuan slot paid from the balance. */
fun charge(paid: Boolean, minutes: Int = 5): RechargeStatus {
    val body = if (paid) mapOf("chargeWay" to "2", "amount" to "1", "minutes" to 120) else mapOf("chargeWay" to "1", "minutes" to minutes)
    for (pile in piles) {
        try {
            return runBlocking { result(HttpRequest.rechargeService.chargeForBalance((body + ("pileId" to pile)).transferBody())) }
        } catch (e: HttpCodeException) {
            if (!e.message.contains("使用中")) throw e
        }
    }
    error("no free pile")
}

fun finish(order: RechargeStatus) = runBlocking { result(HttpRequest.orderService.orderFinish(order.id)) }

/** Lets the main looper run frames (layout, animations) while the app's requests run on their threads. */
fun frames(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The bound row views of a list, in adapter order. */
fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }.sortedBy { getChildAdapterPosition(it) }
