package ir.velsavan.iptv.fragment;

/**
 * The start of making a new story: the photo or video is chosen in the story gallery, so this is
 * the gallery screen opened from the own story cell and the own page's avatar.
 */
public class StoryCreateFragment extends StoryGalleryFragment {

    public StoryCreateFragment() {
        super();
    }
}
