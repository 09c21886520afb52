/*
 * Applies three fixed display settings to a feed player view. Calling configure again on the same
 * view is harmless, because each setting is simply overwritten.
 */
package utils

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import ir.jallavan.services.util.exo.view.MyPlayerView

/**
 * Gives the feed's player views one look: the video fills the card (cropped, not letterboxed) and
 * the last frame stays while the shared player moves to another card.
 */
object PlayerViewHelper {
    @JvmStatic
    fun configure(playerView: MyPlayerView) {
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        playerView.setKeepContentOnPlayerReset(true)
        // A transparent shutter lets the card behind show through, instead of an opaque cover
        // before the first frame.
        playerView.setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
    }
}
