/*
 * Sets up the whole process. When the class loads, it registers the default pull-to-refresh header
 * and footer. Then onCreate stores the instance, forces day mode and turns off map info
 * collection. After that it starts routing, multidex, push and the video player, in that order.
 * Push and crash reporting start only if a stored flag shows the protocol has been read.
 */
package com.lanmedex.common_base.base

import android.annotation.SuppressLint
import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.apis.utils.core.api.AMapUtilCoreApi
import com.blankj.utilcode.util.SPUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager

class BaseApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var Instance: BaseApplication

        /**
         * The Java getter of Instance is already getInstance(), so this is renamed to avoid a
         * clash, and Java callers use instance().
         */
        @JvmName("instance")
        fun getInstance(): BaseApplication = Instance

        /**
         * Runs once when the class loads, before onCreate, so every SmartRefreshLayout made later
         * gets these builders.
         */
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(android.R.color.background_light, android.R.color.darker_gray)//全局设置主题颜色
                ClassicsHeader(context)//指定为经典Header
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20f)//指定为经典Footer，默认是 BallPulseFooter
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so later code can use BaseApplication.Instance. Reading it before this line
        // throws UninitializedPropertyAccessException.
        Instance = this
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        AMapUtilCoreApi.setCollectInfoEnable(false)
        initARouter()
        MultiDex.install(this)
        initJPush()
        initVideo()
    }

    private fun initVideo() {
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                //使用IjkPlayer解码
                .setPlayerFactory(IjkPlayerFactory.create())
                .build()
        )
    }

    private fun initARouter() {
        ARouter.init(this)
    }


    private fun initJPush() {
        // Defaults to false, so on a fresh install neither push nor crash reporting starts here.
        val isReadProtocol = SPUtils.getInstance()
            .getBoolean("is_read_protocol", false)
        if (isReadProtocol) {
            JPushInterface.init(this)
            JPushInterface.setSmartPushEnable(this, false)
            JPushInterface.setLbsEnable(this, false)
            JCollectionAuth.setAuth(this, false)
            JCollectionAuth.enableAppTerminate(this, false)
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        }
    }


}
