package com.lanmedex.ce

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.common_base.apiLogin
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.stub.backend.Backend
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of the app's tests: the stand-in backend runs in-process on a loopback port and the app is
 * pointed at it through the ce.backend setting; every test starts signed out.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {

    @Before
    fun startSignedOut() {
        check(backend.isNotEmpty())
        // Each Robolectric sandbox (e.g. a NATIVE-graphics test class) runs its own backend: point the app at this one.
        System.setProperty("ce.backend", backend)
        SPUtils.getInstance().clear()
        // As in a fresh app process, PictureSelector's double-tap guard holds no earlier tap.
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * Closes the screens the test left open, as leaving the app would, so that their requests end
     * with the test and do not answer on the main thread while the next test is set up. The stored
     * settings go too: the next test's app starts as a fresh install, before its own @Before runs.
     */
    @After
    fun closeOpenScreens() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().filter { it != Stage.DESTROYED }.flatMap(monitor::getActivitiesInStage)
            .forEach(InstrumentationRegistry.getInstrumentation()::callActivityOnDestroy)
        shadowOf(Looper.getMainLooper()).idle()
        SPUtils.getInstance().clear()
    }

    /** Signs a new user in through the app's own services and stores the session as login does. */
    fun signIn(phone: String = newPhone()): String = runBlocking {
        URL(apiLogin() + "/api/captcha/$phone").readBytes()
        val captcha = Backend.captchaCode(phone)!!
        result(HttpRequest.registerService.getAuthCode(mapOf("account" to phone, "kaptchaCode" to captcha).transferBody()))
        val code = Backend.lastSmsCode(phone)!!
        val login = result(
            HttpRequest.loginService.loginByAuthCode(mapOf("account" to phone, "code" to code, "loginOs" to "2").transferBody())
        )
        SPUtils.getInstance().put("token", login.token)
        SPUtils.getInstance().put("userInfo", Gson().toJson(login.userEntity))
        phone
    }

    /**
     * The intent WeChat would send to one of the app's callback screens with this answer (WeChat
     * itself is not on the device): the answer's bundle plus the SDK's signed envelope.
     */
    fun weChatAnswer(screen: Class<*>, answer: BaseResp): Intent {
        val content = "answer"
        val sdkVersion = Build.VERSION.SDK_INT
        val extras = Bundle().apply { answer.toBundle(this) }
        return Intent(ApplicationProvider.getApplicationContext(), screen).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, sdkVersion, "com.tencent.mm"))
    }

    /** Runs the main looper until the condition holds, while the app's requests run on their threads. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for ms while the app's worker threads answer (nothing to wait for shows). */
    fun runLooperFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil(ms + 1000) { System.currentTimeMillis() > end }
    }

    /** The text of the toast shown last, once the main looper has run what it holds. */
    fun lastToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: textIn(toast.view)
    }

    private fun textIn(view: View?): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textIn(view.getChildAt(it)) }
        else -> null
    }

    companion object {
        private val phones = AtomicInteger(0)

        /** A phone number no other test has used. */
        fun newPhone(): String = "139%08d".format(phones.incrementAndGet() + (System.nanoTime() % 1000) * 10000)

        /** The backend's address, started once per test run. */
        val backend: String by lazy {
            "http://127.0.0.1:${Backend.start(0)}".also { System.setProperty("ce.backend", it) }
        }
    }
}
