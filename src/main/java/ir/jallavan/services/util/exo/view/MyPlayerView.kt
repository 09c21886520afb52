/*
 * A player view that fills its frame by zooming the video, whichever constructor built it, and
 * refuses to hand out its player: getPlayer throws, and its message points callers to another
 * class for player access.
 */
package ir.jallavan.services.util.exo.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

class MyPlayerView : PlayerView {
    constructor(context: Context) :
            super(context)

    constructor(context: Context, attrs: AttributeSet?) :
        super(context, attrs)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever constructor was used, so every instance starts in zoom mode, which
     * crops the video to fill the view.
     */
    init {
        this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    override fun getPlayer(): Player? {
        throw IllegalAccessException("This Method should not be used Directly. Instead, use VideoPlayerManager For Accessing Player")
    }
}
