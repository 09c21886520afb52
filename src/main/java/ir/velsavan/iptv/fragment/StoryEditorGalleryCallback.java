/*
 * Implements the gallery callback: a picked item's path and video flag go to a new
 * AddStoryFragment presented on the given activity. openGallery builds a plain gallery already
 * wired to this callback.
 */
package ir.velsavan.iptv.fragment;

import java.util.ArrayList;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.MelvavioGalleryObject;

/**
 * Hands the photo or video picked in the story gallery to the story editor: the gallery only
 * reports the pick to its callback, and this callback opens {@link AddStoryFragment} on it.
 */
public class StoryEditorGalleryCallback implements StoryGalleryFragment.GalleryCallback {

    private final MainActivity activity;

    public StoryEditorGalleryCallback(MainActivity activity) {
        this.activity = activity;
    }

    /** A story gallery whose pick opens the story editor. */
    public static StoryGalleryFragment openGallery(MainActivity activity) {
        StoryGalleryFragment gallery = new StoryGalleryFragment();
        gallery.setGalleryCallback(new StoryEditorGalleryCallback(activity));
        return gallery;
    }

    @Override
    public void onItemSelected(MelvavioGalleryObject galleryObject) {
        // An item with no path, or an empty one, is ignored and nothing opens.
        if (galleryObject == null || galleryObject.path == null || galleryObject.path.isEmpty()) {
            return;
        }
        activity.presentFragment(new AddStoryFragment(galleryObject.path, galleryObject.isVideo));
    }

    /**
     * Finishing the gallery load needs no action here; only picks matter to this callback.
     */
    @Override
    public void onGalleryLoaded(ArrayList<MelvavioGalleryObject> galleryObjects) {
    }
}
