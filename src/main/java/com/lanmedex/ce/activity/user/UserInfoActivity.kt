/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, phone and WeChat
 * binding. onResume fills the labels from userInfo and userPhone, and the click handlers set up in
 * onViewCreate open pickers, dialogs or other screens. Nickname and birthday choices only change
 * the labels and timeDate until commit sends both through userEdit, while a new avatar is uploaded
 * as soon as it is picked. WeChat binding starts an auth request here and finishes in onNewIntent
 * when an intent with a "code" extra arrives. Each server response that returns a user record is
 * stored as JSON under the "userInfo" key.
 */
package com.lanmedex.ce.activity.user

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.kt.userInfo
import com.lanmedex.ce.kt.userPhone
import com.lanmedex.ce.view.NickNameDialog
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.loadHead
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.transferFile
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.NiceImageView
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.common_view.engine.picSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class UserInfoActivity : BaseActivity() {

    lateinit var head: NiceImageView
    lateinit var changeHead: TextView
    lateinit var changeName: TextView
    lateinit var changeBirthday: TextView
    lateinit var changePhone: TextView
    lateinit var changeStatus: TextView
    lateinit var commit: TextView
    /**
     * A new dialog is created on each nickname click, and its commit handler reads the entered
     * text back through this field.
     */
    var dialog: NickNameDialog? = null
    var mWxApi: IWXAPI? = null

    /**
     * Holds the birthday chosen in the picker as yyyy-MM-dd, for example 1990-05-21. It starts
     * empty and is what updateInfo sends as "birthday".
     */
    var timeDate: String = ""

    override fun layId(): Int = R.layout.activity_user_info

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private fun initView() {
        head = findViewById(R.id.head)
        changeHead = findViewById(R.id.changeHead)
        changeName = findViewById(R.id.changeName)
        changeBirthday = findViewById(R.id.changeBirthday)
        changePhone = findViewById(R.id.changePhone)
        changeStatus = findViewById(R.id.changeStatus)
        commit = findViewById(R.id.commit)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so values changed on UserPhoneActivity show when the user
        // returns. An empty birthday or phone shows the "设置" prompt instead.
        val user = userInfo
        changeBirthday.text = if (user?.birthday.isNullOrEmpty()) "设置" else user.birthday
        changeName.text = user?.nickName
        loadHead(head, user?.thumb)
        changePhone.text = if (userPhone.isNullOrEmpty()) "设置" else userPhone
        changeStatus.text = if (user?.appWechatOpenid.isNullOrEmpty()) "去绑定" else "已绑定"
        // The bind button is disabled once an openid exists, so an already bound account cannot
        // start another bind from here.
        changeStatus.isEnabled = user?.appWechatOpenid.isNullOrEmpty()
    }

    private fun initClick() {
        changeHead.setOnClickListener {
            // Picks the permission set by API level. API 34 and up also needs
            // READ_MEDIA_VISUAL_USER_SELECTED, API 33 uses READ_MEDIA_IMAGES, and older versions
            // use READ_EXTERNAL_STORAGE. Camera is needed in all three cases.
            val b: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                RxPermissions(this).run {
                    isGranted(Manifest.permission.READ_MEDIA_IMAGES) && isGranted(Manifest.permission.CAMERA) && isGranted(
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                }
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    RxPermissions(this).run {
                        isGranted(Manifest.permission.READ_MEDIA_IMAGES) && isGranted(Manifest.permission.CAMERA)
                    }
                } else {
                    RxPermissions(this).run {
                        isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && isGranted(Manifest.permission.CAMERA)
                    }
                }
            }
            // If every permission is already granted, the picker opens directly; otherwise an
            // explanation dialog asks first.
            if (b) {
                picChoose()
            } else {
                showScan()
            }
        }
        changeName.setOnClickListener {
            showNickName()
        }

        changeBirthday.setOnClickListener {
            showDate()
        }

        changePhone.setOnClickListener {
            startActivity(Intent(this, UserPhoneActivity::class.java))
        }

        changeStatus.setOnClickListener {
            val url = "com.tencent.mm"
            // A null launch intent for the WeChat package means the client is not installed, so no
            // auth request is sent.
            when (packageManager.getLaunchIntentForPackage(url)) {
                null -> {
                    showToast("您还未安装微信客户端")
                }

                else -> {
                    // Registration must come first, because wxLogin sends through mWxApi and a
                    // null one would send nothing.
                    registerToWX()
                    wxLogin()
                }
            }
        }

        commit.setOnClickListener {
            updateInfo()
        }
    }

    private fun picChoose() {
        picSelector(this, 1,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // Only the first item is used, matching the limit of 1 passed to picSelector.
                    if (!result.isNullOrEmpty() && result.size > 0) {
                        // A content-scheme path cannot be opened as a File, so the real
                        // file-system path is used instead.
                        val b = PictureMimeType.isContent(result[0].availablePath)
                        val picPath = if (b) result[0].realPath else result[0].availablePath
                        val file = File(picPath)
                        updateHead(file)
                    }
                }

                override fun onCancel() {
                    ToastUtils.showShort("取消")
                    Log.e("TAG", "cancel")
                }

            }
        )
    }

    private fun showScan() {
        val dialog = SuperDialog(this)
        dialog.setTitle("权限")
        dialog.setCommit("去开启")
        dialog.setDescribe("开启拍摄，读取相册图片以用于更换头像功能，是否开启？")
        dialog.showSuper(311f)
        dialog.setCommitClick {
            // Requests the same API-dependent permission set that the check in initClick uses.
            @SuppressLint("CheckResult") val observable: Observable<Boolean> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    RxPermissions(this).request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                        RxPermissions(this).request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES
                        )
                    } else {
                        RxPermissions(this).request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }
                }

            // The Boolean is true only when every requested permission was granted, so a partial
            // grant ends in the denial toast.
            observable.subscribe { aBoolean ->
                if (aBoolean == true) {
                    picChoose()
                } else {
                    showToast("您拒绝了访问拍摄，存储权限，将无法正常获取图片")
                }
            }
            // The dialog closes right away, and the permission result arrives later through the
            // subscription.
            dialog.dismiss()
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }

    /**
     * 注册微信授权登录
     */
    private fun registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        mWxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    @SuppressLint("CheckResult")
    private fun wxLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The snsapi_userinfo scope requests profile authorization. The result is handled in
        // onNewIntent, which expects the code as an extra.
        req.state = "userInfo"
        mWxApi?.sendReq(req)
    }

    @SuppressLint("StringFormatInvalid")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null", which the check below skips.
        val code = intent.getStringExtra("code").toString()
        if (code != "null") {
            loginWx(code)
        }
    }

    private fun loginWx(code: String) {
        launch {
            val map = mutableMapOf<String, Any>()
            map["code"] = code
            map["loginOs"] = "2"
            // The bind call must finish before userInfo is fetched, so that the fresh record
            // carries the new openid.
            withContext(Dispatchers.IO) {
                HttpRequest.loginService.bindWechat(transferBody(map)).result()
            }

            val user = withContext(Dispatchers.IO) {
                HttpRequest.userService.userInfo().result()
            }

            // The refreshed record replaces the cached JSON under "userInfo", the same key that
            // the edit and avatar paths write.
            SPUtils.getInstance().put("userInfo", Gson().toJson(user))
            changeStatus.text = if (user.appWechatOpenid.isNullOrEmpty()) "去绑定" else "已绑定"
            changeStatus.isEnabled = user.appWechatOpenid.isNullOrEmpty()
            showToast("绑定成功")
        }
    }

    private fun showNickName() {
        dialog = NickNameDialog(this)
        // Only the label changes here. The nickname reaches the server when commit runs
        // updateInfo, which reads changeName's text.
        dialog?.setCommitClick {
            val nickName = dialog?.getVerifyCode()
            changeName.text = nickName
            dialog?.dismiss()
        }
        dialog?.showSuper(311f)
    }

    private fun showDate() {
        // The callback fires on confirm and writes the picked date as yyyy-MM-dd into timeDate and
        // the label. The type flags show the year, month and day wheels and hide hour, minute and
        // second.
        val view = TimePickerBuilder(this) { date, v ->
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val format = sdf.format(date)
            timeDate = format
            changeBirthday.text = timeDate

        }.setSubmitText("确定") //确定按钮文字
            .setCancelText("取消") //取消按钮文字
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .isCyclic(true) //是否循环滚动
            .setCancelColor(Color.parseColor("#69DB7C")) //取消按钮文字颜色
            .setSubmitColor(Color.parseColor("#69DB7C")) //确定按钮文字颜色
            .setLineSpacingMultiplier(2.5f)
            .build()

        // Setting the calendar to its own year, month and day keeps today's date, so the picker
        // opens on today.
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        view.setDate(calendar)
        view.show()
    }

    private fun updateInfo() {
        val map = mutableMapOf<String, Any>()
        // Both fields are sent on every commit. timeDate holds a value only if a date was picked
        // since the activity was created, and the nickname is whatever the label currently shows.
        map["birthday"] = timeDate
        map["nickName"] = changeName.text.toString()

        launch {
            val user = withContext(Dispatchers.IO) {
                // The edit response is the updated user record, which is cached after the success
                // toast.
                HttpRequest.userService.userEdit(transferBody(map)).result()
            }
            showToast("修改成功")
            SPUtils.getInstance().put("userInfo", Gson().toJson(user))
        }
    }

    private fun updateHead(file: File) {
        launch {
            val user = withContext(Dispatchers.IO) {
                // The image is sent under the part name "file". The response is the updated user
                // record, whose thumb then reloads the avatar view.
                HttpRequest.fileService.headUpload(transferFile("file", file)).result()
            }
            showToast("头像上传成功")
            SPUtils.getInstance().put("userInfo", Gson().toJson(user))
            loadHead(head, user.thumb)
        }
    }

}
