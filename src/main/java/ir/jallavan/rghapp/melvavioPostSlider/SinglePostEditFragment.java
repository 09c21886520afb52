/*
 * Adapts one photo entry to the list-taking PostEditFragment constructor and keeps the preview's
 * image id alongside it.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import java.util.ArrayList;
import java.util.Collections;

import org.jallavan.messenger.RGHMediaHelper;

/**
 * The post editor for one picture: the one shown in the composer's preview (imageId is its
 * media-store id, 0 for a camera shot), with an optional caption to start from.
 */
public class SinglePostEditFragment extends PostEditFragment {

    final int imageId;

    public SinglePostEditFragment(int imageId, RGHMediaHelper.PhotoEntry entry, String caption) {
        // The singleton list is wrapped in an ArrayList because Collections.singletonList cannot
        // grow or shrink. The copy starts with exactly the one entry.
        super(new ArrayList<>(Collections.singletonList(entry)), caption);
        this.imageId = imageId;
    }
}
