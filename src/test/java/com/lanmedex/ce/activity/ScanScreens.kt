package com.lanmedex.ce.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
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

fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Drags the wheel by whole rows (upwards moves to later items), as a finger would. */
fun WheelView.turn(rows: Int) {
    val row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics) * 2f
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 400f - rows * row, 0))
}

/** What WeChat sends to the app's pay callback screen after a payment (errCode 0 paid, -2 cancelled). */
fun deliverWeChatPayAnswer(errCode: Int) {
    val bundle = Bundle()
    PayResp().apply { this.errCode = errCode }.toBundle(bundle)
    val content = "pay"
    val sdkVersion = 0x27000D00
    val intent = Intent(ApplicationProvider.getApplicationContext(), WXPayEntryActivity::class.java).putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdkVersion)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"))
    Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
}
