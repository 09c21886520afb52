/*
 * Two static builders, a fresh SimpleExoPlayer from a context and a facade around a given player;
 * they share no state, so callers pair them.
 */
package playback

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import playerview.FacadeMediaPlayerView

/**
 * Builds the feed's player and the facade that moves it between cells (VideoPlayerManager builds
 * a new pair each time its screen starts).
 */
object PlayerFactory {
    @JvmStatic
    fun createPlayer(context: Context): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    @JvmStatic
    fun createFacadeView(player: Player): FacadeMediaPlayerView = FacadeMediaPlayerView(player)
}
