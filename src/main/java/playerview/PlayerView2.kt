/*
 * A cell gives the player code three things: an id and a video address for deciding what to play,
 * the MyPlayerView the shared player is set on, and callbacks, all returning nothing. Through
 * these callbacks the cell is told of mute, button, loading, placeholder and playback changes, and
 * of binding and release.
 */
package playerview

import ir.jallavan.services.util.exo.view.MyPlayerView

/**
 * A list cell that can show the feed's shared video player (VideoPlayerManager plays into at most
 * one such cell at a time). The cell names itself and its video, hands out the MyPlayerView the
 * player is attached to, and shows the playback states the manager reports.
 */
interface PlayerView2 {
    /** Identifies the cell; two cells with the same id are one video to the manager. */
    fun getUniqueId(): String?

    /** The cell's own video address, used when the caller gives none. */
    val videoUriSource: String?

    /** The view the shared player renders into. */
    fun getPlayerViewInstance(): MyPlayerView

    fun setMuteState(isMuted: Boolean)

    fun showMuteButton()

    fun hideMuteButton()

    fun showPlayButton()

    fun hidePlayButton()

    fun hidePlaceholder()

    fun resetState()

    fun onBindView()

    fun onReleaseView()

    /** Ready and set to play. */
    fun showPlayingState()

    /** Paused, buffering, ended or idle. */
    fun showNotPlayingState()

    fun onPlaybackActive()

    fun onPlaybackInactive()

    fun showLoading()

    fun hideLoading()

    /** The first frames are playing. */
    fun onPlaybackStarted()

    /** The player left this cell. */
    fun onDetach()
}
