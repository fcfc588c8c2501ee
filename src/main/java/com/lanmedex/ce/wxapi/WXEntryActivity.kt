/*
 * Each WeChat result is handled in a single pass. Both onCreate and onNewIntent hand the current
 * intent to the IWXAPI, which calls back onResp on this activity. onResp forwards an auth code,
 * records a share, or shows a toast, and then always finishes. The activity therefore lives only
 * for one callback.
 */
package com.lanmedex.ce.wxapi

import android.content.Intent
import android.os.Bundle
import com.lanmedex.ce.LoginActivity
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.user.UserInfoActivity
import com.lanmedex.common_base.showToast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * What WeChat calls back after an auth or share request. An auth code goes to the screen that
 * asked, named by the request's state ("loginInfo" → LoginActivity, "userInfo" →
 * UserInfoActivity), as the extra "code" through its onNewIntent; a sent share is recorded in
 * Constants.is_share.
 */
class WXEntryActivity : BasicActivity(), IWXAPIEventHandler {
    /**
     * Set in onCreate, which runs before any onNewIntent, so it is never read uninitialised.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent rather than the one the activity was
        // started with.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests that WeChat starts are ignored; only responses are acted on.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // A null response only closes the activity.
        if (resp == null) return finish()
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The cast holds because the type was checked as COMMAND_SENDAUTH.
                    val auth = resp as SendAuth.Resp
                    // A state other than the two names gives null, so the code is dropped and no
                    // screen is started.
                    val target = when (auth.state) {
                        "loginInfo" -> LoginActivity::class.java
                        "userInfo" -> UserInfoActivity::class.java
                        else -> null
                    }
                    if (target != null) {
                        // CLEAR_TOP together with SINGLE_TOP delivers the code to an existing
                        // instance of the target through onNewIntent and closes the activities
                        // above it, instead of opening a second copy.
                        startActivity(
                            Intent(this, target).putExtra("code", auth.code)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        )
                    }
                } else if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    // Only the flag is set here; the sharing screen reads Constants to react to
                    // it.
                    Constants.is_share = true
                }
            }
            // Error codes only show a toast. A cancelled or denied auth or share sets nothing and
            // starts no screen.
            BaseResp.ErrCode.ERR_USER_CANCEL -> showToast(getString(R.string.errcode_cancel))
            BaseResp.ErrCode.ERR_AUTH_DENIED -> showToast(getString(R.string.errcode_deny))
            BaseResp.ErrCode.ERR_UNSUPPORT -> showToast(getString(R.string.errcode_unsupported))
            else -> showToast(getString(R.string.errcode_unknown))
        }
        // Reached on every path, so the activity never stays on screen.
        finish()
    }
}
