/*
 * Lets a user bind a new mobile number in three steps: fetch a picture captcha for the typed
 * number, request an SMS code using the captcha answer, then submit the number and SMS code. The
 * captcha image is downloaded on a plain thread and passed to the dialog through a main-thread
 * Handler, while the SMS request and the binding run as coroutines started with launch. The time
 * of the last SMS request is saved in SPUtils under "time", so onResume can continue the 60-second
 * lock on the request button after the screen is reopened. The url field must be set before
 * getBitmap runs, and the request button's listener does this.
 */
package com.lanmedex.ce.activity.user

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
import com.lanmedex.ce.R
import com.lanmedex.ce.view.VerifyDialog
import com.lanmedex.common_base.apiLogin
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UserPhoneActivity : BaseActivity() {

    override fun layId(): Int = R.layout.activity_user_phone

    lateinit var bindPhone: EditText
    lateinit var bindCode: EditText

    lateinit var bindGet: TextView
    lateinit var bind: TextView

    override fun onViewCreate(savedInstanceState: Bundle?) {
        bindPhone = findViewById(R.id.bind_phone)
        bindCode = findViewById(R.id.bind_code)

        bindGet = findViewById(R.id.bind_get)
        bind = findViewById(R.id.bind)

        initClick()
    }

    private fun initClick() {
        bindGet.setOnClickListener {
            val phone = bindPhone.text.toString()
            if (!RegexUtils.isMobileExact(phone)) {
                showToast("请输入正确手机号")
                return@setOnClickListener
            }
            // The captcha address includes the phone number. It is kept in a field so the dialog's
            // image click can reload the same captcha.
            url = apiLogin() + "/api/captcha/$phone"
            showVerifyBitmap()
            getBitmap()
        }
        bind.setOnClickListener {
            val phone = bindPhone.text.toString()
            if (!RegexUtils.isMobileExact(phone)) {
                showToast("请输入正确手机号")
                return@setOnClickListener
            }
            val code = bindCode.text.toString()
            // The length test alone already rejects empty input. Only exactly six characters pass,
            // and they are not checked for being digits.
            if (code.isEmpty() || code.length != 6) {
                showToast("请输入正确验证码")
                return@setOnClickListener
            }
            changePhone(phone, code)
        }
    }

    private fun changePhone(phone: String, code: String) {
        val map = mutableMapOf<String, Any>()
        map["authCode"] = code
        map["mobile"] = phone

        launch {
            withContext(Dispatchers.IO) {
                result(HttpRequest.userService.mobile(transferBody(map)))
            }
            // User info is requested only after the bind call returns. It is saved as JSON under
            // "userInfo", replacing any earlier value.
            val userInfo = withContext(Dispatchers.IO) { result(HttpRequest.userService.userInfo()) }
            SPUtils.getInstance().put("userInfo", Gson().toJson(userInfo))
            showToast("绑定成功")
            finish()
        }
    }


    private fun getCode(account: String, verifyCode: String) {
        val map = mutableMapOf<String, Any>()
        map["account"] = account
        map["kaptchaCode"] = verifyCode

        launch {
            withContext(Dispatchers.IO) { result(HttpRequest.userService.getAuthCode(transferBody(map))) }
            // The timestamp is written only after the request call returns. timerSecond measures
            // the elapsed time from it.
            SPUtils.getInstance().put("time", System.currentTimeMillis())
            doSecond(60L)
        }
    }

    override fun onResume() {
        super.onResume()
        timerSecond()
    }

    // Resumes the countdown left over from the last code request.
    private fun timerSecond() {
        val oldTime = SPUtils.getInstance().getLong("time")
        val time = (System.currentTimeMillis() - oldTime) / 1000
        // Example: a request 25.9 s ago gives time 25 by integer division, so second is 35. A
        // request more than 60 s old gives a negative value and no countdown, while exactly 60 s
        // gives 0 and shows "0s" for one second.
        val second = (60 - time)
        if (second < 0) {
            return
        }
        launch { doSecond(second) }
    }

    // Shows the remaining seconds on the button and keeps it disabled until the countdown ends.
    private suspend fun doSecond(sec: Long) {
        // The range includes 0, so a count from 60 keeps the button disabled for about 61 seconds.
        for (i in sec downTo 0) {
            bindGet.setBackgroundResource(com.lanmedex.common_view.R.drawable.skeleton_circle_corner)
            bindGet.text = "${i}s"
            bindGet.isEnabled = false
            delay(1000)
        }
        bindGet.setBackgroundResource(R.drawable.login_green_circle)
        bindGet.text = "获取验证码"
        bindGet.isEnabled = true
    }

    var url: String = ""


    var dialog: VerifyDialog? = null

    private fun showVerifyBitmap() {
        dialog = VerifyDialog(this)

        dialog?.setImgClick {
            getBitmap()
        }
        dialog?.setCommitClick {
            val code = dialog?.getVerifyCode()
            getCode(bindPhone.text.toString(), code.toString())
            dialog?.dismiss()
        }
        dialog?.showSuper(311F)

    }

    private fun getBitmap() {
        // The network read runs off the main thread; the decoded image reaches the dialog through
        // bitmapHandler.
        Thread {
            var connection: HttpURLConnection? = null
            try {
                // This local shadows the field and is built from it.
                val url = URL(url)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                // Non-200 responses send no message, so the dialog keeps its current image.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    val msg = bitmapHandler.obtainMessage()
                    // 0 is the only code handleMessage acts on.
                    msg.what = 0
                    msg.obj = bitmap
                    bitmapHandler.sendMessage(msg)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
        }.start()
    }

    /**
     * A Handler built without a Looper uses the constructing thread's looper, here the main
     * thread, so handleMessage can touch the dialog's views.
     */
    private val bitmapHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // A 200 body that is no picture decodes to null and leaves the current image.
                val bitmap = msg.obj as Bitmap? ?: return
                dialog?.setVerifyImg(bitmap)
            }
        }
    }

}
