/*
 * Keeps the slider's slides in one mutable list and the index of the shown slide; getItems hands
 * out the live list, so callers add and remove slides through it.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The media slider of a post as shown: its slides and the one on screen. The story editor reads
 * the shown slide's file when a post is shared to a story.
 */
public class PhotoSlideObject {

    private final ArrayList<Object> items = new ArrayList<>();
    private int currentIndex;

    public List<Object> getItems() {
        return items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * No range check is made here, so readers should test the index against getItems().size().
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
