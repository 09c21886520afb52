package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * STAND-IN for the live stream screen (camera capture and the live video encoder and player),
 * which the tree does not have: it opens where the code opens the live stream and says, on a dark
 * page, that live video is not available here; the back button closes it.
 */
public class LiveStreamFragment extends ActionBarHost {

    /** Whether the screen was opened to broadcast (the own story cell) rather than to watch. */
    public final boolean broadcast;
    /** Where the open animation starts (the tapped avatar's centre). */
    public float openFromX;
    public float openFromY;

    public LiveStreamFragment(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /** Opened at a place of the story strip (the story editor opens it on the story it queued). */
    public LiveStreamFragment(ir.velsavan.iptv.helper.StoryController.StoryPosition position, boolean broadcast) {
        this(broadcast);
        this.position = position;
    }

    /** The story-strip place the screen was opened at, or null. */
    public ir.velsavan.iptv.helper.StoryController.StoryPosition position;

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        frame.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.highlight_live_unavailable);
        frame.addView(text, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}
