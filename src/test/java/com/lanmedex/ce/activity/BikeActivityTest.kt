/*
 * Covers adding a vehicle through BikeAddActivity and seeing it in BikeActivity's list, plus the
 * add form's plate boxes, code check and commit order. openAdd signs in, grants the camera, seeds
 * the battery lists and builds the form. scan writes a QR code of the given text as a PNG at
 * cacheDir/camera/frame.png, taps the field, and builds the CodeScanWxActivity that the tap
 * started. It then feeds that activity's result back to the form. NATIVE graphics mode gives
 * Robolectric real bitmap pixels.
 */
package com.lanmedex.ce.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.clickInDialog
import com.lanmedex.ce.clickRow
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** My vehicles, adding one with scanned codes, and the rules of the add form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BikeActivityTest : BackendTest() {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun openAdd(): BikeAddActivity {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        runBlocking { // what the home tab loads first
            Constants.batteryTypes = result(HttpRequest.otherService.dict("battery_type"))
            Constants.batteryVolts = result(HttpRequest.otherService.dict("battery_volts"))
        }
        return Robolectric.buildActivity(BikeAddActivity::class.java, Intent(app, BikeAddActivity::class.java)).setup().get()
    }

    /** Taps the scan field, lets the scanner look at a QR code of text and hands its answer back. */
    private fun scan(a: Activity, field: Int, text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Copies the matrix pixel by pixel, black where a module is set and white elsewhere, so
        // the 240×240 frame holds the code.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        // mkdirs on the parent makes sure the camera directory exists before ImageIO writes into
        // it.
        ImageIO.write(image, "png", File(app.cacheDir, "camera/frame.png").apply { parentFile!!.mkdirs() })
        a.findViewById<View>(field).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(CodeScanWxActivity::class.java.name, asked.intent.component!!.className)
        val scanner = Robolectric.buildActivity(CodeScanWxActivity::class.java, asked.intent).setup().get()
        // Hands the scanner's result code and intent back to the form as if the scanner had
        // returned to it.
        shadowOf(a).receiveResult(asked.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    /**
     * Maps plate position i, counted from 1, to its box: i = 1 gives number1 and i = 8 gives
     * number8.
     */
    private fun box(a: Activity, i: Int) = a.findViewById<EditText>(
        listOf(R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6, R.id.number7, R.id.number8)[i - 1])

    @Test
    fun vehicleIsAddedAndListed() {
        val add = openAdd()
        val list = Robolectric.buildActivity(BikeActivity::class.java, Intent(app, BikeActivity::class.java)).setup()
        // One vehicle is listed before the add, so the new one should bring the count to two.
        waitUntil { list.get().bikeAdapter.data.size == 1 }
        list.get().recycler.clickRow(0, R.id.item_layout)
        assertEquals(BikeAddActivity::class.java.name, shadowOf(list.get()).nextStartedActivity.component!!.className)
        // Paused here so that the resume below is what brings the new vehicle into the list.
        list.pause()

        add.findViewById<RecyclerView>(R.id.typeRecycler).clickRow(1)
        add.findViewById<RecyclerView>(R.id.recycler).clickRow(0)
        waitUntil { add.brands.isNotEmpty() }
        add.findViewById<View>(R.id.brand).performClick()
        clickInDialog("确定")
        scan(add, R.id.code, "860000000123")
        scan(add, R.id.bikeCode, "HL12-A3456")
        assertEquals("860000000123", add.findViewById<TextView>(R.id.code).text.toString())
        // Focus starts in the first box, and each character then goes into its own box in turn.
        box(add, 1).requestFocus()
        "浙A12345".forEachIndexed { i, c -> box(add, i + 1).setText(c.toString()) }
        add.findViewById<View>(R.id.commit).performClick()
        waitUntil { add.isFinishing }
        assertEquals("添加成功", lastToast())

        list.resume()
        waitUntil { list.get().bikeAdapter.data.size == 2 }
        // clickRow also measures and lays out the list, which binds row 0 before its texts are
        // read.
        list.get().recycler.clickRow(0)
        val row = list.get().recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("雅迪", row.findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals("48V    锂电池", row.findViewById<TextView>(R.id.item_type).text.toString())
        assertEquals("车辆编号：HL12-A3456", row.findViewById<TextView>(R.id.item_bike).text.toString())
        assertEquals("适配器编号：860000000123", row.findViewById<TextView>(R.id.item_number).text.toString())
        assertEquals("爱车车牌号：浙A12345", row.findViewById<TextView>(R.id.item_code).text.toString())
    }

    @Test
    fun plateBoxesMoveOnAndBackCodesAndChoicesAreChecked() {
        val a = openAdd()
        box(a, 1).requestFocus()
        box(a, 1).setText("浙")
        assertTrue(box(a, 2).hasFocus())
        box(a, 2).setText("A")
        assertTrue(box(a, 3).hasFocus())
        // A delete key in the empty third box moves focus back and clears the second box, leaving
        // the first untouched.
        box(a, 3).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(box(a, 2).hasFocus() && box(a, 2).text.isEmpty() && box(a, 1).text.toString() == "浙")

        // Five digits is not accepted as an adapter code: the form toasts and leaves adapterCode
        // empty.
        scan(a, R.id.code, "86000")
        assertEquals("请扫描正确的适配器二维码", lastToast())
        assertEquals("", a.adapterCode)

        val commit = a.findViewById<View>(R.id.commit)
        // Commit checks come in order: type, then capacity, then brand, each message appearing
        // only once the previous choice is made.
        commit.performClick()
        assertEquals("请选择电池类型", lastToast())
        a.findViewById<RecyclerView>(R.id.typeRecycler).clickRow(0)
        commit.performClick()
        assertEquals("请选择容量", lastToast())
        a.findViewById<RecyclerView>(R.id.recycler).clickRow(2)
        commit.performClick()
        assertEquals("请选择品牌", lastToast())
    }
}
