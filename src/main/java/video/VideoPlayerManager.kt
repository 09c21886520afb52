/*
 * Drives one ExoPlayer shared among PlayerView2 instances, moving playback to whichever view
 * should play and following the host lifecycle to build and release the player. Lifecycle events
 * create the player on start or resume and release it on stop or pause, depending on API level.
 * swapPlayer detaches the active view, attaches the target through the facade view and loads its
 * URI as a progressive media source read through the shared cache. A player event listener mirrors
 * playback state onto the active view, loops ended media from zero, and on errors saves the
 * position and schedules a retry five seconds later. The mute flag is applied as volume 0 or 1 and
 * survives player rebuilds. Public calls need initializePlayer to have run first, because player
 * and facadeMediaPlayerView are lateinit.
 */
package video

import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.device.DeviceListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.util.Util
import playback.PlayerFactory
import playerview.FacadeMediaPlayerView
import playerview.PlayerView2

/**
 * Lifecycle-aware SimpleExoPlayer manager.
 */
class VideoPlayerManager(
    private val context: Context,
    lifecycle: Lifecycle,
) {
    /**
     * Replaced on every ON_START (API 24+) or ON_RESUME (older) by initializePlayer. Touching it
     * before the first such event throws UninitializedPropertyAccessException.
     */
    private lateinit var player: ExoPlayer
    private lateinit var facadeMediaPlayerView: FacadeMediaPlayerView
    /**
     * The view that owns playback. Only swapPlayer sets it and only resetToDefault clears it, and
     * its unique id decides whether a swap or reset acts.
     */
    private var currentPlayerView: PlayerView2? = null
    /**
     * Keeps prepareIfNeeded from preparing twice. The event listener sets it false whenever the
     * player reports STATE_IDLE, and releasePlayer clears it.
     */
    private var playerPrepared = false
    /**
     * Written only by savePositionAndStartTimer on error and read back when the resume timer
     * replays the media.
     */
    private var lastPosition: Long = 0
    /** The address last played, so the error retry replays what swapPlayer was given. */
    private var currentUri: String? = null

    /**
     * Twenty-second countdown. It is restarted when a player is built and when playback stops in
     * the ended or idle state, and cancelled on buffering or ready.
     */
    private val idleTimer = IdleTimer()


    /**
     * Five seconds after a player error, restarts the active view's media and seeks back to the
     * saved position, replaying the address last played (else the view's videoUriSource).
     */
    private val resumeTimer = object : CountDownTimer(RESUME_TIME_COUNTDOWN, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // Replays on the same active view, which is detached and reattached while
            // currentPlayerView is left as it is. If no view is active when the five seconds end,
            // nothing happens.
            currentPlayerView?.apply {
                resetPlayerView()
                startPlayback(this, currentUri ?: videoUriSource!!)
                seekAndPrepare(lastPosition)
            }
        }
    }

    /**
     * Starts true so that a fresh player is built silent. Kept across rebuilds because
     * initializePlayer reads it to set the volume.
     */
    private var muted = true
    private val audioListener = AudioEventListener()
    private val deviceListener = object : DeviceListener {
        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
            super.onDeviceVolumeChanged(volume, muted)
            Log.d(TAG, "onDeviceVolumeChanged: volume=$volume --- muted=$muted")
            // Any nonzero device volume unmutes both the player and the active view's indicator,
            // and zero mutes both.
            if (volume > 0) {
                unmute()
                currentPlayerView?.setMuteState(false)
            } else {
                mute()
                currentPlayerView?.setMuteState(true)
            }
        }
    }

    private val lifecycleObserver = LifecycleEventObserver { source, event -> onLifecycleEvent(source, event) }

    private val playerEventListener = object : Player.EventListener {
        // Last state seen, so onIsPlayingChanged can tell a stop at the end or in idle from a
        // plain pause or buffering.
        private var lastState: Int? = null
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            lastState = playbackState
            // Idle means prepare must run again before playback, so any other state counts as
            // prepared.
            playerPrepared = playbackState != Player.STATE_IDLE
            when (playbackState) {
                Player.STATE_IDLE -> {
                    Log.d(TAG, "onPlayerStateChanged: IDLE")
                }
                Player.STATE_BUFFERING -> {
                    cancelTimer()
                    Log.d(TAG, "onPlayerStateChanged: STATE_BUFFERING")
                }
                Player.STATE_READY -> {
                    cancelTimer()
                    playerPrepared = true
                    Log.d(TAG, "onPlayerStateChanged: STATE_READY")
                }
                Player.STATE_ENDED -> {
                    Log.d(TAG, "onPlayerStateChanged: STATE_ENDED")
                    // Ended media is rewound to zero, so it starts again if playWhenReady is still
                    // set.
                    seekAndPrepare(0)
                }
            }
            // Only ready plus playWhenReady counts as playing for the view. Buffering, a user
            // pause, idle and ended all show the not-playing state.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                currentPlayerView?.apply {
                    showPlayingState()
                    onPlaybackActive()
                }
            } else {
                currentPlayerView?.apply {
                    showNotPlayingState()
                    onPlaybackInactive()
                }
            }
            // The loading indicator follows buffering alone, so it also hides when an error drops
            // the player to idle.
            if (playbackState == Player.STATE_BUFFERING) {
                currentPlayerView?.showLoading()
            } else {
                currentPlayerView?.hideLoading()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            if (isPlaying) {
                currentPlayerView?.onPlaybackStarted()
            } else {
                when {
                    // A pause in mid-media does nothing here. Only stopping at the end or in idle
                    // restarts the idle countdown.
                    lastState == Player.STATE_ENDED || lastState == Player.STATE_IDLE -> {
                        restartIdleTimer()
                    }
                    else -> {
                    }
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)
            Log.d(TAG, "onPlayerError: error: \n+mediaPeriodId= ${error.mediaPeriodId}")
            // Errors leave the player idle. The position is kept so that the retry five seconds
            // later resumes from there.
            savePositionAndStartTimer()
        }
    }
    /**
     * isPlaying is false while buffering, so a toggle during buffering calls play rather than
     * pause.
     */
    private val togglePlayback: () -> Unit = {
        when {
            player.isPlaying -> player.pause()
            else -> player.play()
        }
    }

    /**
     * Adding the observer replays events up to the current state, so a manager built in an already
     * started host still gets ON_START and builds its player.
     */
    init {
        lifecycle.addObserver(lifecycleObserver)
    }

    private fun addEventListener() {
        addPlayerListener(playerEventListener)
    }

    private fun removeEventListener() {
        removePlayerListener(playerEventListener)
    }

    /**
     * Prepares an idle player, records the URI for error retries, attaches the view, and re-adds
     * the event listener that detach removed before loading the item. The media id defaults to the
     * URI.
     */
    private fun startPlayback(playerView: PlayerView2, uri: String, mediaId: String? = null) {
        prepareIfNeeded()
        currentUri = uri
        attachPlayerView(playerView)
        addEventListener()
        val mediaItem = MediaItem.Builder()
            .setMediaId(mediaId ?: uri)
            .setUri(uri)
            .build()

        playMediaItem(mediaItem)
    }

    private fun attachPlayerView(playerView: PlayerView2) {
        facadeMediaPlayerView.attach(playerView)
    }

    /**
     * Also removes the event listener, so state changes reach no view until the next
     * startPlayback. A null view skips only its own onDetach.
     */
    private fun detachPlayerView(playerView: PlayerView2?) {
        playerView?.onDetach()
        facadeMediaPlayerView.detach(playerView)
        removeEventListener()
    }

    private fun clearMediaItems() {
        player.clearMediaItems()
    }

    private fun playMediaItem(mediaItem: MediaItem) {
        clearMediaItems()
        setMediaSource2(mediaItem)
    }

    private fun setMediaSource2(mediaItem: MediaItem) {
        // Every item is read through the one process-wide cache factory, so replaying a view's
        // video can be served from the cache.
        val dataSourceFactory = CacheFactoryProvider.getCacheFactory(context)
        val mediaSource = ProgressiveMediaSource
            .Factory(dataSourceFactory, DefaultExtractorsFactory())
            .createMediaSource(mediaItem)
        (player as SimpleExoPlayer).setMediaSource(mediaSource)
    }

    private fun clearCurrentView() {
        currentPlayerView = null
    }

    private fun resetPlayerView() {
        detachPlayerView(currentPlayerView)
    }

    private fun addPlayerListener(listener: Player.EventListener?) {
        if (listener == null) return
        player.addListener(listener)
    }

    private fun removePlayerListener(listener: Player.EventListener?) {
        if (listener == null) return
        player.removeListener(listener)
    }

    private fun addDeviceListener(listener: DeviceListener?) {
        if (listener == null) return
        player.deviceComponent?.addDeviceListener(listener)
    }

    private fun addAudioListener(listener: AudioListener?) {
        if (listener == null) return
        player.audioComponent?.addAudioListener(listener)
    }

    private fun releasePlayer() {
        playerPrepared = false
        player.release()
    }

    private fun savePositionAndStartTimer() {
        // Read before the timer starts, while the player still reports the failed item's position.
        lastPosition = player.currentPosition
        resumeTimer.start()
    }

    private fun prepareIfNeeded() {
        if (!playerPrepared) {
            player.prepare()
            playerPrepared = true
        }
    }

    private fun cancelTimer() {
        idleTimer.cancel()
    }

    /**
     * Cancelling first makes each start count a full twenty seconds from now.
     */
    private fun restartIdleTimer() {
        idleTimer.cancel()
        idleTimer.start()
    }

    private fun seekToPosition(windowIndex: Int, positionMs: Long) {
        player.seekTo(windowIndex, positionMs)
    }

    /**
     * Prepares an idle player before seeking. Used both for the loop at the end and for the error
     * retry.
     */
    private fun seekAndPrepare(positionMs: Long) {
        prepareIfNeeded()
        player.seekTo(positionMs)
    }

    /**
     * Pauses and detaches the given player view if it is the active one,
     * then clears the active player view.
     */
    fun resetToDefault(playerView: PlayerView2?): Boolean {
        // Null ids on both sides compare equal. So passing null when no view is active still runs
        // the detach steps and returns true.
        if (playerView?.getUniqueId() != currentPlayerView?.getUniqueId()) {
            Log.d(TAG, "resetToDefault: Detached PlayerView is not active(playing) playerView")
            return false
        }

        if (currentPlayerView != null) {
            // Pauses only when a view was active, and keeps the player for the next swap.
            player.pause()
        }
        resetPlayerView()
        clearCurrentView()
        return true
    }

    /**
     * Switches playback to the given player view: detaches the current
     * PlayerView2 and starts the new media item from the beginning.
     */
    fun swapPlayer(
        targetPlayerView: PlayerView2,
        uri: String? = null,
        mediaId: String? = null,
    ): Boolean {
        // A null id throws, since ids are what swap and reset compare to find the active view.
        if (targetPlayerView.getUniqueId() == null) throw Exception("Video Item unique id must not be null")
        // Asking for the view that is already playing returns false instead of restarting it.
        if (targetPlayerView.getUniqueId() == currentPlayerView?.getUniqueId()) return false
        val videoUri = uri ?: targetPlayerView.videoUriSource
        if (videoUri == null) {
            Log.d(TAG, "swapPlayer: Uri is null")
            return false
        }
        // Detaches the previous view and removes its listener before startPlayback attaches the
        // target and adds the listener back.
        resetPlayerView()
        startPlayback(
            playerView = targetPlayerView,
            uri = videoUri,
            mediaId = mediaId
        )
        // Always starts from position 0 of window 0, whatever position the player held for the
        // previous view.
        seekToPosition(0, 0)
        // Set last, after the media is loaded. resetToDefault and later swaps compare against this
        // view.
        currentPlayerView = targetPlayerView
        return true
    }

    /**
     * Plays the cell's own video (its videoUriSource) from the start; false when it is already
     * the playing cell or has no video address.
     */
    fun playVideo(playerView: PlayerView2): Boolean = swapPlayer(playerView)

    /*  Lifecycle callback for handling ExoPlayer state */
    private fun onLifecycleEvent(
        @Suppress("UNUSED_PARAMETER") source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        // On API 24 and later, the player lives from ON_START to ON_STOP because an activity there
        // can stay visible while paused in multi-window. Older levels use ON_RESUME to ON_PAUSE.
        when (event) {
            Lifecycle.Event.ON_START -> {
                Log.d(TAG, "ON_START")
                if (Util.SDK_INT >= 24) initializePlayer()
            }
            Lifecycle.Event.ON_RESUME -> {
                Log.d(TAG, "ON_RESUME")
                if (Util.SDK_INT < 24) initializePlayer()
            }
            Lifecycle.Event.ON_PAUSE -> {
                Log.d(TAG, "ON_PAUSE")
                if (Util.SDK_INT < 24) {
                    releasePlayer()
                }
                // Whether paused or stopped, the active view is detached and cleared, so playback
                // restarts only through swapPlayer or playVideo.
                resetToDefault(currentPlayerView)
                // Cancels only the idle countdown. A pending resume timer still fires but finds no
                // active view.
                cancelTimer()
            }
            Lifecycle.Event.ON_STOP -> {
                Log.d(TAG, "ON_STOP")
                if (Util.SDK_INT >= 24) releasePlayer()
                resetToDefault(currentPlayerView)
                cancelTimer()
            }
            Lifecycle.Event.ON_DESTROY -> {
                Log.d(TAG, "ON_DESTROY")
            }
            else -> {
                Log.d(TAG, "ON_ANY")
            }
        }
    }

    /**
     * Builds a new player each time and replaces the facade view. It starts with playWhenReady set
     * and a volume matching the current muted state (volume 0 while muted, as it is initially).
     */
    private fun initializePlayer() {
        // A fresh player each time. The audio and device listeners are added again below, and
        // startPlayback adds the event listener.
        player = PlayerFactory.createPlayer(context).apply {
            // Crops the video to fill the view instead of letterboxing it.
            videoComponent?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        }
        facadeMediaPlayerView = PlayerFactory.createFacadeView(player)
        player.apply {
            playWhenReady = true
            // Follows the saved mute flag: 0 while muted, 1 otherwise.
            audioComponent?.volume = if (muted) 0f else 1f
        }
        addAudioListener(audioListener)
        addDeviceListener(deviceListener)
        // Prepared with no media yet, so startPlayback will not prepare again. The idle countdown
        // starts now.
        player.prepare()
        playerPrepared = true
        restartIdleTimer()
    }

    /**
     * Changes only the flag and the player volume. Callers update any view indicator, as
     * deviceListener does.
     */
    fun unmute() {
        muted = false
        player.audioComponent?.volume = 1f
    }

    fun isMuted() = muted

    fun mute() {
        muted = true
        player.audioComponent?.volume = 0f
    }

    /**
     * Returns the new state, where true means now muted. For example, from the initial muted state
     * it unmutes and returns false.
     */
    fun toggleMute(): Boolean {
        when {
            muted -> unmute()
            else -> mute()
        }
        return muted
    }

    fun togglePlayPause() {
        togglePlayback.invoke()
    }

    /**
     * Runs twenty seconds in one-second ticks, logging the remaining milliseconds on each tick.
     */
    private class IdleTimer : CountDownTimer(IDLE_REPLAY_COUNTDOWN, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            Log.d(TAG, "onTick: $millisUntilFinished")
        }

        override fun onFinish() {
        }
    }

    /**
     * Only logs volume changes. Mute state is driven by deviceListener, mute and unmute.
     */
    private class AudioEventListener : AudioListener {
        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
            Log.d(TAG, "onVolumeChanged: volume=$volume")
        }
    }

    companion object {
        private const val TAG = "VideoPlayerManager"
        /**
         * 20000 ms, so the idle countdown lasts 20 seconds.
         */
        private const val IDLE_REPLAY_COUNTDOWN = 20000L
        /**
         * 5000 ms, so a retry starts 5 seconds after a player error.
         */
        private const val RESUME_TIME_COUNTDOWN = 5000L
    }
}
