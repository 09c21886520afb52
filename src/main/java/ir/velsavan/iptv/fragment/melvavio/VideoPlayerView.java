/*
 * Wraps a VideoView and uses the prepared flag to track whether the current video can be started;
 * both play() and isReadyToPlay() depend on it.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A video cell of the photo-network lists: plays its video muted in place once the video is
 * prepared. The grid starts the first one that is ready to play.
 */
public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private boolean prepared;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        // Runs on each preparation: it mutes the video, sets it to loop, then marks it ready.
        videoView.setOnPreparedListener(player -> {
            player.setVolume(0f, 0f);
            player.setLooping(true);
            prepared = true;
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts preparing the video at path or URL. */
    public void setVideoPath(String path) {
        // Cleared before loading, so play() does nothing until the new video has been prepared.
        prepared = false;
        videoView.setVideoPath(path);
    }

    /** Whether the video is prepared and not already playing. */
    public boolean isReadyToPlay() {
        return prepared && !videoView.isPlaying();
    }

    public void play() {
        if (prepared) {
            videoView.start();
        }
    }
}
