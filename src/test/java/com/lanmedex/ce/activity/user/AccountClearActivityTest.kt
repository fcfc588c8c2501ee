package com.lanmedex.ce.activity.user

import android.app.Activity
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.common_base.net.HttpCodeException
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountClearActivityTest : BackendTest() {

    @Test
    fun deletingTheAccountClearsTheSessionAndClosesSettings() {
        signIn()
        val token = SPUtils.getInstance().getString("token")
        val setting = open(SettingActivity::class.java)
        setting.findViewById<android.view.View>(R.id.clearAccount).performClick()
        val started = shadowOf(setting).nextStartedActivityForResult
        assertEquals(AccountClearActivity::class.java.name, started.intent.component!!.className)

        val clear = open(AccountClearActivity::class.java, started.intent)
        clear.findViewById<TextView>(R.id.clear).performClick()
        latestDialog()!!.findViewById<TextView>(R.id.commit).performClick()
        waitUntil { clear.isFinishing }
        assertEquals("", SPUtils.getInstance().getString("token"))
        assertEquals(Activity.RESULT_OK, shadowOf(clear).resultCode)

        shadowOf(setting).receiveResult(started.intent, shadowOf(clear).resultCode, null)
        assertTrue(setting.isFinishing)

        SPUtils.getInstance().put("token", token)
        try {
            runBlocking { result(HttpRequest.userService.userInfo()) }
            fail("the deleted account must be gone")
        } catch (e: HttpCodeException) {
            assertEquals(401, e.status)
        }
    }
}
