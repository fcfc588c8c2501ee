package com.lanmedex.ce

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** The views under root (root included). */
fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T : View> View.allOf(): List<T> = tree().filterIsInstance<T>()

/** Clicks the view of the last shown dialog whose text is text (a picker's 确定, a dialog's button). */
fun clickInDialog(text: String) {
    ShadowDialog.getLatestDialog().window!!.decorView.allOf<TextView>().first { it.text.toString() == text }.performClick()
}

/** Clicks row i of a recycler as a finger would (BaseQuickAdapter listens on the row view). */
fun RecyclerView.clickRow(i: Int, child: Int = View.NO_ID) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    val row = findViewHolderForAdapterPosition(i)!!.itemView
    (if (child == View.NO_ID) row else row.findViewById(child)).performClick()
}

/** Taps a view that opens PictureSelector a second after the last tap (it ignores taps within 600 ms). */
fun tapPictureSelector(tap: () -> Unit) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    tap()
}

/** Taps the add tile of a picture grid, checks the gallery opened and answers for it with new pictures. */
fun pickPictures(grid: RecyclerView, vararg names: String) {
    tapPictureSelector { grid.clickRow(grid.adapter!!.itemCount - 1) }
    val app = ApplicationProvider.getApplicationContext<Application>()
    assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    val picked = names.map { LocalMedia.generateLocalMedia(File(app.cacheDir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path, "image/png") }
    SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(ArrayList(picked))
}
