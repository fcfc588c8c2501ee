/*
 * Exercises UserPhoneActivity's phone change: local input checks, the captcha dialog, the SMS
 * countdown and the final bind. The successful path reads the captcha answer and the SMS code for
 * the new number back from Backend, types them in, then confirms the saved mobile with
 * getUserInfo. The countdown test writes the SPUtils key time directly, so it depends on the
 * screen working out the remaining seconds from that stored timestamp when it opens.
 */
package com.lanmedex.ce.activity.user

import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.ce.BackendTest
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.getUserInfo
import com.lanmedex.ce.view.VerifyDialog
import com.lanmedex.stub.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.time.Duration

class UserPhoneActivityTest : BackendTest() {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the captcha answer for real
    fun changePhoneWithCaptchaAndSmsCode() {
        signIn()
        val newPhone = newPhone()
        val activity = open(UserPhoneActivity::class.java)
        val get = activity.findViewById<TextView>(R.id.bind_get)
        activity.findViewById<EditText>(R.id.bind_phone).setText(newPhone)
        get.performClick()

        val dialog = latestDialog() as VerifyDialog
        // Both the drawn picture and the backend's recorded answer for this number are needed
        // before the answer can be typed.
        waitUntil { dialog.verifyImg.drawable != null && Backend.captchaCode(newPhone) != null }
        // A 200 answer that is no picture (here a JSON list) leaves the picture as it was.
        activity.url = "$backend/app-api/banner/list"
        dialog.verifyImg.performClick()
        // Gives the refresh request time to answer before checking that the dialog is still open
        // with a picture.
        runLooperFor(1000)
        assertTrue(dialog.isShowing && dialog.verifyImg.drawable != null)
        dialog.verifyCode.setText(Backend.captchaCode(newPhone))
        dialog.verifyCommit.performClick()
        // A correct captcha sends the SMS and starts the countdown at 60s with the button
        // disabled.
        waitUntil { Backend.lastSmsCode(newPhone) != null && get.text.toString() == "60s" }
        assertFalse(get.isEnabled)

        activity.findViewById<EditText>(R.id.bind_code).setText(Backend.lastSmsCode(newPhone))
        activity.findViewById<TextView>(R.id.bind).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(newPhone, getUserInfo()!!.mobile)
        assertEquals("绑定成功", lastToast())
    }

    @Test
    fun phoneAndCodeAreCheckedBeforeAnyRequest() {
        signIn()
        val activity = open(UserPhoneActivity::class.java)
        val phone = activity.findViewById<EditText>(R.id.bind_phone)
        // Seven digits are refused with a toast and no captcha dialog appears.
        phone.setText("1390000")
        activity.findViewById<TextView>(R.id.bind_get).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入正确手机号", lastToast())
        assertNull(latestDialog())

        phone.setText(newPhone())
        // A five-digit code is refused the same way and the screen stays open.
        activity.findViewById<EditText>(R.id.bind_code).setText("12345")
        activity.findViewById<TextView>(R.id.bind).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入正确验证码", lastToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun countdownGoesOnFromTheLastRequestWhenTheScreenReopens() {
        signIn()
        // Stored 45 s ago, so 60 - 45 leaves 15 s on reopening; idling 16 s then runs past the end
        // and re-enables the button.
        SPUtils.getInstance().put("time", System.currentTimeMillis() - 45_000)
        val get = open(UserPhoneActivity::class.java).findViewById<TextView>(R.id.bind_get)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("15s", get.text.toString())
        assertFalse(get.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals("获取验证码", get.text.toString())
        assertTrue(get.isEnabled)

        // Without a stored time the button starts ready.
        SPUtils.getInstance().remove("time")
        val fresh = open(UserPhoneActivity::class.java).findViewById<TextView>(R.id.bind_get)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("获取验证码", fresh.text.toString())
        assertTrue(fresh.isEnabled)
    }
}
