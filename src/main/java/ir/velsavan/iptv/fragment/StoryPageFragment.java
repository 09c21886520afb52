/*
 * Default base for sticker-picker pages: it stores the media date, counts story changes, and
 * ignores colour results and picker hiding. Subclasses override only what they need.
 */
package ir.velsavan.iptv.fragment;

import ir.jallavan.rghapp.StoryEditCallback;
import ir.velsavan.iptv.PresenterFragment;

/**
 * A page of the story editor's sticker picker. The editor creates, pauses, resumes and destroys
 * it with the editor's life cycle, tells it when the picker is hidden and when the story
 * changes, and hands it the media's date (for the date sticker).
 */
public class StoryPageFragment extends PresenterFragment implements StoryEditCallback, StoryChangeListener {

    /** Modification time of the media the story is made from, in ms. */
    protected long mediaDate;
    /** How many times the story changed while this page was shown. */
    protected int storyChanges;

    public StoryPageFragment() {
        // Pages sit inside the editor's picker, so they get no action bar of their own.
        hideActionBar = true;
    }

    public void setMediaDate(long date) {
        mediaDate = date;
    }

    /** The picker was closed; pages reset their scroll. */
    public void onPickerHidden() {
    }

    @Override
    public void onStoryChanged() {
        // Only counts; nothing in this class resets the counter.
        storyChanges++;
    }

    @Override
    public void onColorPickerResult(int argb, int hue, int sat) {
    }
}
