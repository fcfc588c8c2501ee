/*
 * Drives the whole MainActivity against the test backend and checks the Mine tab's user panel. It
 * shows placeholders while signed out, then the stored user after a sign-in, and picks up a name
 * changed on the server after a pull-to-refresh. Signing out ends the session both locally and on
 * the backend. The expected values come from the shared helpers getUserInfo, isLogin and token, so
 * the screen is compared with what the app has stored.
 */
package com.lanmedex.ce.fragment

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.MainActivity
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getUserInfo
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MineFragmentTest : BackendTest() {

    @Test
    fun mineTabShowsPlaceholdersThenTheStoredUserAndRefreshesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val main = controller.setup().get()
        main.findViewById<android.view.View>(R.id.main_user).performClick()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("去登录", "暂无", "暂无", "暂无"), listOf(text(R.id.user_name), text(R.id.user_code), text(R.id.user_coin), text(R.id.user_time)))

        // Signing in happens on the login screen, above this one.
        controller.pause().stop()
        // Signing in while the activity is stopped, then restarting it, means the panel must load
        // the user on restart and resume, not at creation.
        val phone = signIn()
        controller.restart().resume()
        val user = getUserInfo()!!
        assertEquals(user.nickName, text(R.id.user_name))
        assertEquals(phone, text(R.id.user_phone))
        assertEquals(user.userNo, text(R.id.user_code))
        // The expected balance is fixed by the backend seed and shown with a currency sign and two
        // decimals.
        assertEquals("￥20.00", text(R.id.user_coin))
        assertEquals("${user.freeTime}分钟", text(R.id.user_time))

        // The name is changed on the server directly, so only the refresh can bring it to the
        // screen.
        runBlocking { result(HttpRequest.userService.userEdit(mapOf("nickName" to "换了名字", "birthday" to "").transferBody())) }
        main.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        // Each poll moves the main looper's clock on by 200 ms, so delayed refresh work gets to
        // run. The loop ends once the new name shows.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); text(R.id.user_name) == "换了名字" }
        // The refresh also rewrites the stored user, not just the label.
        assertEquals("换了名字", getUserInfo()!!.nickName)
    }

    @Test
    fun signOutFromMineEndsTheSessionAndShowsThePlaceholders() {
        // Keeps the token from before sign-out so it can be put back below.
        val token = run { signIn(); com.lanmedex.common_base.token() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.main_user).performClick()
        main.findViewById<android.view.View>(R.id.user_exit).performClick()
        // The commit button of the confirmation dialog starts the sign-out.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.commit).performClick()
        waitUntil { !com.lanmedex.common_base.isLogin() }
        assertEquals("退出登录成功", lastToast())
        assertEquals("去登录", main.findViewById<TextView>(R.id.user_name).text.toString())
        // The backend no longer takes the old token.
        com.blankj.utilcode.util.SPUtils.getInstance().put("token", token)
        val refused = runCatching { runBlocking { result(HttpRequest.userService.userInfo()) } }.exceptionOrNull()
        assertEquals(401, (refused as com.lanmedex.common_base.net.HttpCodeException).status)
    }
}
