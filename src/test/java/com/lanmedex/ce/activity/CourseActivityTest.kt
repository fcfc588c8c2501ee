/*
 * Checks that CourseActivity's video starts playing on its own, pauses when the activity pauses
 * and plays again on resume.
 */
package com.lanmedex.ce.activity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import com.lanmedex.ce.BackendTest
import xyz.doikki.videoplayer.player.VideoView

class CourseActivityTest : BackendTest() {

    @Test
    fun tutorialPlaysAndPausesWithTheScreen() {
        // Every media source gets a 10,000 ms duration and no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        val course = Robolectric.buildActivity(CourseActivity::class.java).setup()
        waitUntil { course.get().videoView.currentPlayState == VideoView.STATE_PLAYING }
        course.pause()
        assertEquals(VideoView.STATE_PAUSED, course.get().videoView.currentPlayState)
        course.resume()
        waitUntil { course.get().videoView.currentPlayState == VideoView.STATE_PLAYING }
    }
}
