/*
 * Login screen offering WeChat login or a phone flow, both gated by an agreement checkbox. WeChat
 * login registers the SDK and sends an auth request; the result comes back through onNewIntent
 * with a code, which is exchanged on the IO dispatcher for a token and user info. Those are saved
 * to SPUtils before the screen closes. The phone flow starts RegisterActivity for a result and
 * closes this screen when it returns RESULT_OK.
 */
package com.lanmedex.ce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_web.WebUrlActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivity() {
    override fun layId(): Int {
        return R.layout.activity_login
    }

    lateinit var loginWx: TextView
    lateinit var loginPhone: TextView
    lateinit var loginCheck: TextView
    lateinit var loginProtocol: TextView
    lateinit var loginPrivacy: TextView
    /**
     * Stays null until registerToWX runs on a WeChat login tap.
     */
    var mWxApi: IWXAPI? = null

    override fun onViewCreate(savedInstanceState: Bundle?) {
        loginWx = findViewById(R.id.login_wx)
        loginPhone = findViewById(R.id.login_phone)
        loginCheck = findViewById(R.id.login_check)
        loginProtocol = findViewById(R.id.login_protocol)
        loginPrivacy = findViewById(R.id.login_privacy)
        // Unchecked at start, so both login buttons only show a toast until the user taps the
        // checkbox.
        loginCheck.isSelected = false
        initClick()
    }

    private fun initClick() {
        loginWx.setOnClickListener {
            if (!loginCheck.isSelected) {
                showToast("请阅读并勾选用户协议和隐私政策")
                return@setOnClickListener
            }
            // A null launch intent means the WeChat package is absent, so no auth request is sent.
            if (packageManager.getLaunchIntentForPackage("com.tencent.mm") == null) {
                showToast("您还未安装微信客户端")
                return@setOnClickListener
            }
            // Registration must come first: wxLogin sends nothing while mWxApi is null.
            registerToWX()
            wxLogin()
        }
        loginPhone.setOnClickListener {
            if (!loginCheck.isSelected) {
                showToast("请阅读并勾选用户协议和隐私政策")
                return@setOnClickListener
            }
            // Request code 1001 is matched in onActivityResult.
            startActivityForResult(Intent(this, RegisterActivity::class.java), 1001)
        }
        loginCheck.setOnClickListener {
            loginCheck.isSelected = !loginCheck.isSelected
        }
        loginProtocol.setOnClickListener {
            val intent = Intent(this, WebUrlActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "https://view.app.example/page/authotity.html")
            startActivity(intent)
        }
        loginPrivacy.setOnClickListener {
            val intent = Intent(this, WebUrlActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "https://view.app.example/page/user_privacy_policy.html")
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Success in the phone flow also counts as logged in, so this screen is removed from the
        // back stack.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private fun registerToWX() { //   注册APP_ID
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        mWxApi!!.registerApp("YOUR_WX_APP_ID")
    }

    private fun wxLogin() { //    实现登录逻辑
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "loginInfo"
        if (mWxApi != null) mWxApi!!.sendReq(req)
    }

    // 接收微信返回值的onNewIntent
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // getStringExtra gives null when the extra is missing, and toString turns that into the
        // text "null", which the next check filters out.
        val code = intent.getStringExtra("code").toString()
        if (code != "null") loginWx(code)
    }

    private fun loginWx(code: String) {
        // Disabling blocks repeat taps while the request runs; the complete callback passed to
        // launch enables it again.
        loginWx.isEnabled = false
        launch({
            val body = mutableMapOf<String, Any>()
            body["code"] = code
            body["loginOs"] = "2"
            val login = withContext(Dispatchers.IO) {
                result(HttpRequest.loginService.loginByWechat(transferBody(body)))
            }
            showToast("登录成功")
            // The token and the JSON-serialized userEntity go into the default SPUtils store under
            // the keys "token" and "userInfo".
            SPUtils.getInstance().put("token", login.token)
            SPUtils.getInstance().put("userInfo", Gson().toJson(login.userEntity))
            finish()
        }, complete = { loginWx.isEnabled = true })
    }
}
