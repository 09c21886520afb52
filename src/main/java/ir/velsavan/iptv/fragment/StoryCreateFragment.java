/*
 * A StoryGalleryFragment that installs a StoryEditorGalleryCallback when built, so a pick opens
 * AddStoryFragment through the main activity held at that moment.
 */
package ir.velsavan.iptv.fragment;

/**
 * The start of making a new story: the photo or video is chosen in the story gallery, so this is
 * the gallery screen opened from the own story cell and the own page's avatar; a pick opens the
 * story editor, as the main list's make-story row does.
 */
public class StoryCreateFragment extends StoryGalleryFragment {

    public StoryCreateFragment() {
        super();
        setGalleryCallback(new StoryEditorGalleryCallback(ir.velsavan.iptv.ApplicationLoader.mainActivity));
    }
}
