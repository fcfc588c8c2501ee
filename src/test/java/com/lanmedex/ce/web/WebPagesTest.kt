/*
 * Opens the app's web screens on static pages served by the test backend and checks the title bar,
 * the loaded URL and the back key. For WebSpecialActivity it also checks how a page's file-chooser
 * request is answered. Answer records every ValueCallback call, so a test can assert the page got
 * exactly one answer and what it was. The chooser test follows three paths: dismissing the
 * permission prompt, denying the permission, and granting it. Granting leads to the picture
 * selector, where cancelling answers null and a pick answers the file's Uri. Selector results are
 * fed in by calling the listener held in the global SelectorProviders config.
 */
package com.lanmedex.ce.web

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import androidx.test.core.app.ApplicationProvider
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.common_web.WebUrlActivity
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class WebPagesTest : BackendTest() {

    @Test
    fun agreementPageShowsItsTitleAndAddress_backLeaves() {
        val url = "$backend/static/authotity.html"
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebUrlActivity::class.java)
            .putExtra("title", "用户协议").putExtra("url", url)
        val page = Robolectric.buildActivity(WebUrlActivity::class.java, intent).setup().get()
        assertEquals("用户协议", page.title.title.text.toString())
        // lastLoadedUrl is the URL the shadow WebView was last told to load, not a page that
        // really loaded.
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
        // With no earlier page in the WebView, back is expected to finish the activity rather than
        // step back in history.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
    }

    /**
     * value is null both before any answer and after a null answer, so calls is what tells the two
     * apart. A second answer would show as 2.
     */
    private class Answer : ValueCallback<Array<Uri>> {
        var calls = 0
        var value: Array<Uri>? = null
        override fun onReceiveValue(value: Array<Uri>?) { calls++; this.value = value }
    }

    @Test
    fun pageFileChooserGetsNullOnCancel_thenThePickedPicture() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebSpecialActivity::class.java)
            .putExtra("title", "安全充电指南").putExtra("url", "$backend/static/guide.html")
        val page = Robolectric.buildActivity(WebSpecialActivity::class.java, intent).setup().get()
        assertEquals("安全充电指南", page.title.title.text.toString())
        assertEquals("$backend/static/guide.html", shadowOf(page.webView).lastLoadedUrl)
        // Taken once and used for every later ask on this page.
        val chrome = shadowOf(page.webView).webChromeClient!!

        // An ask needs the user's leave for camera and pictures: closing that question, or
        // refusing the leave, answers the page with null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val closed = Answer()
        // Closing the prompt with cancel must answer this callback with null.
        chrome.onShowFileChooser(page.webView, closed, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        // (refused on a second page: answered here by hand, a page's first ask stays open to Android)
        val refusing = Robolectric.buildActivity(WebSpecialActivity::class.java, intent).setup().get()
        val refused = Answer()
        shadowOf(refusing.webView).webChromeClient!!.onShowFileChooser(refusing.webView, refused, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commit).performClick()
        // The request the activity made after commit. The reply denies every permission it asked
        // for, in an array of matching size.
        val denied = shadowOf(refusing).lastRequestedPermission
        refusing.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions,
            IntArray(denied.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Runs the posted work so the answer has arrived before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Expected: each callback answered exactly once, and with null.
        assertEquals(listOf(1, null, 1, null), listOf(closed.calls, closed.value, refused.calls, refused.value))

        // Given, the gallery opens.
        val cancelled = Answer()
        // By the WebChromeClient contract, true means the page keeps the callback and will answer
        // it itself.
        assertTrue(chrome.onShowFileChooser(page.webView, cancelled, null))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commit).performClick()
        val asked = shadowOf(page).lastRequestedPermission
        // Granting at the application level makes later permission checks pass, which is why the
        // second ask below skips the prompt.
        shadowOf(page.application).grantPermissions(*asked.requestedPermissions)
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        // Cancelling in the selector must reach the page as one null answer.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onCancel()
        assertEquals(1, cancelled.calls)
        assertEquals(null, cancelled.value)

        // Asked again with leave given, the gallery opens at once and the pick answers the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val picked = Answer()
        // No prompt this time: the granted permissions let the gallery open at once.
        chrome.onShowFileChooser(page.webView, picked, null)
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        val picture = File.createTempFile("pick", ".png")
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(picture.path, "image/png")))
        // The picked LocalMedia comes back as one file Uri built from its path.
        assertEquals(Uri.fromFile(picture), picked.value!!.single())
        // Leaving the page after the pick must not answer any callback again: both counts stay at
        // 1.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, picked.calls)
        assertEquals(1, cancelled.calls)
    }
}
