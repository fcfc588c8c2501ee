// Stand-in for dkplayer's player-ijk module (a native player that can't be had here): it hands
// playback to dkplayer's own Android MediaPlayer.
package xyz.doikki.videoplayer.ijk

import android.content.Context
import xyz.doikki.videoplayer.player.AndroidMediaPlayer
import xyz.doikki.videoplayer.player.PlayerFactory

class IjkPlayerFactory : PlayerFactory<AndroidMediaPlayer>() {
    override fun createPlayer(context: Context): AndroidMediaPlayer = AndroidMediaPlayer(context)

    companion object {
        @JvmStatic
        fun create(): IjkPlayerFactory = IjkPlayerFactory()
    }
}
