/*
 * Shows the locally saved user's profile and turns its rows into entry points for other screens,
 * most of them opened through startLogin with the target activity class. loadInfo fills the views
 * from saved user info, or blanks them through initEmpty; it runs on every onResume and after
 * pull-to-refresh saves fresh server data. The contact row fetches working hours, falls back to
 * built-in hours on any failure, and then shows either the service phone or an hours dialog. The
 * invite row registers with WeChat, fetches share settings, loads a thumbnail and sends a
 * mini-program card, and it sets Constants.isShareDo so that a later onResume can report the
 * share.
 */
package com.lanmedex.ce.fragment

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.MapsInitializer
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ApplyActivity
import com.lanmedex.ce.activity.user.FeedBackActivity
import com.lanmedex.ce.activity.user.MineCardActivity
import com.lanmedex.ce.activity.user.MineMarketActivity
import com.lanmedex.ce.activity.user.RechargeGiftActivity
import com.lanmedex.ce.activity.user.SettingActivity
import com.lanmedex.ce.activity.user.UserAccountActivity
import com.lanmedex.ce.activity.user.UserBadActivity
import com.lanmedex.ce.activity.user.UserCardActivity
import com.lanmedex.ce.activity.user.UserCollectActivity
import com.lanmedex.ce.activity.user.UserInfoActivity
import com.lanmedex.ce.activity.user.UserSignActivity
import com.lanmedex.ce.kt.LocationUtil
import com.lanmedex.ce.kt.userInfo as savedUserInfo
import com.lanmedex.ce.kt.userPhone as savedUserPhone
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_base.loadHead
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_view.dialog.SuperDialog
import com.lanmedex.common_web.WebUrlActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MineFragment : BaseFragment() {
    /**
     * Every view field is assigned in initView, which onViewCreated calls, so reading one before
     * the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var smartRefresh: SmartRefreshLayout
    lateinit var userHead: ImageView
    lateinit var userName: TextView
    lateinit var userPhone: TextView
    lateinit var userCode: TextView
    lateinit var userCoin: TextView
    lateinit var userZxing: ImageView
    lateinit var userScore: TextView
    lateinit var userTime: TextView

    lateinit var userRecharge: RelativeLayout
    lateinit var userScoreMarket: RelativeLayout
    lateinit var userActive: RelativeLayout
    lateinit var userCard: RelativeLayout

    lateinit var userCollect: LinearLayout
    lateinit var userFriend: LinearLayout
    lateinit var userLink: LinearLayout
    lateinit var userUse: LinearLayout

    lateinit var userAccount: LinearLayout
    lateinit var userBad: LinearLayout
    lateinit var userFeedBack: LinearLayout
    lateinit var userExit: LinearLayout
    lateinit var userSetting: ImageView
    lateinit var userSign: ImageView

    /**
     * The layout returned here must contain every id that initView looks up, or assigning the
     * missing view to its non-null lateinit field throws.
     */
    override fun layId(): Int {
        return R.layout.fragment_blank
    }

    /**
     * The service number is cached here after the first successful fetch in showPhone. While it is
     * empty, each contact tap fetches it again. showDialog uses it as both the dialog text and the
     * number to dial.
     */
    var telPhone = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first, because initClick attaches listeners to the fields that
        // initView assigns.
        initView(view)
        initClick()
    }

    /**
     * Only registerToWX creates this. getThumb sends through it with ?., so nothing is sent while
     * it is null.
     */
    var mWxApi: IWXAPI? = null
    /**
     * Set inside also{} as the receiver is registered, and it stays non-null after that, which is
     * what stops registerToWX from registering a second receiver.
     */
    private var wxReceiver: BroadcastReceiver? = null
    /**
     * Runs on every invite tap, so each tap creates and registers a new IWXAPI and replaces the
     * one held in mWxApi. The receiver from the first tap reads mWxApi when a broadcast arrives,
     * so it re-registers whichever instance is current.
     */
    private fun registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true)
        // 将该app注册到微信
        mWxApi?.registerApp("WX_APP_ID_PLACEHOLDER")
        // When this broadcast arrives, the app is registered again with the same id. One receiver
        // serves every tap, and onDestroy unregisters it.
        if (wxReceiver == null) activity?.let { ContextCompat.registerReceiver(it, object : BroadcastReceiver() {
            override fun onReceive(p0: Context?, p1: Intent?) {
                // 将该app注册到微信
                mWxApi!!.registerApp("WX_APP_ID_PLACEHOLDER")
            }
        }.also { receiver -> wxReceiver = receiver }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), ContextCompat.RECEIVER_EXPORTED) }
    }

    /**
     * Most rows pass true and an activity class to startLogin. The others run local flows:
     * locating before the collect screen, a WeChat share, a working-hours check before the service
     * phone, a web page, and a logout confirmation.
     */
    private fun initClick() {
        userHead.setOnClickListener {
            startLogin(this, true, UserInfoActivity::class.java)
        }

        userZxing.setOnClickListener {
            startLogin(this, true, UserCardActivity::class.java)
        }

        userRecharge.setOnClickListener {
            startLogin(this, true, RechargeGiftActivity::class.java)
        }

        userActive.setOnClickListener {
            startLogin(this, true, UserSignActivity::class.java)
        }

        userCard.setOnClickListener {
            startLogin(this, true, MineCardActivity::class.java)
        }

        userScoreMarket.setOnClickListener {
            startLogin(this, true, MineMarketActivity::class.java)
        }

        userCollect.setOnClickListener {
            // Going straight to locating needs both fine and coarse location to be granted
            // already. Otherwise showLocationSearch decides whether to ask for them.
            val rxPermissions = RxPermissions(this)
            val isLocationP = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            val isNetWorkP = rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
            if (isLocationP && isNetWorkP) {
                val locationUtil = LocationUtil()
                // 需要在访问地图的代码之前，设置地图的私有政策合规接口的隐私相关状态：
                MapsInitializer.updatePrivacyShow(activity, true, true)
                MapsInitializer.updatePrivacyAgree(activity, true)
                // locationListener opens UserCollectActivity in every branch, so once it is called
                // this path ends on that screen whether or not a fix was obtained.
                locationUtil.initLocation(activity, locationListener)
                //开始请求定位
                locationUtil.startLocation()
            } else {
                showLocationSearch()
            }
        }

        userFriend.setOnClickListener {
            // registerToWX must run before inviteFriends so that mWxApi exists by the time
            // getThumb sends the request.
            registerToWX()
            inviteFriends()
        }

        userLink.setOnClickListener {
            servicePhone()
        }

        userUse.setOnClickListener {
            val intent = Intent(activity, WebUrlActivity::class.java)
            intent.putExtra("title", "操作说明")
            intent.putExtra("url", "https://cdn.example/img/oi.png")
            startActivity(intent)
        }

        userAccount.setOnClickListener {
            startLogin(this, true, UserAccountActivity::class.java)
        }

        userBad.setOnClickListener {
            startLogin(this, true, UserBadActivity::class.java)
        }

        userFeedBack.setOnClickListener {
            startLogin(this, true, FeedBackActivity::class.java)
        }

        userExit.setOnClickListener {
            exit()
        }

        userSetting.setOnClickListener {
            startLogin(this, true, SettingActivity::class.java)
        }

        userSign.setOnClickListener {
            startLogin(this, true, UserSignActivity::class.java)
        }
    }

    /**
     * The isLocation flag defaults to true and is set to false only by initLocation after a
     * refused request. After one refusal, taps show the toast instead of the dialog. SPUtils.clear
     * on logout removes the key, which restores the default.
     */
    private fun showLocationSearch() {
        val isLocation = SPUtils.getInstance().getBoolean("isLocation", true)
        if (!isLocation) {
            showToast("定位功能异常，请到应用设置界面开启位置权限")
            return
        }

        val dialog = SuperDialog(activity)
        dialog.setTitle("权限")
        dialog.setCommit("去开启")
        dialog.setDescribe("使用该功能需要位置权限以用于获取当前位置，是否开启？")
        dialog.showSuper(311f)
        dialog.setCommitClick {
            dialog.dismiss()
            initLocation()
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }

    /**
     * request emits true only when both permissions are granted. On true it starts the same locate
     * flow as the collect click; on false it records the refusal under isLocation for
     * showLocationSearch.
     */
    private fun initLocation() {
        val rxPermission = RxPermissions(this)
        rxPermission.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe { t ->
            if (t == true) {
                val locationUtil = LocationUtil()
                // 需要在访问地图的代码之前，设置地图的私有政策合规接口的隐私相关状态：
                MapsInitializer.updatePrivacyShow(activity, true, true)
                MapsInitializer.updatePrivacyAgree(activity, true)
                locationUtil.initLocation(activity, locationListener)
                //开始请求定位
                locationUtil.startLocation()
            } else {
                SPUtils.getInstance().put("isLocation", false)
            }
        }
    }

    /**
     * Only a non-null result with errorCode 0 stores latitude, longitude and district in Constants
     * before opening UserCollectActivity. On failure, Constants keeps whatever values it already
     * had.
     */
    private val locationListener = AMapLocationListener {
        if (it != null) {
            if (it.errorCode == 0) {
                Constants.locationLat = it.latitude
                Constants.locationLng = it.longitude
                Constants.locationAddress = it.district
                startLogin(this, true, UserCollectActivity::class.java)
            } else {
                startLogin(this, true, UserCollectActivity::class.java)
            }
        } else {
            startLogin(this, true, UserCollectActivity::class.java)
        }
    }

    /**
     * Builds a transaction string from the type followed by the current time in milliseconds. For
     * example, "miniProgram" at 12345 ms gives "miniProgram12345". With null, only the digits
     * remain.
     */
    internal fun buildTransaction(type: String?): String {
        return if (type == null)
            System.currentTimeMillis().toString()
        else
            type + System.currentTimeMillis()
    }

    private fun initView(view: View) {
        smartRefresh = view.findViewById(R.id.smartRefresh)
        userHead = view.findViewById(R.id.user_head)
        userName = view.findViewById(R.id.user_name)
        userPhone = view.findViewById(R.id.user_phone)
        userCode = view.findViewById(R.id.user_code)
        userCoin = view.findViewById(R.id.user_coin)
        userZxing = view.findViewById(R.id.user_zxing)
        userScore = view.findViewById(R.id.user_score)
        userTime = view.findViewById(R.id.user_time)

        userRecharge = view.findViewById(R.id.user_recharge)
        userScoreMarket = view.findViewById(R.id.user_score_market)
        userActive = view.findViewById(R.id.user_active)
        userCard = view.findViewById(R.id.user_card)

        userCollect = view.findViewById(R.id.user_collect)
        userFriend = view.findViewById(R.id.user_friend)
        userLink = view.findViewById(R.id.user_link)
        userUse = view.findViewById(R.id.user_use)

        userAccount = view.findViewById(R.id.user_account)
        userBad = view.findViewById(R.id.user_bad)
        userFeedBack = view.findViewById(R.id.user_feedback)
        userExit = view.findViewById(R.id.user_exit)

        userSetting = view.findViewById(R.id.user_setting)
        userSign = view.findViewById(R.id.user_sign)

        // Pull-to-refresh is the only trigger here for fetching the profile from the server;
        // onResume only rereads what is already saved.
        smartRefresh.setOnRefreshListener {
            userInfo()
        }
    }

    /**
     * Fetches the profile on the IO dispatcher, stores it as JSON under the userInfo key, then
     * redraws through loadInfo. finishRefresh is passed as the finally block, so the indicator
     * stops whether or not the request succeeds.
     */
    private fun userInfo() {
        launch({
            val result = withContext(Dispatchers.IO) {
                result(HttpRequest.userService.userInfo())
            }
            SPUtils.getInstance().put("userInfo", Gson().toJson(result))
            loadInfo()
        }, finally = {
            smartRefresh.finishRefresh()
        })
    }

    override fun onResume() {
        super.onResume()
        // Rereads the saved data on each resume, so the screen reflects changes made in the
        // screens opened from here.
        loadInfo()
        // A share is reported only when both flags are true. Both are cleared before share() runs,
        // so each invite is reported at most once.
        if (Constants.is_share && Constants.isShareDo) {
            Constants.is_share = false
            Constants.isShareDo = false
            share()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // wxReceiver is non-null only if registerToWX ran, so fragments that never sent an invite
        // skip this step.
        wxReceiver?.let { activity?.unregisterReceiver(it) }
    }

    /**
     * Posts os 2 and type 1 as the request body. The toast appears only after the request returns
     * without throwing.
     */
    private fun share() {
        val jsonObject = mutableMapOf<String, Any>()
        jsonObject["os"] = 2
        jsonObject["type"] = 1
        launch({
            withContext(Dispatchers.IO) {
                result(HttpRequest.userService.userShare(jsonObject.transferBody()))
            }
            showToast("分享成功")
        })
    }

    /**
     * Without saved user info, initEmpty resets every field and hides the logout row. A missing or
     * empty phone or user number shows 暂无. A null balance, integral or freeTime shows 0; for
     * example, freeTime 30 gives "30分钟" and a null balance gives "￥0".
     */
    private fun loadInfo() {
        val userInfo = savedUserInfo
        if (userInfo == null) {
            initEmpty()
            return
        }
        val phone = savedUserPhone
        userPhone.text =
            if (phone == null || phone.isEmpty()) "暂无" else savedUserPhone
        val userNo = userInfo.userNo
        userCode.text =
            if (userNo == null || userNo.isEmpty()) "暂无" else userInfo.userNo
        userName.text = userInfo.nickName
        userHead.loadHead(userInfo.thumb)
        userCoin.text = "￥" + (userInfo.balance ?: 0).toString()
        userScore.text = (userInfo.integral ?: 0).toString()
        userTime.text = (userInfo.freeTime ?: 0).toString() + "分钟"
        userExit.visibility = View.VISIBLE
    }

    /**
     * Confirming opens the dialer with telPhone filled in. ACTION_DIAL only prepares the call, so
     * no call permission is needed.
     */
    private fun showDialog() {
        val dialog = SuperDialog(activity)
        dialog.setTitle("客服电话")
        dialog.setDescribe(telPhone)
        dialog.setCancelClick {
            dialog.dismiss()
        }
        dialog.setCommitClick {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:$telPhone")
            intent.data = data
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.showSuper(355f)
    }

    private fun exit() {
        val dialog = SuperDialog(activity)
        dialog.setTitle("退出登录")
        dialog.setDescribe("是否确定退出？")
        dialog.setCancelClick {
            dialog.dismiss()
        }
        dialog.setCommitClick {
            dialog.dismiss()
            logout()
        }
        dialog.showSuper(355f)
    }

    /**
     * Clears the whole default SPUtils store, including userInfo and isLocation, but only after
     * the server call returns. initEmpty then blanks the screen without waiting for onResume.
     */
    private fun logout() {
        launch({
            withContext(Dispatchers.IO) {
                result(HttpRequest.loginService.logout())
            }
            showToast("退出登录成功")
            SPUtils.getInstance().clear()
            initEmpty()
        })
    }

    /**
     * Any exception from the config request or from parsing it into WorkTime goes to
     * useDefaultWorkTime, so the user still gets either the phone or the hours dialog.
     */
    private fun servicePhone() {
        launch({
            try {
                val response = withContext(Dispatchers.IO) {
                    result(HttpRequest.otherService.config("CUSTOMER_CONFIG"))
                }
                val workTime = Gson().fromJson(response, com.lanmedex.common_data.bean.other.WorkTime::class.java)
                checkWorkTimeAndShowPhone(workTime)
            } catch (e: Exception) {
                Log.e("MineFragment", "获取工作时间失败，使用默认时间", e)
                useDefaultWorkTime()
            }
        })
    }
    
    /**
     * Builds today's four boundaries by appending :00 to each HH:mm value, so 08:30 becomes
     * "yyyy-MM-dd 08:30:00", and checks both ranges inclusively. Outside them, the dialog text
     * comes from showTimeDialog's fixed strings, chosen by month. Calendar.MONTH counts from 0, so
     * 4 to 8 means May to September.
     */
    private fun checkWorkTimeAndShowPhone(workTime: com.lanmedex.common_data.bean.other.WorkTime) {
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDate = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        
        val amStartTimeMills = TimeUtils.string2Millis("$currentDate ${workTime.amStartTime}:00")
        val amEndTimeMills = TimeUtils.string2Millis("$currentDate ${workTime.amEndTime}:00")
        val pmStartTimeMills = TimeUtils.string2Millis("$currentDate ${workTime.pmStartTime}:00")
        val pmEndTimeMills = TimeUtils.string2Millis("$currentDate ${workTime.pmEndTime}:00")
        val curTimeMills = TimeUtils.getNowMills()
        
        if ((amStartTimeMills <= curTimeMills && curTimeMills <= amEndTimeMills) ||
            (pmStartTimeMills <= curTimeMills && curTimeMills <= pmEndTimeMills)
        ) {
            showPhone()
        } else {
            if (4 <= currentMonth && currentMonth < 9) {
                showTimeDialog(1)
            } else {
                showTimeDialog(0)
            }
        }
    }
    
    /**
     * The morning is 08:30 to 12:00 all year. The afternoon is 14:00 to 18:30 in months 4 to 8 and
     * 13:30 to 18:00 otherwise, matching the two texts in showTimeDialog. For example, at 13:45 in
     * July the afternoon has not started, so the type 1 hours dialog appears.
     */
    private fun useDefaultWorkTime() {
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDate = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        
        val amStartTimeMills = TimeUtils.string2Millis("$currentDate 08:30:00")

        val amEndTimeMills = TimeUtils.string2Millis("$currentDate 12:00:00")

        val pmStartTimeMills = if (4 <= currentMonth && currentMonth < 9) {
            TimeUtils.string2Millis("$currentDate 14:00:00")
        } else {
            TimeUtils.string2Millis("$currentDate 13:30:00")
        }

        val pmEndTimeMills = if (4 <= currentMonth && currentMonth < 9) {
            TimeUtils.string2Millis("$currentDate 18:30:00")
        } else {
            TimeUtils.string2Millis("$currentDate 18:00:00")
        }

        val curTimeMills = TimeUtils.getNowMills()
        if ((amStartTimeMills <= curTimeMills && curTimeMills <= amEndTimeMills) ||
            (pmStartTimeMills <= curTimeMills && curTimeMills <= pmEndTimeMills)
        ) {
            showPhone()
        } else {
            if (4<= currentMonth && currentMonth < 9) {
                showTimeDialog(1)
            } else {
                showTimeDialog(0)
            }
        }
    }
    
    /**
     * Fetches the number only while telPhone is empty. The result is stored in telPhone before the
     * dialog opens, so later taps skip the request.
     */
    private fun showPhone() {
        if (telPhone.isNullOrEmpty()) {
            launch({
                telPhone = withContext(Dispatchers.IO) {
                    result(HttpRequest.otherService.config("SERVICE_TELEPHONE"))
                }
                showDialog()
            })
        } else {
            showDialog()
        }
    }

    private fun inviteFriends() {
        // The flag is set before the request starts, whatever the outcome of the fetch, the image
        // load or the send.
        Constants.isShareDo = true
        launch({
            val response = withContext(Dispatchers.IO) {
                result(HttpRequest.otherService.config("SHARE_CONFIG"))
            }
            // JSONObject throws if the response is not a JSON object. optString returns an empty
            // string for any missing key.
            val obj = JSONObject(response)
            val id = obj.optString("id")
            val title = obj.optString("title")
            val img = obj.optString("img")
            val path = obj.optString("path")
            val url = obj.optString("url")
            getThumb(id, title, img, path, url)
        })
    }

    /**
     * 小程序分享到好友
     */
    private fun getThumb(id: String, title: String, img: String, path: String, url: String) {
        // The message is sent only from onResourceReady, so nothing goes out if Glide cannot load
        // img. The saved user number is appended to path as "&userNo=". For example, "pages/a?x=1"
        // with user 42 gives "pages/a?x=1&userNo=42".
        Glide.with(this).asBitmap().load(img).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                val miniProgram = WXMiniProgramObject()
                // 兼容低版本的网页链接
                miniProgram.webpageUrl = url
                // 正式版:0，测试版:1，体验版:2
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                miniProgram.userName = id
                // 小程序页面路径
                val userInfo = savedUserInfo
                miniProgram.path = path + "&userNo=" + userInfo?.userNo
                val msg = WXMediaMessage(miniProgram)
                // 小程序消息 title
                msg.title = title
                // 小程序消息 desc
                msg.description = "示例应用"
                // bmpToByteArray recycles the scaled copy after encoding it; the bitmap Glide
                // delivered is left alone.
                msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(resource, 325, 325, true), true)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("miniProgram")
                req.message = msg
                // WXSceneSession sends the card to a single chat that the user picks.
                req.scene = SendMessageToWX.Req.WXSceneSession
                mWxApi?.sendReq(req)
            }
        })
    }

    /**
     * Encodes as PNG, which is lossless, so the quality 100 has no effect. Recycling comes after
     * compress because a recycled bitmap cannot be encoded. The bytes are copied out before the
     * close, and closing a ByteArrayOutputStream has no effect.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * type 0 shows the 13:30-18:00 afternoon and any other value the 14:00-18:30 one. Cancel opens
     * ApplyActivity and commit opens UserBadActivity, both directly rather than through
     * startLogin.
     */
    private fun showTimeDialog(type: Int) {
        val dialog = SuperDialog(activity)
        dialog.setTitle("客服在线时间")
        if (type == 0) {
            dialog.setDescribe("上午：08:30-12:00\n下午：13:30-18:00")
        } else {
            dialog.setDescribe("上午：08:30-12:00\n下午：14:00-18:30")
        }

        dialog.setCommit("故障报修")
        dialog.setCancel("预约安装")
        dialog.setCommitColor("#69DB7C")
        dialog.setCancelColor("#69DB7C")
        dialog.setCancelClick {
            dialog.dismiss()
            startActivity(Intent(activity, ApplyActivity::class.java))
        }
        dialog.setCommitClick {
            dialog.dismiss()
            startActivity(Intent(activity, UserBadActivity::class.java))
        }
        dialog.showSuper(355f)
    }

    /**
     * This is the logged-out state. The name field shows a login prompt, the phone is cleared to
     * empty, and the other fields show 暂无. INVISIBLE keeps the exit row's space in the layout,
     * unlike GONE.
     */
    private fun initEmpty() {
        userPhone.text = ""
        userCode.text = "暂无"
        userName.text = "去登录"
        userHead.loadHead("")
        userCoin.text = "暂无"
        userScore.text = "暂无"
        userTime.text = "暂无"
        userExit.visibility = View.INVISIBLE
    }
    companion object {
        @JvmStatic
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
