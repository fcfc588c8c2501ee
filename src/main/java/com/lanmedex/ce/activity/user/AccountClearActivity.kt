/*
 * Lets the user cancel their account. Tapping the clear view opens a confirmation dialog, and only
 * its commit button starts the server clear request. After that request it wipes stored
 * preferences, returns RESULT_OK to the caller and closes.
 */
package com.lanmedex.ce.activity.user

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.ce.R
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.dialog.SuperDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountClearActivity : BaseActivity() {
    lateinit var clear : TextView

    override fun layId() = R.layout.activity_account_clear 
    override fun onViewCreate(savedInstanceState: Bundle?) {
        clear = findViewById(R.id.clear)
        clear.setOnClickListener {
            exit()
        }
    }

    private fun exit(){
        val dialog = SuperDialog(this)
        dialog.setTitle("注销退出")
        dialog.setDescribe("确定注销退出账号吗？")
        dialog.setCancelClick {
            dialog.dismiss()
        }
        dialog.setCommitClick {
            dialog.dismiss()
            logout()
        }
        dialog.showSuper(355f)
    }

    private fun logout(){
        // withContext suspends until the request finishes, so the toast, preference wipe and
        // finish run only after result() returns; if it throws, those steps are skipped.
        launch {
            withContext(Dispatchers.IO){
                result(HttpRequest.loginService.clear())
            }
            showToast("账号注销成功")
            // This clears every key in the default SPUtils store, not only login data.
            SPUtils.getInstance().clear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
