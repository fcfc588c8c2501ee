/*
 * Runs the settings screen: each row in activity_setting opens another screen, clears the app
 * cache or checks for an app update. The update check goes update() → showUpdate() →
 * showUpdateDialog() → updateApp(). update() fetches a version config off the main thread,
 * showUpdate() parses it, and showUpdateDialog() shows a dialog only for a newer version. After
 * storage permission is granted, updateApp() binds UpdateService and drives a progress dialog from
 * its callbacks. The cached-size label is filled on creation and refreshed after each cache clear.
 * A successful result from the account-clearing screen closes this activity.
 */
package com.lanmedex.ce.activity.user

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.AboutActivity
import com.lanmedex.ce.download.HProgressDialogUtils
import com.lanmedex.ce.download.UpdateService
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_base.util.cache.DataCleanManager
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.home.Update
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.common_web.WebUrlActivity
import com.tbruyelle.rxpermissions3.RxPermissions

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt
import kotlin.text.replace

class SettingActivity : BaseActivity() {
    /**
     * These views are assigned in onViewCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var changePhone : RelativeLayout
    lateinit var check : RelativeLayout
    lateinit var clear : RelativeLayout
    lateinit var about : RelativeLayout
    lateinit var privacy : RelativeLayout
    lateinit var protocol : RelativeLayout
    lateinit var cleanSize : TextView
    lateinit var clearAccount : RelativeLayout

    override fun layId(): Int {
        return R.layout.activity_setting
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        changePhone = findViewById(R.id.changePhone)
        check = findViewById(R.id.check)
        clear = findViewById(R.id.clear)
        about = findViewById(R.id.about)
        privacy = findViewById(R.id.privacy)
        protocol = findViewById(R.id.protocol)
        cleanSize = findViewById(R.id.cleanSize)
        clearAccount = findViewById(R.id.clearAccount)
        // Must run after the findViewById calls above, because getSize writes into cleanSize.
        getSize()

        changePhone.setOnClickListener {
            startActivity(Intent(this@SettingActivity,UserPhoneActivity::class.java))
        }
        check.setOnClickListener {
                update()
        }
        clear.setOnClickListener {
            showClean()
        }
        about.setOnClickListener {
            startActivity(Intent(this@SettingActivity,AboutActivity::class.java))
        }
        privacy.setOnClickListener {
            val intent = Intent(this@SettingActivity, WebUrlActivity::class.java)
            intent.putExtra("title","隐私政策")
            intent.putExtra("url","https://view.company.example/page/user_privacy_policy.html")
            startActivity(intent)
        }
        protocol.setOnClickListener {
            val intent = Intent(this@SettingActivity, WebUrlActivity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("url","https://view.company.example/page/authotity.html")
            startActivity(intent)
        }

        clearAccount.setOnClickListener {
            // Request code 10001 is the one onActivityResult checks to decide whether to close
            // this screen.
            startActivityForResult(Intent(this,AccountClearActivity::class.java),10001)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the account-clear screen finishes settings; a cancelled or other
        // result leaves it open.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }


    /**
     * Any exception from DataCleanManager is printed and swallowed, so the label keeps its
     * previous text.
     */
    private fun getSize() {
        try {
            val totalCacheSize = DataCleanManager.getTotalCacheSize(this@SettingActivity)
            cleanSize.text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showClean() {
        val dialog =  SuperDialog(this)
        dialog.setTitle("清除")
        dialog.setDescribe("确认清除？")
        dialog.showSuper(311f)
        // Clears first and then re-reads the size, so the label shows the value left after
        // clearing.
        dialog.setCommitClick {
            dialog.dismiss()
            DataCleanManager.clearAllCache(this)
            getSize()
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }


    private fun update() {
        // The config request runs on Dispatchers.IO; when withContext returns, showUpdate runs
        // back in the context that launch started in.
        launch {
            val result = withContext(Dispatchers.IO) {
                HttpRequest.otherService.config("ANDROID_VERSION")
            }
            showUpdate(result)
        }
    }

    private fun showUpdateDialog(data: Update?) {
        // A null payload shows the same toast as a non-200 status or a version that is not newer.
        if (data == null) {
            showToast("暂无更新")
            return
        }

        val bool = versionCompare(data.version)
        if (!bool) {
            showToast("暂无更新")
            return
        }
        val view = View.inflate(this, R.layout.dialog_update, null)
        val dialog = AlertDialog.Builder(this@SettingActivity,com.lanmedex.common_base.R.style.dialog).create()
        dialog.show()
        val window = dialog.window
        val wlp = window!!.attributes
        // The dialog is sized to 280dp, converted to pixels, and centred before the inflated
        // update layout is set as its content.
        wlp.width = ConvertUtils.dp2px(280f)
        wlp.gravity = Gravity.CENTER
        window.attributes = wlp
        window.setContentView(view)
        val describe = view.findViewById<TextView>(R.id.update_content)
        val commitUpdate = view.findViewById<TextView>(R.id.update_commit)
        val lateUpdate = view.findViewById<TextView>(R.id.update_late)
        val updateVersion = view.findViewById<TextView>(R.id.update_version)
        describe!!.text = data.description
        updateVersion!!.text = "V"+data.version
        commitUpdate.setOnClickListener {
            dialog.dismiss()
            val link = data.download_link
            // RxPermissions emits true only when both storage permissions are granted; only then
            // does the download start with the server's link.
            RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { it ->
                        if (it==true) {
                            updateApp("hl",link)
                        } else {
                            showToast("您拒绝了访问存储权限，将无法更新下载APP")
                        }
                    }
        }
        lateUpdate.setOnClickListener {
            dialog.dismiss()
        }
        // A mandatory update hides the later button and makes the dialog non-cancelable, so back
        // or an outside tap cannot close it.
        if (data.must) {
            lateUpdate.visibility = View.GONE
            dialog.setCancelable(false)
        }

        dialog.show()
    }

    // Compares the dotted parts as numbers from the left; a missing part counts as 0
    private fun versionCompare(version: String): Boolean {
        val version1 = AppUtils.getAppVersionName()
        // Each dotted part is parsed with toInt, so both the installed and the server version must
        // be purely numeric dotted strings.
        val versionOne = version1.split(".").map { it.toInt() }
        val versionTwo = version.split(".").map { it.toInt() }
        for (i in 0 until maxOf(versionOne.size, versionTwo.size)) {
            val one = versionOne.getOrElse(i) { 0 }
            val two = versionTwo.getOrElse(i) { 0 }
            // The first differing part decides. For installed "1.2" against server "1.10", part 1
            // compares 2 with 10, so it returns true.
            if (one != two) return two > one
        }
        // Reached only when all parts are equal, e.g. "1.2" against "1.2.0", where the missing
        // part counts as 0; the result is no update.
        return false
    }


    private fun showUpdate(result: HttpResult<String>) {
        // Only status 200 is parsed; data holds a JSON string that Gson maps onto Update, and any
        // other status shows the no-update toast.
        if (result.status == 200) {
            val update : Update
            val data = result.data
            val gson = Gson()
            update = gson.fromJson(data, Update::class.java)
            showUpdateDialog(update)
        } else {
            showToast("暂无更新")
        }
    }

    fun updateApp(appName: String?, appUrl: String?) {
        // The callback maps download events onto the progress dialog: start shows it, progress
        // updates it, and finish or error cancels it.
        val callback: UpdateService.DownloadCallback = object : UpdateService.DownloadCallback {
            override fun onStart() {
                HProgressDialogUtils.showHorizontalProgressDialog(this@SettingActivity, "下载进度", false)
            }

            override fun onProgress(progress: Float, totalSize: Long) {
                // The float progress is rounded to the nearest int, e.g. 42.6 becomes 43.
                HProgressDialogUtils.setProgress(progress.roundToInt())
            }

            override fun setMax(totalSize: Long) {}

            // Closes the progress dialog and hands false back to the service.
            override fun onFinish(file: File): Boolean {
                HProgressDialogUtils.cancel()
                return false
            }



            override fun onError(msg: String?) {
                // A null message is turned into the text "null" by toString.
                showToast(msg.toString())
                HProgressDialogUtils.cancel()
            }

        }
        val connection: ServiceConnection = object : ServiceConnection {
            // The download begins only once binding completes; the binder is cast to
            // DownloadBinder and started with the callback, name and URL.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val binder = service as UpdateService.DownloadBinder
                binder.start(callback, appName, appUrl)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
        // Binding uses the application context rather than the activity.
        UpdateService.bindService(applicationContext, connection)
    }
}
