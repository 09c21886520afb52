/*
 * Hosts one feed video cell. It inflates a layout holding a player view, a placeholder image and
 * play and mute buttons, and it implements the PlayerView2 callbacks by switching the visibility
 * of these views. The playing state hides play and placeholder and shows mute, while resetState
 * returns to placeholder plus play with mute hidden. The mute icon follows setMuteState or the
 * Boolean returned by the mute-click block, and keepScreenOn follows the playback active and
 * inactive callbacks.
 */
package app.services.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.melvavio.main.R
import ir.jallavan.services.domain.model.network.response.FeedVideoModel
import ir.jallavan.services.util.exo.view.MyPlayerView
import playerview.PlayerView2
import utils.PlayerViewHelper

class FeedVideoView : FrameLayout, PlayerView2 {
    private lateinit var placeHolderImageView: ImageView
    private lateinit var playerView: MyPlayerView
    private lateinit var muteButton: ImageView
    private lateinit var playButton: ImageView
    private var feedVideo: FeedVideoModel? = null
    private var uniqueId: String? = null

    /**
     * Inflation and binding run in the constructor, so every lateinit view is set before any
     * callback can reach it.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    override fun getUniqueId(): String? {
        return uniqueId
    }

    val data: FeedVideoModel?
        get() = feedVideo

    /** The address of the bound video, or null while none is bound. */
    override val videoUriSource: String?
        get() = feedVideo?.url

    /** Binds the video of one feed section (its id is the cell's unique id for the player). */
    fun setVideo(id: String?, video: FeedVideoModel?) {
        uniqueId = id
        feedVideo = video
    }

    private fun inflateLayout() {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // Attaching to this view adds the inflated children directly, and bindViews depends on
        // that to find them by id, so this must run first.
        LayoutInflater.from(context).inflate(
            R.layout.home_page_video_view,
            this,
            true
        )
    }

    private fun bindViews() {
        // With !!, a layout missing one of these ids fails at construction instead of at first
        // use.
        playerView = findViewById<MyPlayerView>(R.id.playerView)!!
        val contentFrame: FrameLayout = playerView.findViewById<FrameLayout>(R.id.exo_content_frame)!!

        playButton = findViewById<ImageView>(R.id.btnPlay)!!
        muteButton = findViewById<ImageView>(R.id.btnMute)!!
        placeHolderImageView = findViewById<ImageView>(R.id.ivPlaceHolder)!!
        // With the built-in controller off, the play and mute buttons here are the only playback
        // controls shown.
        playerView.setUseController(false)
        PlayerViewHelper.configure(playerView)
    }

    private fun init() {
        inflateLayout()
        bindViews()
    }

    private fun showMutedIcon() {
        muteButton.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.video_mute
            )
        )
    }

    private fun showUnmutedIcon() {
        muteButton.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_unmute_insta
            )
        )
    }

    override fun showMuteButton() {
        muteButton.visibility = VISIBLE
    }

    override fun onBindView() {
    }

    override fun onReleaseView() {
    }

    override fun getPlayerViewInstance(): MyPlayerView {
        return playerView
    }

    override fun showPlayButton() {
        playButton.visibility = VISIBLE
    }

    override fun resetState() {
        showPlaceholder()
        showPlayButton()
        hideMuteButton()
    }

    override fun hidePlayButton() {
        // INVISIBLE rather than GONE keeps each control's space, so the cell does not resize as
        // states change.
        playButton.visibility = INVISIBLE
    }

    override fun hidePlaceholder() {
        placeHolderImageView.visibility = INVISIBLE
    }

    fun showPlaceholder() {
        placeHolderImageView.visibility = VISIBLE
    }

    private fun updateMuteIcon(isAppMute: Boolean) {
        if (isAppMute) {
            showMutedIcon()
        } else {
            showUnmutedIcon()
        }
    }

    /**
     * block runs on each tap, and its result is taken as the new mute state: true shows the muted
     * icon, false the unmuted one.
     */
    fun setMuteButtonClickedListener(block: () -> Boolean) {
        muteButton.setOnClickListener { view ->
            val isAppMute: Boolean = block.invoke()
            updateMuteIcon(isAppMute)
        }
    }

    override fun setMuteState(isMuted: Boolean) {
        updateMuteIcon(isMuted)
    }

    override fun hideMuteButton() {
        muteButton.visibility = INVISIBLE
    }

    override fun showPlayingState() {
        hidePlayButton()
        hidePlaceholder()
        showMuteButton()
    }

    /**
     * Only the play button changes; placeholder and mute button keep their current visibility.
     */
    override fun showNotPlayingState() {
        showPlayButton()
    }

    override fun onPlaybackActive() {
        keepScreenOn = true
    }

    override fun onPlaybackInactive() {
        keepScreenOn = false
    }

    /**
     * hideLoading does nothing, so the play button stays hidden until another state call shows it.
     */
    override fun showLoading() {
        hidePlayButton()
    }

    override fun hideLoading() {
    }

    override fun onPlaybackStarted() {
        hidePlaceholder()
    }

    /**
     * Clears the screen-on flag even without an onPlaybackInactive call, then returns to the idle
     * look.
     */
    override fun onDetach() {
        keepScreenOn = false
        resetState()
    }
}
