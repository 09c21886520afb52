/*
 * Keeps the shared player on at most one cell at a time by remembering the attached cell and
 * clearing that cell's view before attaching to another.
 */
package playerview

import com.google.android.exoplayer2.Player

/**
 * Moves one shared player between feed cells: attaching sets it on the cell's MyPlayerView (whose
 * getPlayer() may not be read) and detaching takes it off again.
 */
class FacadeMediaPlayerView(private val player: Player) {

    private var attached: PlayerView2? = null

    fun attach(playerView: PlayerView2) {
        if (attached != null && attached !== playerView) {
            detach(attached)
        }
        playerView.getPlayerViewInstance().player = player
        attached = playerView
    }

    fun detach(playerView: PlayerView2?) {
        // Detaching a cell that is not the remembered one still clears its view but keeps the
        // record.
        if (playerView == null) return
        playerView.getPlayerViewInstance().player = null
        if (attached === playerView) {
            attached = null
        }
    }
}
