/*
 * Checks MainFragment, the home tab of MainActivity, against the seeded backend: dictionaries kept
 * in Constants, banners and their web page, the notice, the video, the unread badge, the location
 * tile and the message and course tiles. DistrictGeocoder is installed through @Config as the
 * Geocoder shadow, so any reverse lookup yields one address with subLocality 西湖区, which the
 * location test expects on the tile and in Constants. home() builds a fresh activity and finds its
 * only MainFragment. badge reads the resource the message icon came from, so its two states
 * compare as drawable ids.
 */
package com.lanmedex.ce.fragment

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonArray
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.MainActivity
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.CourseActivity
import com.lanmedex.ce.activity.MessageCenterActivity
import com.lanmedex.ce.web.WebSpecialActivity
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.token
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.stub.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import xyz.doikki.videoplayer.player.VideoView
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** The device's geocoder names the district of a fix (the test stands in for it). */
@Implements(Geocoder::class)
class DistrictGeocoder {
    /**
     * Ignores its arguments, including maxResults, and returns the same single address for every
     * fix.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { subLocality = "西湖区"; setAddressLine(0, "文二西路") })
}

@Config(shadows = [DistrictGeocoder::class])
class MainFragmentTest : BackendTest() {

    @Before
    fun mediaInfo() {
        // Every media source reports a 10000 ms length and no preparation delay, so the home video
        // can reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
    }

    private fun home(): Pair<MainActivity, MainFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless exactly one MainFragment is attached.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
    }

    /**
     * The badge state is the drawable resource that the message tile's image was created from.
     */
    private fun badge(fragment: MainFragment) = shadowOf(fragment.hlMessage.drawable).createdFromResId

    @Test
    fun homeShowsDictionariesBannersNoticeVideoAndBadge_bannerTapOpensItsPage() {
        signIn()
        val (_, fragment) = home()
        // Waits for the playing video and the unread badge together, since both arrive some time
        // after the tab opens.
        waitUntil { fragment.hlVideo.currentPlayState == VideoView.STATE_PLAYING && badge(fragment) == R.drawable.hl_message_select }
        // Dictionary answers are stored in Constants, so they are checked there rather than on
        // screen.
        assertEquals(listOf("48V", "60V", "72V"), Constants.batteryVolts.map { it.name })
        assertEquals(listOf(1, 2, 3), Constants.batteryTypes.map { it.value })
        assertEquals(View.VISIBLE, fragment.hlNoticeLayout.visibility)
        val notice = fragment.hlNotice.text.toString()
        // The notice has to contain the home notices and leave out the one meant for the charging
        // record page.
        assertTrue(notice, notice.contains("春节期间客服工作时间") && notice.contains("注意用电安全") && !notice.contains("充电记录页面公告"))
        assertEquals(2, fragment.bannerAdapter.realCount)

        val page = fragment.banner.findViewById<ImageView>(R.id.item_img)
        page.performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(WebSpecialActivity::class.java.name, intent.component?.className)
        val url = intent.getStringExtra("url")!!
        // The data index is one less than the pager's current item, as this lookup assumes.
        assertEquals(fragment.bannerAdapter.getData(fragment.banner.currentItem - 1).name, intent.getStringExtra("title"))
        // The page URL sits under the backend's static path with the session token appended.
        assertTrue(url, url.startsWith("$backend/static/") && url.endsWith("token=" + token()))

        val web = Robolectric.buildActivity(WebSpecialActivity::class.java, intent).setup().get()
        // The web screen loads exactly the URL it was given and shows the title extra.
        assertEquals(url, shadowOf(web.webView).lastLoadedUrl)
        assertEquals(intent.getStringExtra("title"), web.title.title.text.toString())
    }

    @Test
    fun locationTapFillsTheDistrictFromAOneShotFix() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With location allowed and GPS enabled, the tap reads this last known fix, whose
        // coordinates come back through Constants below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2741; longitude = 120.1280; time = System.currentTimeMillis()
        })
        val (_, fragment) = home()

        fragment.hlLocation.performClick()
        waitUntil { fragment.hlLocation.text == "西湖区" }
        // Compared with a 1e-9 tolerance since the values are doubles.
        assertEquals(30.2741, Constants.locationLat, 1e-9)
        assertEquals(120.1280, Constants.locationLng, 1e-9)
        assertEquals("西湖区", Constants.locationAddress)
    }

    @Test
    fun messageAndCourseTilesOpenTheirScreens() {
        signIn()
        val (activity, fragment) = home()
        fragment.hlMessage.performClick()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        fragment.hlCourse.performClick()
        assertEquals(CourseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun noticeHidesWhenThereIsNoneForTheHomePlace() {
        // remove returns the seeded notices so the finally block can restore them for the other
        // tests.
        val notices = Backend.seed().remove("notices")
        try {
            Backend.seed().add("notices", JsonArray())
            val (_, fragment) = home()
            // Waits for the video so the home data has been applied before the notice is checked.
            waitUntil { fragment.hlVideo.visibility == View.VISIBLE }
            assertEquals(View.GONE, fragment.hlNoticeLayout.visibility)
        } finally {
            Backend.seed().add("notices", notices)
        }
    }

    @Test
    fun badgeFollowsTheUnreadCounts() = runBlocking {
        signIn()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = home.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        waitUntil { badge(fragment) == R.drawable.hl_message_select }
        // Reading every list marks its messages read; the badge clears on the next return to home.
        listOf(0, 1, 2).forEach { HttpRequest.messageService.messageList(mapOf("page" to 1, "limit" to 10, "messageClass" to it)) }
        // pause then resume runs the fragment's resume handling again, which fetches the unread
        // counts anew.
        home.pause().resume()
        waitUntil { badge(fragment) == R.drawable.hl_message_normal }
    }

    @Test
    fun refusedLocationIsRememberedAndThenOnlyToasts() {
        val (activity, fragment) = home()
        fragment.hlLocation.performClick()
        // With location not granted, the tap first shows a dialog whose commit requests the
        // permissions.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.commit).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Every requested permission is denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The refusal is stored as false under isLocation; the default of true shows that it was
        // written.
        assertFalse(SPUtils.getInstance().getBoolean("isLocation", true))

        ShadowDialog.reset()
        fragment.hlLocation.performClick()
        // Once refused, the tap shows no dialog, only a toast, and the tile keeps its text.
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("定位功能异常，请到应用设置界面开启位置权限",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals("定位", fragment.hlLocation.text.toString())
    }
}
