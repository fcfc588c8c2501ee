/*
 * Receives WeChat's payment result. The SDK handle is created on view creation and given the
 * launching intent. onResp then records the outcome in the shared isWxPayFinish flag, shows a
 * toast and closes the activity. Responses of any other type are ignored and leave the activity
 * open.
 */
package com.lanmedex.ce.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.isWxPayFinish
import com.lanmedex.common_base.showToast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    lateinit var msgApi: IWXAPI

    override fun onViewCreate(savedInstanceState: Bundle?) {
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        msgApi.handleIntent(intent, this)
    }

    override fun layId(): Int {
        return R.layout.skeleton_bike
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The activity can be reused for a later result, so the new intent replaces the old one and is
     * handed to the SDK again; msgApi is already set by onViewCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        msgApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}
    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                isWxPayFinish = true
                showToast("支付成功")
                finish()
            } else {
                // User cancel and every other error code both reset the flag to false; only the
                // toast text differs.
                isWxPayFinish = false
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    showToast("支付取消")
                } else {
                    showToast("支付失败")
                }
                finish()
            }
        }
    }
}
