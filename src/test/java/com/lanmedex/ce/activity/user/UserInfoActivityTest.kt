/*
 * Drives UserInfoActivity under Robolectric against the backend set up by BackendTest, covering
 * profile edits and WeChat binding. Each test signs in, opens the profile, acts through its views
 * and reads the stored profile back with getUserInfo, polling with waitUntil where the result
 * arrives later. Binding is simulated by building WXEntryActivity with a SendAuth response and
 * passing the intent it starts to the already open profile through its controller's newIntent.
 */
package com.lanmedex.ce.activity.user

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getUserInfo
import com.lanmedex.ce.view.NickNameDialog
import com.lanmedex.ce.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class UserInfoActivityTest : BackendTest() {

    @Test
    fun editAvatarNicknameAndBirthday() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // Granted before the screen opens so the avatar tap can start the picker directly, which
        // the next-started-activity check relies on.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        )
        val activity = open(UserInfoActivity::class.java)
        assertEquals("设置", activity.findViewById<TextView>(R.id.changeBirthday).text.toString())
        assertEquals("去绑定", activity.findViewById<TextView>(R.id.changeStatus).text.toString())

        // Runs a second of main-looper time so work queued while the screen opened is done before
        // the avatar tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<TextView>(R.id.changeHead).performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(PictureSelectorSupporterActivity::class.java.name, gallery.component!!.className)
        // The gallery hands the picked picture back through the listener the app gave it.
        val picture = File(app.cacheDir, "me.png")
        // An 8x8 PNG in the cache dir gives the listener a real file to upload.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(app, picture.path)))
        // Waits until the stored thumb contains /files/, that is, until the uploaded picture has
        // been saved to the profile.
        waitUntil { getUserInfo()!!.thumb.contains("/files/") }

        activity.findViewById<TextView>(R.id.changeName).performClick()
        // The dialog only updates the name label; nothing is saved until the commit tap, and only
        // after that tap is the backend copy checked.
        val name = latestDialog() as NickNameDialog
        name.verifyCode.setText("小蓝")
        name.verifyCommit.performClick()
        assertEquals("小蓝", activity.findViewById<TextView>(R.id.changeName).text.toString())

        activity.findViewById<TextView>(R.id.changeBirthday).performClick()
        // Confirms the date picker without changing it, so the label takes today's date in the
        // same yyyy-MM-dd form built below.
        clickText(latestDialog()!!.window!!.decorView, "确定")
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(today, activity.findViewById<TextView>(R.id.changeBirthday).text.toString())

        activity.findViewById<TextView>(R.id.commit).performClick()
        waitUntil { getUserInfo()!!.nickName == "小蓝" }
        assertEquals(today, getUserInfo()!!.birthday)
        assertEquals("修改成功", lastToast())
    }

    @Test
    fun bindWeChatThroughTheAuthAnswer() {
        signIn()
        // The controller is kept so later auth answers can be delivered with newIntent.
        val (screen, activity) = profile()
        activity.findViewById<TextView>(R.id.changeStatus).performClick()
        // With no WeChat client on the test device the tap only toasts; binding then comes from
        // the simulated auth answer.
        assertEquals("您还未安装微信客户端", lastToast())

        screen.newIntent(authAnswer(activity, "wx-auth-1"))
        val status = activity.findViewById<TextView>(R.id.changeStatus)
        waitUntil { status.text.toString() == "已绑定" }
        assertFalse(status.isEnabled)
        assertTrue(getUserInfo()!!.appWechatOpenid.isNotEmpty())
        assertEquals("绑定成功", lastToast())
    }

    @Test
    fun aWeChatAccountBoundElsewhereIsRefused() {
        signIn()
        // The code wx-auth-2 is first bound to one signed-in account; after signing in again the
        // same code is refused, and the current account's label and openid stay unbound.
        profile().let { (screen, activity) -> screen.newIntent(authAnswer(activity, "wx-auth-2")) }
        waitUntil { getUserInfo()!!.appWechatOpenid.isNotEmpty() }

        signIn()
        val (screen, activity) = profile()
        screen.newIntent(authAnswer(activity, "wx-auth-2"))
        waitUntil { lastToast() == "该微信已绑定其他账号" }
        assertEquals("去绑定", activity.findViewById<TextView>(R.id.changeStatus).text.toString())
        assertTrue(getUserInfo()!!.appWechatOpenid.isEmpty())
    }

    /**
     * Returns the controller together with its activity, since newIntent is called on the
     * controller.
     */
    private fun profile() = Robolectric.buildActivity(UserInfoActivity::class.java).setup().let { it to it.get() }

    /** WeChat's answer to the app's auth request, through WXEntryActivity, as it reaches the profile. */
    private fun authAnswer(profile: UserInfoActivity, code: String): android.content.Intent {
        // errCode 0 is the SDK's success value; each test passes its own code so the backend sees
        // a new or a repeated login as needed.
        val answer = SendAuth.Resp().apply { this.code = code; state = "userInfo"; errCode = 0 }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswer(WXEntryActivity::class.java, answer)).setup().get()
        val next = shadowOf(entry).nextStartedActivity
        // Fails unless the entry activity forwards the answer to the profile screen.
        assertEquals(profile.componentName, next.component)
        return next
    }
}
