/*
 * Lets a user sign in with a phone number and an SMS code. Tapping the get-code button checks the
 * phone, builds a captcha image URL and opens a dialog. The image is fetched on a worker thread
 * and handed to a main-thread Handler. Submitting the dialog requests the SMS code, stores the
 * send time and runs a 60-second countdown on the button, which onResume picks up again from the
 * stored time. The register button checks the phone and a six-character code, logs in, saves the
 * token and user JSON, and finishes with RESULT_OK.
 */
package com.lanmedex.ce

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.ce.view.VerifyDialog
import com.lanmedex.common_base.apiLogin
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.login.UserLogin
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class RegisterActivity : BaseActivity() {
    lateinit var register: TextView
    lateinit var registerCode: EditText
    lateinit var registerGet: TextView
    lateinit var registerPhone: EditText

    /**
     * Set by the get-code click and read later by getBitmap on a worker thread; the dialog's image
     * click refetches whatever URL is stored here.
     */
    var url = ""
    var dialog: VerifyDialog? = null

    override fun layId(): Int {
        return R.layout.activity_register
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        registerPhone = findViewById(R.id.register_phone)
        registerCode = findViewById(R.id.register_code)
        registerGet = findViewById(R.id.register_get)
        register = findViewById(R.id.register)
        initClick()
    }


    /*****************************
     *
     * click
     *
     ****************************/
    private fun initClick() {
        registerGet.setOnClickListener {
            val phone = registerPhone.text.toString()
            if (!RegexUtils.isMobileExact(phone)) {
                showToast("请输入正确手机号")
                return@setOnClickListener
            }

            // Must be assigned before showVerifyBitmap and getBitmap, because both the first fetch
            // and later image refreshes read this field.
            url = apiLogin() + "/api/captcha/$phone"
            showVerifyBitmap()
            getBitmap()
        }

        register.setOnClickListener {
            val phone = registerPhone.text.toString()
            if (!RegexUtils.isMobileExact(phone)) {
                showToast("请输入正确手机号")
                return@setOnClickListener
            }
            val code = registerCode.text.toString()
            if (code.isNullOrEmpty() || code.length != 6) {
                showToast("请输入正确验证码")
                return@setOnClickListener
            }

            login(phone, code)
        }
    }


    /*****************************
     *
     * 获取验证码
     *
     ****************************/
    private fun getCode(account: String, verifyCode: String) {
        val map = mutableMapOf<String, Any>()
        map["account"] = account
        map["kaptchaCode"] = verifyCode
        launch({
            withContext(Dispatchers.IO) {
                val body = transferBody(map)
                result(HttpRequest.registerService.getAuthCode(body))
            }
            // Stored only after the request block returns, so timerSecond can rebuild the
            // countdown when the activity resumes.
            SPUtils.getInstance().put("time", System.currentTimeMillis())
            doSecond(60)
        })
    }

    override fun onResume() {
        super.onResume()
        timerSecond()
    }

    private fun timerSecond() {
        // Example: a code sent 15 s ago gives 60 - 15 = 45, so the countdown resumes at 45. With
        // no stored time, the elapsed value is huge and second is negative.
        val second = 60 - (System.currentTimeMillis() - SPUtils.getInstance().getLong("time")) / 1000
        // At exactly 0 the loop still runs once, showing "0s" for a second.
        if (second < 0) return

        launch({
            doSecond(second)
        })
    }

    private suspend fun doSecond(second: Long) {
        // The range is inclusive, so 60 downTo 0 shows 61 labels over about 61 seconds, with the
        // button disabled throughout.
        for (i in second downTo 0) {
            registerGet.setBackgroundResource(com.lanmedex.common_view.R.drawable.skeleton_circle_corner)
            registerGet.text = "${i}s"
            registerGet.isEnabled = false
            delay(1000)
        }
        registerGet.setBackgroundResource(R.drawable.login_green_circle)
        registerGet.text = "获取验证码"
        registerGet.isEnabled = true
    }


    /*****************************
     *
     * 点击登录
     *
     ****************************/
    private fun login(account: String, smsCode: String) {
        // Blocks repeated taps while the request runs; the complete callback passed to launch
        // turns the button back on.
        register.isEnabled = false
        val map = mutableMapOf<String, Any>()
        map["account"] = account
        map["code"] = smsCode
        map["loginOs"] = "2"
        launch({
            val login: UserLogin = withContext(Dispatchers.IO) {
                val body = transferBody(map)
                result(HttpRequest.loginService.loginByAuthCode(body))
            }

            SPUtils.getInstance().put("token", login.token)
            SPUtils.getInstance().put("userInfo", Gson().toJson(login.userEntity))

            setResult(Activity.RESULT_OK)
            finish()
        }, complete = {
            register.isEnabled = true
        })
    }


    /*****************************
     *
     * 弹出验证窗
     *
     ****************************/
    private fun showVerifyBitmap() {
        // Each tap builds a new dialog and replaces the field, so the Handler and the commit click
        // always use the latest one.
        dialog = VerifyDialog(this)
        dialog?.setImgClick {
            getBitmap()
        }
        dialog?.setCommitClick {
            val code = dialog?.getVerifyCode()
            getCode(registerPhone.text.toString(), code.toString())
            dialog?.dismiss()

        }
        dialog?.showSuper(311f)
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * can touch the dialog. The worker thread in getBitmap sends its result here.
     */
    private val bitmapHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 0 is the only what value that getBitmap sends.
            if (0 == msg.what) {
                // A 200 body that is no picture decodes to null and leaves the current image.
                val bitmap = msg.obj as Bitmap? ?: return
                dialog?.setVerifyImg(bitmap)
            }
        }
    }

    private fun getBitmap() {
        Thread(
            Runnable {
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(url).openConnection() as HttpURLConnection
                    connection.run {
                        requestMethod = "GET"
                        connectTimeout = 5000
                        readTimeout = 5000
                    }
                    // Any non-200 status sends no message, so the dialog keeps its previous image.
                    if (HttpURLConnection.HTTP_OK == connection.responseCode) {
                        val inputStream = connection.inputStream
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        val message = bitmapHandler.obtainMessage()
                        message.what = 0
                        message.obj = bitmap
                        bitmapHandler.sendMessage(message)
                    }
                } catch (e: IOException) {
                    // Network and timeout failures are only logged; no message is sent and the
                    // dialog is left as it was.
                    e.printStackTrace()
                } finally {
                    // Runs on success and on failure, releasing the connection either way.
                    connection?.disconnect()
                }
            }
        ).start()
    }
}
