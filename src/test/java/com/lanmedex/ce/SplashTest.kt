/*
 * Drives the splash screen's first-run consent with Robolectric and checks what each answer leaves
 * behind. Accepting stores the is_read_protocol preference. Once the main looper has idled two
 * seconds, the splash starts MainActivity and finishes, and that screen opens on its home tab and
 * shows MineFragment when the user tab is tapped. Declining finishes the splash with the flag
 * still false. With the flag set by hand, a new splash shows no dialog and moves on to
 * MainActivity by itself.
 */
package com.lanmedex.ce

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SplashTest : BackendTest() {

    @Test
    fun firstRunConsentOpensTheMainScreenWithHomeAndMineTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        consent.findViewById<TextView>(R.id.submit).performClick()
        assertTrue(SPUtils.getInstance().getBoolean("is_read_protocol", false))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        assertTrue(main.findViewById<View>(R.id.main_home).isSelected)
        main.findViewById<View>(R.id.main_user).performClick()
        assertTrue(main.findViewById<View>(R.id.main_user).isSelected)
        assertTrue(main.supportFragmentManager.fragments.any { it is com.lanmedex.ce.fragment.MineFragment && it.isVisible })
    }

    @Test
    fun declineFinishesWithoutConsentAndALaterRunSkipsTheDialog() {
        val declined = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel).performClick()
        assertTrue(declined.isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean("is_read_protocol", false))

        SPUtils.getInstance().put("is_read_protocol", true)
        // Forgets the dialog from the declined run, so getLatestDialog returning null below can
        // only mean the new splash showed none.
        ShadowDialog.reset()
        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // The launch is bracketed by two idles: nothing has started after 1,900 ms, and
        // MainActivity has started after 2,100 ms in all.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1_900))
        assertNull(shadowOf(later).peekNextStartedActivity())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }
}
