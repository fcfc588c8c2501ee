/*
 * Plays a fixed remote video through a local caching proxy. When playback completes, it opens the
 * next scan screen chosen by the "type" extra and passes the "content" extra along. Type 1 opens
 * ScanStationActivity and type 2 opens ScanActivity, and both then finish this activity. Any other
 * type, including the default -1, leaves this screen open after the video ends. The lifecycle
 * overrides pause, resume and release the player along with the activity.
 */
package com.lanmedex.ce.activity

import android.content.Intent
import android.os.Bundle
import com.danikula.videocache.HttpProxyCacheServer
import com.lanmedex.ce.R
import com.lanmedex.ce.cache.ProxyVideoCacheManager
import com.lanmedex.common_base.base.BaseActivity
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class VideoActivity: BaseActivity() {

    lateinit var videoView:VideoView
    lateinit var content:String
    var type:Int = -1
    override fun layId(): Int {
       return R.layout.activity_video
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        content = intent.getStringExtra("content").toString()
        type = intent.getIntExtra("type",-1)
        videoView = findViewById(R.id.videoView)
        // The remote address is rewritten to a proxy URL so that HttpProxyCacheServer can store
        // the video and serve later plays from its cache.
        val proxy: HttpProxyCacheServer = ProxyVideoCacheManager.getProxy(this)
        val proxyUrl = proxy.getProxyUrl("https://cdn.example/video/mudan.mp4")
        videoView.setUrl(proxyUrl)
        videoView.start()
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT)
        videoView.addOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    // Only completion is acted on; every other play state passes through the when
                    // without effect.
                    VideoView.STATE_PLAYBACK_COMPLETED -> {
                        if (type==1){
                            val intent = Intent(this@VideoActivity,ScanStationActivity::class.java)
                            intent.putExtra("content",content)
                            startActivity(intent)
                            finish()
                        }else if(type==2){
                            val intent = Intent(this@VideoActivity,ScanActivity::class.java)
                            intent.putExtra("content",content)
                            startActivity(intent)
                            finish()
                        }

                    }
                }
            }
        })
    }


    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView.resume()
    }
    override fun onDestroy() {
        super.onDestroy()
        videoView.release()
    }
    override fun onBackPressed() {
        // 如果当前界面全屏了，则退出全屏
        if (!videoView.onBackPressed()){
            super.onBackPressed()
        }
    }
}
