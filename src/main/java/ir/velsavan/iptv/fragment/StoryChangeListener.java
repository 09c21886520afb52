/*
 * Implemented by StoryPageFragment, whose default only counts the changes.
 */
package ir.velsavan.iptv.fragment;

/** A page of the story editor's sticker picker, told when the story being edited changes. */
public interface StoryChangeListener {

    void onStoryChanged();
}
