package com.lanmedex.ce.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.contrarywind.view.WheelView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.wxapi.WXPayEntryActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Opens a screen the way the scan routing does: the code in the "content" extra. */
fun <T : Activity> open(type: Class<T>, content: String? = null): ActivityController<T> {
    val intent = Intent(ApplicationProvider.getApplicationContext(), type)
    content?.let { intent.putExtra("content", it) }
    return Robolectric.buildActivity(type, intent).setup()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Lets posted work and short animations (pager swipes) run on the main thread's clock. */
fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Taps row [position] of the list once it is shown. */
fun BackendTest.tap(list: RecyclerView, position: Int) {
    waitUntil { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Drags the wheel by whole rows (upwards moves to later items), as a finger would. */
fun WheelView.turn(rows: Int) {
    val row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics) * 2f
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 400f - rows * row, 0))
}

/** Pays a 2-hour slot at 1 yuan on a bike pile from the balance, through the app's own service. */
fun chargeFromBalance(pileId: String) = runBlocking {
    val body = mapOf("amount" to 1, "billPayWay" to 3, "adapterId" to "", "minutes" to 120, "payChannel" to 4,
        "chargeWay" to 2, "pileId" to pileId)
    result(HttpRequest.rechargeService.charge(body.transferBody()))
}

/** WeChat's answer to a payment (errCode 0 paid, -2 cancelled), delivered to the app's pay callback screen. */
fun BackendTest.deliverWeChatPayAnswer(errCode: Int) {
    Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(WXPayEntryActivity::class.java,
        PayResp().apply { this.errCode = errCode })).setup()
}
