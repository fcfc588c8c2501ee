/*
 * Tests the nearby-stations sheet that MainActivity's charge button opens: what it lists for a
 * location fix, where Start Charging and Scan Charging lead, and how it behaves around sign-in,
 * camera permission and closing. openSheet writes the fix into Constants, builds a fresh main
 * screen and taps the button. settle then steps the main looper until the fragment tagged nearby
 * has a view and its progress bar is gone. Each route is read from the activity's next started
 * intent, and scan results come back through receiveResult with CameraScan.SCAN_RESULT.
 */
package com.lanmedex.ce.adapter.fragment

import com.lanmedex.ce.MainActivity
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.king.mlkit.vision.camera.CameraScan
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ScanActivity
import com.lanmedex.ce.activity.ScanCarActivity
import com.lanmedex.ce.activity.ScanNewStationActivity
import com.lanmedex.ce.activity.ScanStationActivity
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.adapter.ChargingStationAdapter
import com.lanmedex.ce.wxapi.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The nearby-stations sheet of the main screen's charge button. */
class ChargingStationBottomSheetTest : BackendTest() {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * The home tab has located the device (at station 101 unless told otherwise) and the user taps the
     * main screen's charge button, which shows the sheet.
     */
    private fun openSheet(lat: Double = 30.2741, lon: Double = 120.1280): Pair<FragmentActivity, View> {
        // The sheet reads the fix from these shared Constants, so each call overwrites whatever
        // earlier tests left there.
        Constants.locationLat = lat
        Constants.locationLng = lon
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.main_charge).performClick()
        // The fragment appears only after the tap's transaction and slide, so the clock has to
        // run.
        settle { sheet(activity) != null }
        val view = sheet(activity)!!
        // A gone progress bar marks the station load as finished, so the rows can be read.
        settle { view.findViewById<View>(R.id.progressBar_Stations).visibility == View.GONE }
        return activity to view
    }

    /**
     * Null when the fragment is not attached or has no view; the tests treat null as a closed
     * sheet.
     */
    private fun sheet(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentByTag("nearby") as? ChargingStationBottomSheet)?.view

    /** Like waitUntil, but lets the clock run so the sheet's slide can end. */
    private fun settle(condition: () -> Boolean) = waitUntil(30_000) {
        // Each poll moves the main looper 50 ms forward before testing the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /**
     * Returns only the laid-out child rows, not the adapter's item count.
     */
    private fun rows(sheet: View) = sheet.findViewById<RecyclerView>(R.id.recyclerView_Stations).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_StationName).text.toString()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next start or null.
     */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The scanner answers with this code, as CodeScanWxActivity does when its camera reads one. */
    private fun scan(activity: Activity, request: Intent, code: String) =
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, code))

    @Test
    fun nearestStationIsRecommendedStartChargingAndScanToCharge() {
        val (activity, sheet) = openSheet()
        assertEquals("站点推荐", sheet.findViewById<TextView>(R.id.tv_Title).text)
        assertEquals(listOf("西溪花园充电站"), rows(sheet).map(::name))
        // The default fix lies on the recommended station, hence a distance of 0m.
        assertEquals("0m", rows(sheet)[0].findViewById<TextView>(R.id.tv_Distance).text)

        sheet.findViewById<Button>(R.id.btn_StartCharging).performClick()
        val start = started(activity)
        assertEquals(ScanStationActivity::class.java.name, start.component!!.className)
        assertEquals("330106000001", start.getStringExtra("content"))

        // Scan to charge: signed in, camera allowed, the camera sees a pile's code link.
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (again, sheet2) = openSheet()
        sheet2.findViewById<Button>(R.id.btn_ScanCharging).performClick()
        val request = started(again)
        assertEquals(CodeScanWxActivity::class.java.name, request.component!!.className)
        // Only the link's last path segment, W03 suffix included, reaches ScanActivity as the
        // content.
        scan(again, request, "https://qr.example/pile/330106000001W03")
        val charge = started(again)
        assertEquals(ScanActivity::class.java.name, charge.component!!.className)
        assertEquals("330106000001W03", charge.getStringExtra("content"))
    }

    @Test
    fun aWifiLinkStationStartsItsWifiRequestAndTheSheetCloses() {
        // This fix lies near a different station, whose start takes the WiFi path instead of
        // opening a screen.
        val (activity, sheet) = openSheet(31.3160, 120.6300)
        assertEquals(listOf("平江路汽车充电站"), rows(sheet).map(::name))
        sheet.findViewById<Button>(R.id.btn_StartCharging).performClick()
        activity.supportFragmentManager.executePendingTransactions() // closed before the answer comes
        assertNull(sheet(activity))
        settle { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is passed as the message so a failure shows what was displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("WiFi配置 - 用户名: HL_320508000001"))
    }

    @Test
    fun tapsDuringAListUpdateAndClosingDuringTheLoadAreHarmless() {
        val (_, sheet) = openSheet()
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerView_Stations)
        (list.adapter as ChargingStationAdapter).setDisplayMode(ChargingStationAdapter.DisplayMode.RECOMMENDATION)
        rows(sheet)[0].performClick() // before the update is laid out: ignored
        // settle { true } advances just one 50 ms step so the update can finish.
        settle { true }
        assertEquals("站点推荐", sheet.findViewById<TextView>(R.id.tv_Title).text)

        val crashes = mutableListOf<Throwable>()
        // A crash from a load answering into a closed sheet lands in this handler instead of being
        // lost; the handler is cleared in finally.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.findViewById<View>(R.id.main_charge).performClick()
            // Commits the show so the sheet's view exists for the close tap while stations are
            // still loading.
            activity.supportFragmentManager.executePendingTransactions()
            sheet(activity)!!.findViewById<View>(R.id.iv_Close).performClick() // while the stations load
            activity.supportFragmentManager.executePendingTransactions()
            // Real time for the background load to answer after the sheet is gone.
            Thread.sleep(500)
            settle { sheet(activity) == null }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    // ---- the rules the sheet rests on ----

    @Test
    fun startChargingRoutesThePickedStationsFirstCodeByItsShape() {
        val (activity, sheet) = openSheet()
        rows(sheet)[0].performClick() // the recommendation opens the full list
        settle { rows(sheet).size > 1 && sheet.findViewById<TextView>(R.id.tv_Title).text == "选择站点" }
        rows(sheet).first { name(it) == "黄龙体育中心汽车充电站" }.performClick()
        // Picking a row narrows the sheet back to that one station.
        settle { rows(sheet).size == 1 }
        assertEquals("黄龙体育中心汽车充电站", name(rows(sheet)[0]))

        sheet.findViewById<Button>(R.id.btn_StartCharging).performClick()
        val start = started(activity)
        assertEquals(ScanCarActivity::class.java.name, start.component!!.className)
        // This station's first code is eight digits and goes to ScanCarActivity.
        assertEquals("88000001", start.getStringExtra("content"))
    }

    @Test
    fun scannedCodesRouteByTheirShape() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (activity, sheet) = openSheet()
        // Each scanned text maps to the screen expected and the content extra it should carry;
        // links contribute only their final segment.
        val routes = listOf(
            "88000001" to (ScanCarActivity::class.java to "88000001"),
            "https://qr.example/s/330106000001" to (ScanStationActivity::class.java to "330106000001"),
            "https://qr.example/scanPhone/NS0001" to (ScanNewStationActivity::class.java to "NS0001"),
        )
        for ((code, route) in routes) {
            sheet.findViewById<Button>(R.id.btn_ScanCharging).performClick()
            scan(activity, started(activity), code)
            val next = started(activity)
            // The code is the assertion message, so a failure names the case.
            assertEquals(code, route.first.name, next.component!!.className)
            assertEquals(route.second, next.getStringExtra("content"))
        }
        // A bare twelve-digit code and a link with a five-digit tail match no route.
        for (code in listOf("330106000001", "https://qr.example/s/12345")) {
            sheet.findViewById<Button>(R.id.btn_ScanCharging).performClick()
            scan(activity, started(activity), code)
            assertNull(code, shadowOf(activity).nextStartedActivity)
            settle { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast())
            // Clears the toast so the next case's settle waits for its own toast.
            ShadowToast.reset()
        }
    }

    @Test
    fun withoutALocationFixTheSheetSaysSoAndOffersOnlyScanning() {
        // A 0.0, 0.0 fix is handled as no location.
        val (_, sheet) = openSheet(0.0, 0.0)
        assertEquals("温馨提示", sheet.findViewById<TextView>(R.id.tv_Title).text)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.layout_NoStation).visibility)
        assertEquals("定位失败，请检查定位权限", (sheet.findViewById<ViewGroup>(R.id.layout_NoStation).getChildAt(0) as TextView).text)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.btn_StartCharging).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.btn_ScanCharging).visibility)
    }

    @Test
    fun scanningAsksForSignInThenForTheCamera() {
        val (activity, sheet) = openSheet()
        sheet.findViewById<Button>(R.id.btn_ScanCharging).performClick()
        // Not signed in, the login screen shows up on the app's shadow rather than the activity's.
        assertEquals("com.lanmedex.ce.LoginActivity", shadowOf(app).nextStartedActivity.component!!.className)

        signIn()
        sheet.findViewById<Button>(R.id.btn_ScanCharging).performClick()
        // Signed in but without the camera grant, the tap shows a permission dialog and starts
        // nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("权限", ask.findViewById<TextView>(com.lanmedex.common_view.R.id.title).text)
        ask.findViewById<View>(com.lanmedex.common_view.R.id.commit).performClick()
        // After the dialog's commit the scanner starts even though the camera is not yet granted.
        val request = started(activity)
        assertEquals(CodeScanWxActivity::class.java.name, request.component!!.className)
        activity.supportFragmentManager.executePendingTransactions()
        scan(activity, request, "88000001") // the sheet stays to take the scanner's answer
        assertEquals(ScanCarActivity::class.java.name, started(activity).component!!.className)

        // The scanner asks for the camera itself: refused, it ends with no result.
        val refused = Robolectric.buildActivity(CodeScanWxActivity::class.java, request).setup().get()
        val asked = shadowOf(refused).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)
        // A refusal finishes with RESULT_CANCELED and no data, so no code reaches the sheet.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)

        // Granted, the next tap opens the scanner at once.
        val scanner = Robolectric.buildActivity(CodeScanWxActivity::class.java, request).setup().get()
        val again = shadowOf(scanner).lastRequestedPermission
        // The grant is recorded on the app before the result is delivered, so later permission
        // checks pass and the next tap skips the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        scanner.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val (next, sheet2) = openSheet()
        sheet2.findViewById<Button>(R.id.btn_ScanCharging).performClick()
        assertEquals(CodeScanWxActivity::class.java.name, started(next).component!!.className)
    }
}
