/*
 * Draws a black frame with a title at the top centre and a watch button in the middle, and tracks
 * playback as two flags. play hides the button and release shows it again, while pause and resume
 * change only the flags.
 */
package w4;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.vod.domain.model.output.VodMediaEntity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import vod.remote.dto.EpisodeEntity;

/**
 * Stand-in for the media player at the top of the media detail screen (no stream player is wired
 * here, and the media payload names no stream): it shows what is chosen to play and a watch
 * button, and keeps the player's state (playing, paused, released) for the screen's calls.
 */
public class VodHeaderView extends FrameLayout {

    private final TextView titleView;
    private final TextView watchButton;
    /**
     * Null until setOnWatchVideoClick is called, so clicks before then do nothing.
     */
    private Function0<Unit> onWatchVideoClick;
    /**
     * playing becomes true only in play and false only in release; paused can become true only
     * while playing.
     */
    private boolean playing;
    private boolean paused;

    public VodHeaderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        watchButton = new TextView(context);
        watchButton.setText(R.string.kt_vod_watch);
        watchButton.setTextColor(Color.WHITE);
        watchButton.setTextSize(18);
        // The listener field is read at click time, so a listener set after construction still
        // takes effect.
        watchButton.setOnClickListener(v -> {
            if (onWatchVideoClick != null) {
                onWatchVideoClick.invoke();
            }
        });
        addView(watchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnWatchVideoClick(Function0<Unit> listener) {
        onWatchVideoClick = listener;
    }

    /** What the header shows: the episode's title if one is chosen, else the media's, else none. */
    public void setData(VodMediaEntity media, EpisodeEntity episode) {
        if (episode != null) {
            titleView.setText(episode.getTitle());
        } else {
            // An episode wins even when a media is also given; when both are null, the title is
            // cleared.
            titleView.setText(media != null ? media.getTitle() : null);
        }
    }

    public void play() {
        playing = true;
        paused = false;
        watchButton.setVisibility(GONE);
    }

    /**
     * Because paused is set only while playing, a pause before any play leaves the header idle,
     * and a later resume has nothing to undo.
     */
    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    /**
     * Shows the watch button again so playback can be started afresh, and both flags return to
     * their initial false.
     */
    public void release() {
        playing = false;
        paused = false;
        watchButton.setVisibility(VISIBLE);
    }
}
