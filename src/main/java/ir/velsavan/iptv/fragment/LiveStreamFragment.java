/*
 * Shows the acting page's own stories full screen by placing a StoryViewerFragment inside a black
 * frame. createView builds a one-page list with storiesAtPosition and hands it to the viewer at
 * page 0, so the viewer never moves to another page. Going past the last story calls the
 * overridden finishFragment, which closes this whole screen and not only the inner viewer.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryUploader;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import ir.velsavan.iptv.model.StoryObject;

/**
 * The own page's stories screen, opened from the own story cell, the own page's avatar and, after
 * a story is sent, at its place in the story strip. It shows those stories as
 * {@link StoryViewerFragment} does; the back button closes it.
 */
public class LiveStreamFragment extends ActionBarHost {

    /** Whether the screen opens from a tapped avatar, whose centre openFromX/Y give. */
    public final boolean fromAvatar;
    /** Where the open animation starts (the tapped avatar's centre). */
    public float openFromX;
    public float openFromY;

    public LiveStreamFragment(boolean fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    /** Opened at a place of the story strip (the story editor opens it on the story it queued). */
    public LiveStreamFragment(ir.velsavan.iptv.helper.StoryController.StoryPosition position, boolean fromAvatar) {
        this(fromAvatar);
        this.position = position;
    }

    /** The story-strip place the screen was opened at, or null. */
    public ir.velsavan.iptv.helper.StoryController.StoryPosition position;

    @Override
    public View createView(Context context) {
        // The cast relies on super.createView returning a FrameLayout.
        FrameLayout frame = (FrameLayout) super.createView(context);
        frame.setBackgroundColor(Color.BLACK);
        StoryViewerFragment viewer = new StoryViewerFragment(storiesAtPosition(), 0) {
            @Override
            public void finishFragment() {
                LiveStreamFragment.this.finishFragment();
            }
        };
        // The viewer is never presented as a screen of its own, so it is given this screen's
        // parent layout directly.
        viewer.setParentLayout(getParentLayout());
        // Index 0 puts the viewer's view beneath anything super.createView already placed in the
        // frame.
        frame.addView(viewer.getFragmentView(), 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return frame;
    }

    /**
     * The acting page's stories at the position: those loaded for it, else those this device sent
     * or is sending, starting at the one queued with the position's number (at the first when none has it).
     */
    private ArrayList<StoryListOfAProfileObject> storiesAtPosition() {
        StoryListOfAProfileObject page = new StoryListOfAProfileObject(currentAccount);
        page.profileObject = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile();
        // Sent stories come first and pending ones after, so when both have the position's number
        // the pending one ends up current, since a later match overwrites an earlier one.
        ArrayList<StoryObject> mine = new ArrayList<>(StoryUploader.getInstance(currentAccount).getSent());
        mine.addAll(StoryUploader.getInstance(currentAccount).getPending());
        for (StoryObject story : mine) {
            // The current story is chosen from all of this device's stories, before the page
            // filter below; with a null position none is set.
            if (position != null && story.rnd == position.index) {
                page.currentStoryObject = story;
            }
            // Only stories whose profile_id equals the acting page's id are listed; with no acting
            // page or no id, this page's own list stays empty.
            if (page.profileObject != null && page.profileObject.id != null && page.profileObject.id.equals(story.profile_id)) {
                page.stories.add(story);
            }
        }
        ArrayList<StoryListOfAProfileObject> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }
}
