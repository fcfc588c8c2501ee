/*
 * Runs LocateSearchActivity, the station map, with a simulated GPS fix at station 101 and a fixed
 * screen size. It checks the panel, markers, search dialog, favourite, navigation sheet and
 * station-type filters against the test backend. openMap grants location, enables GPS, sets the
 * fix and waits for the panel to name the station, then waits for settled. Markers are the
 * MapView's children titled name-index. drag sends a four-event touch gesture from the map's
 * centre through the window's decor view.
 */
package com.lanmedex.ce.activity

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.amap.api.maps.MapView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The station map as the home tab opens it, located at a station. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LocateSearchActivityTest : BackendTest() {

    /**
     * The application context, used for permissions, the location service, the package manager and
     * started activities.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The device stands at station 101 (西溪花园) with location allowed. */
    private fun openMap(): LocateSearchActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix sits at the coordinates the tests expect for station 101, so that station's
        // panel distance reads 0米.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2741
            longitude = 120.1280
            time = System.currentTimeMillis()
        })
        val activity = Robolectric.buildActivity(LocateSearchActivity::class.java, Intent(app, LocateSearchActivity::class.java))
            .setup().get()
        // The map counts as located only once the first station is named; 30 s allows for the map
        // and the station loads.
        waitUntil(30_000) { text(activity, R.id.item_name) == "西溪花园充电站" }
        settled(activity)
        return activity
    }

    /** Waits until the screen's loads have all come back. */
    private fun settled(activity: LocateSearchActivity) = waitUntil(30_000) {
        // Each coroutine launched in lifecycleScope is a child of its job, so no children means no
        // load is still running.
        activity.lifecycleScope.coroutineContext.job.children.none()
    }

    private fun text(activity: LocateSearchActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun map(activity: LocateSearchActivity) = activity.findViewById<MapView>(R.id.mapView)

    /** The station markers on the map, by the title the app gives them ("name-index"). */
    private fun markers(activity: LocateSearchActivity): List<View> = map(activity).let { map ->
        (0 until map.childCount).map { map.getChildAt(it) }.filter { it.contentDescription != null }
    }

    /**
     * Only map children with a content description count as markers. Matching on the name followed
     * by a dash keeps a station from matching another whose name merely starts with it.
     */
    private fun marker(activity: LocateSearchActivity, name: String) =
        markers(activity).first { it.contentDescription.startsWith("$name-") }

    private fun drag(activity: LocateSearchActivity, dx: Float, dy: Float) {
        val map = map(activity)
        val at = IntArray(2).also { map.getLocationInWindow(it) }
        // The gesture starts at the map's centre in window coordinates, since the events enter
        // through the decor view.
        val x = at[0] + map.width / 2f
        val y = at[1] + map.height / 2f
        val t = SystemClock.uptimeMillis()
        // DOWN, then MOVEs at half and full distance, then UP at the end point, all with the one
        // timestamp t.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
            .forEach { (action, part) ->
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx * part, y + dy * part, 0))
            }
    }

    /**
     * The toast's text is read from its view, either the view itself when it is a TextView or its
     * android.R.id.message child.
     */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.let { view ->
        (view as? TextView ?: view.findViewById(android.R.id.message)).text?.toString()
    }

    @Test
    fun mapLoadsStationsAroundTheCameraAndAMarkerTapFillsThePanel() {
        val activity = openMap()
        assertEquals("西湖区文二西路西溪花园北门", text(activity, R.id.item_locate))
        assertTrue(text(activity, R.id.item_free).matches(Regex("空闲\\d+")))
        assertEquals("共12", text(activity, R.id.item_all))
        assertEquals("0米", text(activity, R.id.item_distance))

        // Dragging the car station (about 570 m south, 480 m east) to the middle loads around the new centre.
        val scale = map(activity).map.scalePerPixel
        // Metres are turned into pixels by dividing by scalePerPixel; the negative offsets drag
        // the map left and up.
        drag(activity, -481 / scale, -567 / scale)
        // The new station's marker appearing shows that the load around the new centre has come
        // back.
        waitUntil { markers(activity).any { it.contentDescription.startsWith("文三路数码港充电站-") } }

        marker(activity, "黄龙体育中心汽车充电站").performClick()
        assertEquals("黄龙体育中心汽车充电站", text(activity, R.id.item_name))
        assertEquals("西湖区黄龙路1号地下停车场", text(activity, R.id.item_locate))
        assertTrue(text(activity, R.id.item_free).matches(Regex("空闲\\d+")))
        assertEquals("未收藏", text(activity, R.id.item_collect))
        // The car station is some 700-odd metres from the fix, so the distance is shown in metres.
        assertTrue(text(activity, R.id.item_distance).matches(Regex("7\\d\\d米")))
    }

    /** Searches 数码港 and picks its single result; the station's panel fills once the map has moved there. */
    private fun searchAndPick(activity: LocateSearchActivity) {
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        activity.findViewById<EditText>(R.id.search).apply { setText("数码港") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val recycler = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("文三路数码港充电站", row.findViewById<TextView>(R.id.item_name).text)

        row.performClick()
        waitUntil { text(activity, R.id.item_name) == "文三路数码港充电站" }
    }

    @Test
    fun searchByNameShowsTheResultsAndAPickMovesTheMapToIt() {
        val activity = openMap()
        searchAndPick(activity)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val picked = marker(activity, "文三路数码港充电站")
        // left plus right equals the width only when the marker is centred horizontally; one pixel
        // is allowed for rounding.
        assertTrue(Math.abs(map(activity).width - picked.left - picked.right) <= 1)
    }

    @Test
    fun withoutLeaveToLocateAPickedStationShowsWithNoDistance() {
        // No location permission is granted and no fix is set here, so the app has no position to
        // measure from.
        val activity = Robolectric.buildActivity(LocateSearchActivity::class.java, Intent(app, LocateSearchActivity::class.java))
            .setup().get()
        searchAndPick(activity)
        settled(activity)
        marker(activity, "黄龙体育中心汽车充电站").performClick()
        assertEquals("黄龙体育中心汽车充电站", text(activity, R.id.item_name))
        // With no position, the distance text is left empty.
        assertEquals("", text(activity, R.id.item_distance))
    }

    @Test
    fun favouriteFromTheMapPanelNeedsSignInAndReachesTheBackend() = runBlocking {
        signIn()
        val activity = openMap()
        activity.findViewById<TextView>(R.id.item_collect).performClick()
        waitUntil { text(activity, R.id.item_collect) == "已收藏" }
        assertTrue(activity.findViewById<TextView>(R.id.item_collect).isSelected)
        // Reads the favourites back from the backend with the same coordinates; only station 101
        // should be there.
        val saved = result(HttpRequest.userService.collections(mapOf("lat" to 30.2741, "lon" to 120.1280).transferBody()))
        assertEquals(listOf("101"), saved.map { it.id })
    }

    @Test
    fun distanceOpensNavigationWhichStartsTheInstalledMapApp() {
        // Registers the map app's package as installed, so the sheet's mapG choice launches it
        // directly.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        val activity = openMap()
        activity.findViewById<TextView>(R.id.item_distance).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<TextView>(R.id.mapG).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(started)
        // The started intent is an androidamap URI carrying the station's dlat and dlon; 120.1280
        // shows as 120.128 because the value is printed as a double.
        assertEquals("androidamap", started.data!!.scheme)
        assertEquals("30.2741", started.data!!.getQueryParameter("dlat"))
        assertEquals("120.128", started.data!!.getQueryParameter("dlon"))
        assertFalse(sheet.isShowing)
    }

    // ---- the rules the map rests on ----

    @Test
    fun filtersSendTheStationTypeAndOneAlwaysStaysOn() {
        val activity = openMap()
        val bike = activity.findViewById<View>(R.id.bike)
        val car = activity.findViewById<View>(R.id.car)
        // With both filters on, the two stations near the fix each have one marker.
        assertEquals(2, markers(activity).size)

        bike.performClick() // cars only: type "1"
        settled(activity)
        assertEquals(listOf("黄龙体育中心汽车充电站-0"), markers(activity).map { it.contentDescription.toString() })

        car.performClick() // turning off the last one turns the other back on: bikes only, type "0"
        assertTrue(bike.isSelected)
        assertFalse(car.isSelected)
        settled(activity)
        assertEquals(listOf("西溪花园充电站-0"), markers(activity).map { it.contentDescription.toString() })
    }

    @Test
    fun aLoadOverlappingEarlierOnesAddsOnlyNewStations() {
        val activity = openMap()
        val scale = map(activity).map.scalePerPixel
        drag(activity, -481 / scale, -567 / scale)
        waitUntil { markers(activity).any { it.contentDescription.startsWith("文三路数码港充电站-") } }
        // The reload overlaps what was already shown, yet each station keeps a single marker:
        // three names, none twice.
        assertEquals(
            listOf("文三路数码港充电站", "西溪花园充电站", "黄龙体育中心汽车充电站"),
            markers(activity).map { it.contentDescription.split("-")[0] }.sorted()
        )
    }

    @Test
    fun distancesShowInMetresBelowOneKilometreAndInKilometresAbove() {
        val activity = openMap()
        assertEquals("0米", text(activity, R.id.item_distance))
        activity.findViewById<EditText>(R.id.search).apply { setText("天一") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val recycler = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        val distance = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_distance).text
        // The first result for this query lies between 100 and 200 km away, so it shows in
        // kilometres with one decimal.
        assertTrue(distance.toString(), distance.matches(Regex("1\\d\\d\\.\\dkm")))
    }

    @Test
    fun aSearchWithoutResultsOnlyToasts() {
        val activity = openMap()
        activity.findViewById<EditText>(R.id.search).apply { setText("没有这个站") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { latestToast() != null }
        assertEquals("暂无搜索结果", latestToast())
        // An empty result shows no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun favouriteNeedsSignInFirst() {
        val activity = openMap()
        activity.findViewById<TextView>(R.id.item_collect).performClick()
        // Without sign-in the tap starts LoginActivity and leaves the panel unchanged.
        assertEquals("com.lanmedex.ce.LoginActivity", shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("未收藏", text(activity, R.id.item_collect))
    }

    @Test
    fun distanceAfterARefreshWithNoStationSelectedAsksForOne() {
        val activity = openMap()
        val scale = map(activity).map.scalePerPixel
        drag(activity, -100 / scale, -500 / scale) // station 101 leaves the screen, 105 stays on it
        settled(activity)
        // After the refresh no station is selected, so the distance tap below only toasts and the
        // screen stays open.
        activity.findViewById<View>(R.id.refresh).performClick()
        settled(activity)
        activity.findViewById<TextView>(R.id.item_distance).performClick()
        assertEquals("请选择站点", latestToast())
        assertFalse(activity.isFinishing)

        // Tapping a marker gives the panel a station again, and the distance tap now opens the
        // navigation sheet.
        marker(activity, "黄龙体育中心汽车充电站").performClick()
        activity.findViewById<TextView>(R.id.item_distance).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun navigationOffersTheMarketWhenTheMapAppIsAbsent() {
        // A market intent for the other map app is made resolvable, so with that app absent the
        // mapB choice goes to its market page.
        val market = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.baidu.BaiduMap"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "market"; name = "Market" }
        })
        val activity = openMap()
        activity.findViewById<TextView>(R.id.item_distance).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mapB).performClick()
        // Only the URI is compared, not the rest of the started intent.
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }
}
