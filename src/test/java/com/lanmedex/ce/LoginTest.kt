package com.lanmedex.ce

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.isLogin
import com.lanmedex.common_base.startLogin
import com.lanmedex.ce.wxapi.WXEntryActivity
import com.lanmedex.stub.backend.Backend
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

class LoginTest : BackendTest() {

    /**
     * startLogin starts the screen from the app context, so the intent is taken from the
     * application's shadow and used to build the screen.
     */
    private fun openLogin(): LoginActivity {
        startLogin()
        val route = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .nextStartedActivity
        assertEquals(LoginActivity::class.java.name, route.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, route).setup().get()
    }

    /**
     * The agreement box is ticked first; without it the phone button only shows a toast, as
     * signInRulesStopBadInput checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the captcha answer for real
    fun phoneSignIn() {
        val login = openLogin()
        login.findViewById<TextView>(R.id.login_check).performClick()
        login.findViewById<TextView>(R.id.login_phone).performClick()
        val toRegister = shadowOf(login).nextStartedActivityForResult
        assertEquals(RegisterActivity::class.java.name, toRegister.intent.component!!.className)

        val register = Robolectric.buildActivity(RegisterActivity::class.java, toRegister.intent).setup().get()
        val phone = newPhone()
        register.findViewById<EditText>(R.id.register_phone).setText(phone)
        register.findViewById<TextView>(R.id.register_get).performClick()
        val verify = ShadowDialog.getLatestDialog()
        val picture = verify.findViewById<ImageView>(R.id.verifyImg)
        // The captcha picture loads asynchronously, so the dialog is polled until its image has a
        // drawable.
        waitUntil { picture.drawable != null }
        // A 200 answer that is no picture (here a JSON list) leaves the picture as it was.
        register.url = "$backend/app-api/banner/list"
        picture.performClick()
        runLooperFor(1000)
        assertTrue(verify.isShowing && picture.drawable != null)
        verify.findViewById<EditText>(R.id.verifyCode).setText(Backend.captchaCode(phone))
        verify.findViewById<TextView>(R.id.verifyCommit).performClick()
        // An SMS code exists only once the backend has accepted the captcha; after that, the
        // get-code button's text must end in "s".
        waitUntil { Backend.lastSmsCode(phone) != null }
        waitUntil { register.findViewById<TextView>(R.id.register_get).text.endsWith("s") }

        register.findViewById<EditText>(R.id.register_code).setText(Backend.lastSmsCode(phone))
        register.findViewById<TextView>(R.id.register).performClick()
        // The register screen finishing with RESULT_OK, a stored token, and user info holding the
        // phone together show that the session was saved.
        waitUntil { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertTrue(isLogin())
        assertTrue(SPUtils.getInstance().getString("userInfo").contains(phone))
    }

    /**
     * With no WeChat app present, the button only shows a toast, so the answer is handed straight
     * to WXEntryActivity.
     */
    @Test
    fun weChatSignInTakesTheCodeWeChatHandsBack() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        login.findViewById<TextView>(R.id.login_check).performClick()
        login.findViewById<TextView>(R.id.login_wx).performClick()
        assertEquals("您还未安装微信客户端", lastToast())

        val answer = SendAuth.Resp().apply { errCode = 0; code = "wx-code-1"; state = "loginInfo" }
        // The entry screen must finish at once and forward the code to LoginActivity. Handing that
        // intent to the live login screen through newIntent completes the sign-in.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswer(WXEntryActivity::class.java, answer)).setup().get()
        assertTrue(entry.isFinishing)
        val back = shadowOf(entry).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        controller.newIntent(back)
        waitUntil { login.isFinishing }
        assertTrue(isLogin())
    }

    /**
     * Each rule is checked in turn on the same screens, and the toast is compared after every
     * click.
     */
    @Test
    fun signInRulesStopBadInput() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.login_phone).performClick()
        assertEquals("请阅读并勾选用户协议和隐私政策", lastToast())
        assertEquals(null, shadowOf(login).nextStartedActivityForResult)

        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.register_phone).setText("1380000")
        register.findViewById<TextView>(R.id.register_get).performClick()
        assertEquals("请输入正确手机号", lastToast())

        val phone = newPhone()
        register.findViewById<EditText>(R.id.register_phone).setText(phone)
        // A valid phone with a three-digit code still fails the code check before any SMS has been
        // sent.
        register.findViewById<EditText>(R.id.register_code).setText("123")
        register.findViewById<TextView>(R.id.register).performClick()
        assertEquals("请输入正确验证码", lastToast())

        // A wrong captcha sends no SMS code.
        register.findViewById<TextView>(R.id.register_get).performClick()
        val verify = ShadowDialog.getLatestDialog()
        waitUntil { Backend.captchaCode(phone) != null }
        verify.findViewById<EditText>(R.id.verifyCode).setText("wrong")
        verify.findViewById<TextView>(R.id.verifyCommit).performClick()
        // Waits for a new toast from the captcha submission, then confirms the backend stored no
        // SMS code for this phone.
        waitUntil { lastToast() != "请输入正确验证码" }
        assertEquals(null, Backend.lastSmsCode(phone))
        assertFalse(isLogin())
    }

    /**
     * Signs in, then replaces the token with one the backend refuses. The app must clear the token
     * and user info and open LoginActivity from the app context.
     */
    @Test
    fun aRefusedSessionIsClearedAndLoginOpens() {
        signIn()
        SPUtils.getInstance().put("token", "expired")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // userInfo needs the session, so the request carries the replaced token.
        register.launch({ com.lanmedex.common_data.HttpRequest.userService.userInfo().let { com.lanmedex.common_base.result(it) } })
        waitUntil { !isLogin() }
        assertEquals("", SPUtils.getInstance().getString("userInfo"))
        val opened = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertNotNull(opened)
        assertEquals(LoginActivity::class.java.name, opened.component!!.className)
    }
}
