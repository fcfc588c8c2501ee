/*
 * Plays a fixed course video in a VideoView with a standard controller, loading it through a
 * caching proxy. Playback follows the activity lifecycle: it pauses on pause, resumes on resume
 * and is released on destroy. Back presses go to the player first.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import com.lanmedex.ce.R
import com.lanmedex.ce.cache.ProxyVideoCacheManager
import com.lanmedex.common_base.base.BaseActivity
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.VideoView

class CourseActivity : BaseActivity() {
    override fun layId(): Int = R.layout.activity_course

    lateinit var videoView : VideoView

    override fun onViewCreate(savedInstanceState: Bundle?) {
        videoView = findViewById(R.id.videoView)

        ProxyVideoCacheManager.getProxy(this).run {
            // The player gets the proxy's URL rather than the remote one, so it reads the video
            // through the cache.
            val proxyUrl = getProxyUrl("https://video.example/video/operate.mp4")
            videoView.setUrl(proxyUrl)
            val controller = StandardVideoController(this@CourseActivity)
            controller.addDefaultControlComponent("", false)
            videoView.setVideoController(controller)
            videoView.start()
        }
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
        // The activity handles the back press, and closes, only when the player does not consume
        // it.
        if (!videoView.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
