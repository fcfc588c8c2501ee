/*
 * Shows a splash screen and, on the first launch, a consent dialog before moving on to
 * MainActivity. A stored "is_read_protocol" flag picks the path in showProtocol. When it is set,
 * startTurn runs straight away. Otherwise the dialog offers clickable phrases that open
 * WebUrlActivity pages; declining closes the activity. Accepting stores the flag, initializes the
 * push and crash-reporting SDKs, and starts the same delayed move to MainActivity. In this class
 * those SDKs are initialized only inside the accept handler.
 */
package com.lanmedex.ce

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.base.BaseApplication
import com.lanmedex.common_base.util.spannable.Utils
import com.lanmedex.common_web.WebUrlActivity
import com.tencent.bugly.crashreport.CrashReport

import kotlinx.coroutines.delay

class SplashActivity : BaseActivity() {

    lateinit var splash: ImageView

    override fun layId(): Int {
        return R.layout.activity_splash
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        // The view must be found before showProtocol runs, because the first-launch path sets its
        // background.
        splash = findViewById(R.id.splash)

        showProtocol()

    }

    private fun startTurn(){
        // The coroutine waits 2000 ms, then opens MainActivity and finishes this one so Back does
        // not return to the splash.
        launch {
            //延迟2秒
            delay(2000)
            startActivity(Intent(this@SplashActivity,MainActivity::class.java))
            finish()
        }
    }

    private fun showProtocol(){
        // The default is false, so a fresh install or cleared preferences always shows the dialog.
        if (SPUtils.getInstance().getBoolean("is_read_protocol",false)){
            startTurn()
            return
        }

        //设置背景
        splash.setBackgroundResource(R.drawable.splash)

        //初始化
        val mDialogView: View =
            View.inflate(this@SplashActivity, R.layout.dialog_protocol, null)
        // The dialog is shown before its window is adjusted: width fixed at 272dp, centered, and
        // the default content replaced by the inflated layout, which is where the views below are
        // looked up.
        val builder = AlertDialog.Builder(this@SplashActivity, com.lanmedex.common_base.R.style.dialog).create()
        builder.show()
        val window: Window = builder.window!!
        val attributes: WindowManager.LayoutParams = window.attributes
        attributes.width = ConvertUtils.dp2px(272f)
        window.setGravity(Gravity.CENTER)
        window.attributes = attributes
        window.setContentView(mDialogView)
        //找到控件
        val title: TextView = mDialogView.findViewById(R.id.item_title)
        val describe: TextView = mDialogView.findViewById(R.id.item_describe)
        val cancel: TextView = mDialogView.findViewById(R.id.cancel)
        val submit: TextView = mDialogView.findViewById(R.id.submit)
        //设置内容
        title.text = Utils.setProtocolContent(
            title.text.toString(),
            arrayOf("《户啦隐私政策》"),
            Color.parseColor("#4951D1"),
            object : ClickableSpan() {
                // One phrase is paired with one span here, while describe passes two phrases with
                // two spans in matching order: the user agreement page first, then the privacy
                // page.
                override fun onClick(widget: View) {
                    val intent = Intent(this@SplashActivity, WebUrlActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", "https://view.app-docs.example/page/user_privacy_policy.html")
                    startActivity(intent)
                }
            }
        )

        describe.text = Utils.setProtocolContent(
            describe.text.toString(),
            arrayOf("《户啦用户协议》", "《户啦隐私政策》"),
            Color.parseColor("#4951D1"),
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@SplashActivity, WebUrlActivity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra("url", "https://view.app-docs.example/page/authotity.html")
                    startActivity(intent)
                }
            },
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@SplashActivity, WebUrlActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", "https://view.app-docs.example/page/user_privacy_policy.html")
                    startActivity(intent)
                }
            }
        )

        // Without LinkMovementMethod the spans would be drawn but taps on them would not reach
        // ClickableSpan.onClick.
        title.movementMethod = LinkMovementMethod.getInstance()
        describe.movementMethod = LinkMovementMethod.getInstance()

        // Declining leaves the flag unset, so the dialog appears again on the next launch.
        cancel.setOnClickListener {
            builder.dismiss()
            finish()
        }
        // startTurn only schedules the move, so the flag is written and the SDKs are set up within
        // the 2-second delay, before this activity finishes.
        submit.setOnClickListener {
            builder.dismiss()
            startTurn()
            SPUtils.getInstance().put("is_read_protocol",true)
            //设置Jpush
            JPushInterface.init(BaseApplication.getInstance())
            JPushInterface.setSmartPushEnable(this@SplashActivity,false)
            JPushInterface.setLbsEnable(this@SplashActivity,false)
            JCollectionAuth.setAuth(this@SplashActivity, false)
            JCollectionAuth.enableAppTerminate(this, false);
            CrashReport.initCrashReport(BaseApplication.getInstance(), "YOUR_BUGLY_APP_ID", false)
        }
        builder.setCancelable(true)
        // The later call wins, so Back and outside taps cannot dismiss the dialog; only the two
        // buttons close it.
        builder.setCancelable(false)
        builder.show()
    }

}
