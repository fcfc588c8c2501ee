package com.lanmedex.ce.activity.user

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Mine → my favourites (opened after the Mine tab's location fix), remove with confirmation. */
class UserCollectActivityTest : BackendTest() {

    private fun favourites() = runBlocking {
        result(HttpRequest.userService.collections(mapOf("lat" to 30.2741, "lon" to 120.1280).transferBody())).map { it.id }
    }

    @Test
    fun favouritesListByDistanceAndRemoveAfterConfirming() {
        signIn()
        runBlocking {
            HttpRequest.userService.userCollection("103").result()
            HttpRequest.userService.userCollection("101").result()
        }
        Constants.locationLat = 30.2741
        Constants.locationLng = 120.1280
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val activity = Robolectric.buildActivity(UserCollectActivity::class.java, Intent(app, UserCollectActivity::class.java))
            .setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        waitUntil(30_000) { recycler.findViewHolderForAdapterPosition(1) != null }

        fun row(i: Int) = recycler.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("西溪花园充电站", row(0).findViewById<TextView>(R.id.item_name).text)
        assertEquals("0米", row(0).findViewById<TextView>(R.id.item_distance).text)
        assertEquals("大关小区充电站", row(1).findViewById<TextView>(R.id.item_name).text)
        assertEquals("4.0km", row(1).findViewById<TextView>(R.id.item_distance).text)
        assertEquals("已收藏", row(0).findViewById<TextView>(R.id.item_collect).text)

        row(0).findViewById<TextView>(R.id.item_collect).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.lanmedex.common_view.R.id.commit).performClick()
        waitUntil { recycler.adapter!!.itemCount == 1 }
        assertEquals(listOf("103"), favourites())
    }
}
