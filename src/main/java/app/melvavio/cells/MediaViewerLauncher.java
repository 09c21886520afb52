/*
 * Tracks at most one playing VideoView per activity in a static weak-keyed map. setPlaying
 * replaces the entry and stopPlayback clears it, and both release the old view by stopping it and
 * detaching it from its parent.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.WeakHashMap;

/**
 * Keeps the one video that plays in place in an activity's media rows, so that starting another
 * one or scrolling it out of view stops it.
 */
public class MediaViewerLauncher {

    private static final WeakHashMap<Activity, VideoView> playing = new WeakHashMap<>();

    /** Makes the video the one playing in the activity, stopping the one before it. */
    static void setPlaying(Activity activity, VideoView videoView) {
        VideoView previous = playing.get(activity);
        // Passing the video that is already playing keeps it running instead of releasing it.
        if (previous != null && previous != videoView) {
            release(previous);
        }
        playing.put(activity, videoView);
    }

    /** Stops the video playing in the activity, if any, and takes it off its row. */
    public static void stopPlayback(Activity activity) {
        VideoView videoView = playing.remove(activity);
        if (videoView != null) {
            release(videoView);
        }
    }

    private static void release(VideoView videoView) {
        videoView.stopPlayback();
        // Detaching lets SendingMediaPresenter's segment loop see a null parent and stop polling.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
