/*
 * A ListItem wrapping one grid row of entries; the list-taking constructor keeps that list itself,
 * not a copy, so later edits to it show in the row.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

import presenter.ListItem;

/** One row of the story sticker picker's grid: the sticker entries shown side by side. */
public class StoryEntityItemArray extends ListItem {

    public ArrayList<StoryEntityItem> array = new ArrayList<>();

    public StoryEntityItemArray() {
    }

    public StoryEntityItemArray(ArrayList<StoryEntityItem> array) {
        this.array = array;
    }
}
