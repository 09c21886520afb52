package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryUploader;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import ir.velsavan.iptv.model.StoryObject;

/**
 * STAND-IN for the live stream screen (camera capture and the live video encoder and player),
 * which the tree does not have: opened to broadcast it says, on a dark page, that live video is
 * not available here; the back button closes it. Opened to watch at a place of the story strip it
 * shows the stories there as {@link StoryViewerFragment} does.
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
        if (!broadcast && position != null) {
            StoryViewerFragment viewer = new StoryViewerFragment(storiesAtPosition(), 0) {
                @Override
                public void finishFragment() {
                    LiveStreamFragment.this.finishFragment();
                }
            };
            viewer.setParentLayout(getParentLayout());
            frame.addView(viewer.getFragmentView(), 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            return frame;
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.highlight_live_unavailable);
        frame.addView(text, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /**
     * The acting page's stories at the position: those loaded for it, else those this device sent
     * or is sending, from the one queued with the position's number on (all when none has it).
     */
    private ArrayList<StoryListOfAProfileObject> storiesAtPosition() {
        StoryListOfAProfileObject page = new StoryListOfAProfileObject(currentAccount);
        page.profileObject = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile();
        ArrayList<StoryObject> mine = new ArrayList<>(StoryUploader.getInstance(currentAccount).getSent());
        mine.addAll(StoryUploader.getInstance(currentAccount).getPending());
        for (StoryObject story : mine) {
            if (story.rnd == position.index) {
                page.stories.clear();
            }
            if (page.profileObject != null && page.profileObject.id != null && page.profileObject.id.equals(story.profile_id)) {
                page.stories.add(story);
            }
        }
        ArrayList<StoryListOfAProfileObject> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }
}
