/*
 * Drives the home screen: it binds the layout's views, wires tap handlers, and loads remote
 * content into a banner, a scrolling notice line, an unread-message icon and a looping video. Taps
 * either open a screen through startLogin, open one directly, or go through a location-permission
 * check that can show a dialog, ask for permissions and start location updates. The first onResume
 * runs the network loads; later resumes only refresh the unread icon. Dictionary lists and
 * location fixes are written into the shared Constants object rather than kept here. Public hl*
 * methods and startVideo() let callers pause, resume, release, restart or pass back presses to the
 * video.
 */
package com.lanmedex.ce.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.MapsInitializer
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.lanmedex.ce.MainActivity
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ApplyActivity
import com.lanmedex.ce.activity.BikeActivity
import com.lanmedex.ce.activity.CourseActivity
import com.lanmedex.ce.activity.EnergyRecordActivity
import com.lanmedex.ce.activity.LocateSearchActivity
import com.lanmedex.ce.activity.MessageCenterActivity
import com.lanmedex.ce.activity.RechargeCenterActivity
import com.lanmedex.ce.activity.RechargeStatusActivity
import com.lanmedex.ce.adapter.MainBannerAdapter
import com.lanmedex.ce.cache.ProxyVideoCacheManager
import com.lanmedex.ce.kt.LocationUtil
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.isLogin
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.base.BaseFragment
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.home.BannerPic
import com.lanmedex.common_data.bean.home.MessageStatus
import com.lanmedex.common_data.bean.other.CodeInfo
import com.lanmedex.common_view.dialog.SuperDialog
import com.tbruyelle.rxpermissions3.RxPermissions
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * Every lateinit view below is assigned in initView, which onViewCreated runs before any other
 * init step.
 */
class MainFragment : BaseFragment() {

    /**
     * 播放器
     */
    lateinit var hlVideo: VideoView

    /**
     * Set up and started only after a location tap with permissions in place. It is stopped in
     * onStop and destroyed in onDestroy, so a resume does not restart it until the user taps
     * again.
     */
    var location = LocationUtil()
    lateinit var parent: NestedScrollView
    lateinit var hlLocation: TextView
    lateinit var hlNotice: TextView
    lateinit var hlNoticeLayout: LinearLayout
    lateinit var hlSearchPoi: LinearLayout
    lateinit var hlMessage: ImageView
    lateinit var hlStatus: LinearLayout
    lateinit var hlRecharge: LinearLayout
    lateinit var hlSearch: LinearLayout
    lateinit var hlApply: ImageView
    lateinit var hlRecord: LinearLayout

    lateinit var hlBike: ImageView
    lateinit var hlCourse: ImageView
    lateinit var hlCoupon: ImageView

    lateinit var rxPermissions: RxPermissions
    lateinit var banner: Banner<BannerPic, MainBannerAdapter>
    lateinit var bannerAdapter: MainBannerAdapter
    /**
     * Stays true until the first onResume, which runs the full load once; every later resume only
     * refreshes the unread icon.
     */
    var isInit = true


    companion object {
        @JvmStatic
        fun newInstance() = MainFragment()
    }

    override fun layId(): Int {
        return R.layout.fragment_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before the click handlers exist, because they call isGranted and request on it.
        rxPermissions = RxPermissions(this)
        // Must come first: initClick, initBanner and initVideo dereference lateinit views, and
        // reordering would throw UninitializedPropertyAccessException.
        initView(view)
        initClick()
        initBanner()
        initVideo()
    }

    /**
     * 初始化视频播放器
     */
    private fun initVideo() {

        val controller = StandardVideoController(requireContext())
        controller.addDefaultControlComponent("", false)
        hlVideo.setVideoController(controller)
        hlVideo.setScreenScaleType(BaseVideoView.SCREEN_SCALE_CENTER_CROP)

        // Clipping plus the provider rounds the video's corners with a 20-pixel radius, taken from
        // the view's current width and height so it follows layout changes.
        hlVideo.setClipToOutline(true)
        hlVideo.setOutlineProvider(object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 20f)
            }
        })

        hlVideo.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                // Only the completed state is handled: release followed by start plays the clip
                // again from the beginning, so the video loops without end.
                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    hlVideo.release()
                    hlVideo.start()
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {

            }
        })
    }

    /**
     * 开始视频回放
     */
    private fun startVideo(url: String) {

        // The player gets the cache manager's proxy URL in place of the raw address.
        val proxy = ProxyVideoCacheManager.getProxy(activity)
        val proxyUrl = proxy.getProxyUrl(url)

        hlVideo.setUrl(proxyUrl)
        // Logged-out users always get autoplay; logged-in users get it only while the host
        // MainActivity's lookVideo is null, so an unchecked cast fails on any other host.
        if (isLogin()) {
            if ((activity as MainActivity).lookVideo == null) {
                hlVideo.start()
            }
        } else {
            hlVideo.start()
        }
    }

    /**
     * Does nothing when the video is hidden or already playing; otherwise it releases and restarts
     * from the start.
     */
    fun startVideo() {
        if (hlVideo.visibility == View.VISIBLE) {
            if (hlVideo.isPlaying) {
                return
            } else {
                hlVideo.release()
                hlVideo.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (isInit) {
            isInit = false
            initSkeleton()
        } else {
            if (isLogin()) {
                message()
            }
        }
    }

    private fun initSkeleton() {
        // The state layout wraps the scroll view and gets the same two loads as its callback; they
        // also run right away below.
        initStateLayout(parent) {
            loadBanner()
            getMessage()
        }
        loadBanner()
        getMessage()
    }

    private fun initView(view: View) {
        parent = view.findViewById(R.id.parent)
        hlLocation = view.findViewById(R.id.hl_location)
        hlSearchPoi = view.findViewById(R.id.hl_poi_search)
        hlMessage = view.findViewById(R.id.hl_message)
        hlStatus = view.findViewById(R.id.hl_status)
        hlRecharge = view.findViewById(R.id.hl_recharge)
        hlSearch = view.findViewById(R.id.hl_search)
        hlRecord = view.findViewById(R.id.hl_record)
        hlVideo = view.findViewById(R.id.hl_video)
        hlApply = view.findViewById(R.id.hl_apply)
        hlCourse = view.findViewById(R.id.hl_course)
        hlBike = view.findViewById(R.id.hl_bike)
        hlCoupon = view.findViewById(R.id.hl_coupon)
        banner = view.findViewById(R.id.hl_banner)
        hlNotice = view.findViewById(R.id.hl_notice)
        hlNoticeLayout = view.findViewById(R.id.hl_notice_layout)
        hlNotice.requestFocus()
    }

    fun requestFocus(){
        hlNotice.requestFocus()
    }

    private fun initBanner() {
        // Starts with no data; loadBanner supplies the list later through setDatas.
        bannerAdapter = MainBannerAdapter(null)
        banner.setAdapter(bannerAdapter)
        // Links the banner's auto-play to this fragment's lifecycle.
        banner.addBannerLifecycleObserver(this)
        banner.setIndicator(RectangleIndicator(activity))
    }

    private fun loadBanner() {
        // Each withContext suspends until its request returns, so the steps run in order.
        // Dictionaries, then banners, notices and the video URL all finish before showContent is
        // reached.
        launch {

            Constants.batteryVolts = withContext(Dispatchers.IO) { loadBatteryVolts() }

            Constants.batteryTypes = withContext(Dispatchers.IO) { loadBatteryTypes() }

            val banners = withContext(Dispatchers.IO) { loadBanners() }
            banner.setDatas(banners)

            // The notice request sends these two fixed integer filters.
            val params = mutableMapOf<String, Int>()
            params["location"] = 1
            params["target"] = 4

            //接口请求
            val notices = withContext(Dispatchers.IO) { loadNotice(params) }
            // A null or empty notice list hides the whole notice row, not just the text.
            if (!notices.isNullOrEmpty()) {
                hlNoticeLayout.visibility = View.VISIBLE
                hlNotice.text = doNotice(notices)
                hlNotice.requestFocus()
            } else {
                hlNoticeLayout.visibility = View.GONE
            }

            //获取视频地址
            val videoUrl = withContext(Dispatchers.IO) { loadVideoUrl() }
            if (!videoUrl.isNullOrEmpty()) {
                hlVideo.visibility = View.VISIBLE
                startVideo(videoUrl)
            } else {
                hlVideo.visibility = View.GONE
            }

            // Safe call: when no state layout was created this step is skipped.
            stateLayout?.showContent()

        }
    }

    /**
     * Each loader wraps one service call in result() and is only called inside a Dispatchers.IO
     * context from a launch block.
     */
    private suspend fun loadBatteryVolts(): MutableList<CodeInfo> = result(HttpRequest.otherService.dict("battery_volts"))

    private suspend fun loadBatteryTypes(): MutableList<CodeInfo> = result(HttpRequest.otherService.dict("battery_type"))

    private suspend fun loadBanners(): List<BannerPic> = result(HttpRequest.bannerService.banners())

    private suspend fun loadNotice(params: Map<String, Int>): List<BannerPic>? = result(HttpRequest.bannerService.notice(params))

    private suspend fun loadVideoUrl(): String? = result(HttpRequest.bannerService.videoUrl())

    private suspend fun loadMessageStatus(): MessageStatus = result(HttpRequest.messageService.messageStatus())

    /**
     * Sends the same request as loadMessageStatus under a second name.
     */
    private suspend fun loadMessage(): MessageStatus = loadMessageStatus()

    /**
     * 处理所有通知内容
     */
    private fun doNotice(list: List<BannerPic>): String {
        // Notices are joined with ten tabs after each one. For example, "A" and "B" become "A",
        // ten tabs, "B", ten tabs, so the list scrolls as one line.
        var notice = ""
        for (content in list) {
            notice = notice + content.content + "\t\t\t\t\t\t\t\t\t\t"
        }
        return notice
    }

    private fun message() {
        launch {
            val status = withContext(Dispatchers.IO) { loadMessageStatus() }
            // The status is turned into JSON and the "num" field of every top-level object is
            // added up. For example, {"a":{"num":2},"b":{"num":0}} gives 2, which selects the
            // highlighted icon. The caller in onResume checks login first.
            val json = JSONObject(Gson().toJson(status))
            val keys: Iterator<*> = json.keys()
            var message = 0
            while (keys.hasNext()) {
                val key = keys.next() as String
                message += json.optJSONObject(key).optInt("num")
            }
            if (message > 0) {
                hlMessage.setImageResource(R.drawable.hl_message_select)
            } else {
                hlMessage.setImageResource(R.drawable.hl_message_normal)
            }
        }
    }

    private fun getMessage() {
        // Logged-out users keep whatever icon the layout set, and no request is sent.
        if (!isLogin()) {
            return
        }
        launch {

            // Counts unread messages the same way as message(), summing "num" across all keys.
            val unread = withContext(Dispatchers.IO) { loadMessage() }

            val json = JSONObject(Gson().toJson(unread))

            val keys: Iterator<*> = json.keys()
            var message = 0
            while (keys.hasNext()) {
                val key = keys.next() as String
                message += json.optJSONObject(key).optInt("num")
            }

            if (message > 0) {
                hlMessage.setImageResource(R.drawable.hl_message_select)
            } else {
                hlMessage.setImageResource(R.drawable.hl_message_normal)
            }
        }
    }

    /**
     * 初始化点击events
     */
    private fun initClick() {

        hlLocation.setOnClickListener {
            permissionLocation()
        }

        hlSearchPoi.setOnClickListener {
            permissionSearch()
        }

        // Most entries open their screen through startLogin with the target activity class. The
        // course entry is started directly, without that call.
        hlMessage.setOnClickListener {
            startLogin(this, true, MessageCenterActivity::class.java)
        }

        hlStatus.setOnClickListener {
            startLogin(this, true, RechargeStatusActivity::class.java)
        }

        hlRecharge.setOnClickListener {
            startLogin(this, true, RechargeCenterActivity::class.java)
        }

        hlSearch.setOnClickListener {
            permissionSearch()
        }

        hlRecord.setOnClickListener {
            startLogin(this, true, EnergyRecordActivity::class.java)
        }

        hlApply.setOnClickListener {
            startLogin(this, true, ApplyActivity::class.java)
        }

        hlCourse.setOnClickListener {
            startActivity(Intent(activity, CourseActivity::class.java))
        }

        hlBike.setOnClickListener {
            startLogin(this, true, BikeActivity::class.java)
        }

        hlCoupon.setOnClickListener {
        }
    }

    /**
     * 权限请求
     */
    private fun permissionLocation() {
        // Both fine and coarse location must already be granted; otherwise the dialog path in
        // showLocationSearch runs.
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && rxPermissions.isGranted(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            //同意隐私政策
            MapsInitializer.updatePrivacyShow(activity, true, true)
            // The map SDK's privacy-compliance calls run before the location client is set up, in
            // this path and in initLocation.
            MapsInitializer.updatePrivacyAgree(activity, true)

            // Set up again on every tap that gets here, always with the same listener.
            location.initLocation(activity, locationListener)
            location.startLocation()
        } else {
            showLocationSearch()
        }
    }

    private fun permissionSearch() {
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && rxPermissions.isGranted(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            val intent = Intent(activity, LocateSearchActivity::class.java)
            startActivity(intent)
        } else {
            showSearch()
        }
    }

    /**
     * 定位
     */
    private val locationListener = AMapLocationListener { location ->
        if (null != location) {
            // Null results and any non-zero errorCode are ignored. A fix writes latitude,
            // longitude and district into Constants, then shows the district on the label.
            if (location.errorCode == 0) {
                Constants.locationLat = location.latitude
                Constants.locationLng = location.longitude
                Constants.locationAddress = location.district
                setLocationName()
            }
        }
    }

    private fun showLocationSearch() {
        // The "isLocation" flag defaults to true and becomes false once a permission request is
        // denied. From then on only the toast is shown and no permission prompt appears again.
        if (SPUtils.getInstance().getBoolean("isLocation", true)) {
            val superDialog = SuperDialog(activity)
            superDialog.setTitle("\u6743\u9650")
            superDialog.setCommit("\u53bb\u5f00\u542f")
            superDialog.setDescribe("\u4f7f\u7528\u8be5\u529f\u80fd\u9700\u8981\u4f4d\u7f6e\u6743\u9650\u4ee5\u7528\u4e8e\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e\uff0c\u662f\u5426\u5f00\u542f\uff1f")
            superDialog.showSuper(311f)
            superDialog.setCommitClick {
                superDialog.dismiss()
                initLocation()
            }
            superDialog.setCancelClick { superDialog.dismiss() }
        } else {
            showToast("\u5b9a\u4f4d\u529f\u80fd\u5f02\u5e38\uff0c\u8bf7\u5230\u5e94\u7528\u8bbe\u7f6e\u754c\u9762\u5f00\u542f\u4f4d\u7f6e\u6743\u9650")
        }
    }

    private fun showSearch() {
        // Same flag as showLocationSearch, but its commit button leads to startSearch instead of
        // location updates.
        if (SPUtils.getInstance().getBoolean("isLocation", true)) {
            val superDialog = SuperDialog(activity)
            superDialog.setTitle("\u6743\u9650")
            superDialog.setCommit("\u53bb\u5f00\u542f")
            superDialog.setDescribe("\u4f7f\u7528\u8be5\u529f\u80fd\u9700\u8981\u5730\u56fe\uff0c\u4f4d\u7f6e\u6743\u9650\u4ee5\u7528\u4e8e\u83b7\u53d6\u9644\u8fd1\u5145\u7535\u7ad9\u70b9\uff0c\u662f\u5426\u5f00\u542f\uff1f")
            superDialog.showSuper(311f)
            superDialog.setCommitClick {
                superDialog.dismiss()
                startSearch()
            }
            superDialog.setCancelClick { superDialog.dismiss() }
        } else {
            showToast("\u5730\u56fe\u529f\u80fd\u5f02\u5e38\uff0c\u5982\u9700\u8981\u5b8c\u6574\u670d\u52a1\u8bf7\u5230\u5e94\u7528\u8bbe\u7f6e\u754c\u9762\u5f00\u542f\u4f4d\u7f6e\u6743\u9650")
            // Unlike the location path, search still opens after the toast, just without
            // permissions.
            val search = Intent(activity, LocateSearchActivity::class.java)
            startActivity(search)
        }
    }

    private fun setLocationName() {
        hlLocation.text = Constants.locationAddress
    }

    override fun onDestroy() {
        // Location is torn down before the superclass runs its destroy steps.
        location.destroyLocation()
        super.onDestroy()
        banner.stop()
    }

    private fun initLocation() {
        // RxPermissions emits a single Boolean that is true only when both permissions are
        // granted. A denial stores false under "isLocation", which turns later dialogs into
        // toasts.
        rxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe { granted ->
            if (granted == true) {
                //同意隐私政策
                MapsInitializer.updatePrivacyShow(activity, true, true)
                MapsInitializer.updatePrivacyAgree(activity, true)

                location.initLocation(activity, locationListener)
                location.startLocation()
            } else {
                SPUtils.getInstance().put("isLocation", false)
            }
        }
    }

    private fun startSearch() {
        rxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe { granted ->
            if (granted == true) {
                val intent = Intent(activity, LocateSearchActivity::class.java)
                startActivity(intent)
            } else {
                // Denial here sets the same flag as initLocation, so it affects both the location
                // and the search taps.
                SPUtils.getInstance().put("isLocation", false)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Updates stop whenever the fragment is no longer visible; later fixes need another
        // location tap.
        location.stopLocation()
    }

    fun hlPause() {
        hlVideo.pause()
    }

    fun hlResume() {
        hlVideo.resume()
    }

    fun hlDestroy() {
        hlVideo.release()
    }

    fun hlBack(): Boolean {
        // Returns the player's own answer to whether it handled the back press, so callers can
        // fall back to their default handling when it is false.
        return hlVideo.onBackPressed()
    }
}
