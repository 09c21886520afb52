/*
 * Turns the composer's selection, a map from key to picture plus the list of keys in tap order,
 * into an ordered list, and hands it to PostEditFragment with no caption.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import java.util.ArrayList;
import java.util.HashMap;

import org.jallavan.messenger.RGHMediaHelper;

/**
 * The post editor for an album: the pictures selected in the composer's gallery, in the order
 * they were tapped (order holds their keys).
 */
public class MultiPostEditFragment extends PostEditFragment {

    public MultiPostEditFragment(HashMap<Integer, RGHMediaHelper.PhotoEntry> photos, ArrayList<Integer> order) {
        super(inOrder(photos, order), null);
    }

    /**
     * The result follows order, not the map's own order. A key with no entry in photos is skipped,
     * and a key repeated in order adds the same picture twice; an empty order gives an empty post,
     * which share() then refuses to send.
     */
    private static ArrayList<RGHMediaHelper.PhotoEntry> inOrder(HashMap<Integer, RGHMediaHelper.PhotoEntry> photos,
                                                                ArrayList<Integer> order) {
        ArrayList<RGHMediaHelper.PhotoEntry> entries = new ArrayList<>();
        for (Integer key : order) {
            RGHMediaHelper.PhotoEntry entry = photos.get(key);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
