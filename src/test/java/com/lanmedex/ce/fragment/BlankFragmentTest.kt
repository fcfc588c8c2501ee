// Job 26 (Mine tab). Moves to src/test/java/com/lanmedex/ce/fragment/ when BlankFragment and
// MainActivity come into the build; it passed there with the other issues' screens stood in.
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

class BlankFragmentTest : BackendTest() {

    @Test
    fun mineTabShowsPlaceholdersThenTheStoredUserAndRefreshesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val main = controller.setup().get()
        main.findViewById<android.view.View>(R.id.main_user).performClick()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("去登录", "暂无", "暂无", "暂无"), listOf(text(R.id.user_name), text(R.id.user_code), text(R.id.user_coin), text(R.id.user_time)))

        // Signing in happens on the login screen, above this one.
        controller.pause().stop()
        val phone = signIn()
        controller.restart().resume()
        val user = getUserInfo()!!
        assertEquals(user.nickName, text(R.id.user_name))
        assertEquals(phone, text(R.id.user_phone))
        assertEquals(user.userNo, text(R.id.user_code))
        assertEquals("￥20.00", text(R.id.user_coin))
        assertEquals("${user.freeTime}分钟", text(R.id.user_time))

        runBlocking { result(HttpRequest.userService.userEdit(mapOf("nickName" to "换了名字", "birthday" to "").transferBody())) }
        main.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); text(R.id.user_name) == "换了名字" }
        assertEquals("换了名字", getUserInfo()!!.nickName)
    }
}
