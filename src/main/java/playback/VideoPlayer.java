/*
 * Wraps one SimpleExoPlayer, created in the constructor, and forwards four of its listener events
 * to a single replaceable delegate; while no delegate is set, every event is dropped. Calls follow
 * one order: setDelegate, then setVideoSource (which prepares and starts playback), then play,
 * pause, seekTo or the output setters as needed, and release last, after which the wrapped player
 * cannot be used again.
 */
package playback;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * The story editor's video player: plays one local video (looping if asked) into a surface or a
 * TextureView and reports the first frame, errors, state changes and the video size to one
 * listener. Built on ExoPlayer; create and use it on the main thread.
 */
public class VideoPlayer {

    /** What the player reports. */
    public interface PlayerListener {
        void onRenderedFirstFrame();

        void onError(VideoPlayer player, Exception error);

        /** playWhenReady, the ExoPlayer Player.STATE_* value, and whether the state changed. */
        void onStateChanged(boolean playWhenReady, int playbackState, boolean playbackStateChanged);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final SimpleExoPlayer player;
    private PlayerListener delegate;
    /**
     * Last state the listener saw, so onStateChanged can tell a real change from a repeat; it
     * starts at STATE_IDLE, so a first report of STATE_BUFFERING comes with changed true and a
     * repeated report comes with false.
     */
    private int lastState = Player.STATE_IDLE;

    public VideoPlayer() {
        this(ApplicationLoader.applicationContext);
    }

    public VideoPlayer(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                boolean changed = state != lastState;
                lastState = state;
                if (delegate != null) {
                    delegate.onStateChanged(player.getPlayWhenReady(), state, changed);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (delegate != null) {
                    delegate.onError(VideoPlayer.this, error);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                if (delegate != null) {
                    delegate.onRenderedFirstFrame();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize size) {
                if (delegate != null) {
                    delegate.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
                }
            }
        });
    }

    public void setDelegate(PlayerListener delegate) {
        this.delegate = delegate;
    }

    /** Loads the video and starts playing when ready. The type ("other", "hls", ...) is informative. */
    public void setVideoSource(Uri uri, String type) {
        // setPlayWhenReady(true) makes playback begin once the player reaches STATE_READY, with no
        // separate play call.
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void setLooping(boolean looping) {
        // REPEAT_MODE_ALL loops the single item; the mode belongs to the player, so it can be set
        // before or after the source.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /** Duration in ms, or 0 while it is not known yet. */
    public long getDuration() {
        long duration = player.getDuration();
        // ExoPlayer reports C.TIME_UNSET, a negative value, before the duration is known; clamping
        // turns that into 0 for callers.
        return duration < 0 ? 0 : duration;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        // True only while the player is ready and set to play, so after play() during buffering
        // this is still false.
        return player.isPlaying();
    }

    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public void setTextureView(TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    public void release() {
        // The delegate is cleared first so that events fired while the player shuts down reach no
        // listener.
        delegate = null;
        player.release();
    }
}
