/*
 * The constructor chosen decides the setup: one sets only the kind, one copies given items into a
 * local list, and two set view_tag together with search or mobile details. The constructors that
 * take view_tag leave itemType null. first_index and last_index start at 0 for the caller to set.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Says which list a list screen loads: its kind and what names it (a post, a server list named by
 * a search tab, a bot selection), or the items themselves for a local list; and which part of it
 * is on screen.
 */
public class ListInput {

    /** The kinds of list a list screen can show. */
    public enum ItemType {
        local,
        instaPostSale,
        instaSaleList,
        instaPurchaseList,
        botSelection
    }

    /** Where a bot selection's choices are loaded from. */
    public static class BotSelectionListInput {
        public String object_guid;
        public String appId;
        public String selectionId;
        public String apiUrl;
    }

    public ItemType itemType;
    /** The items of a local list. */
    public ArrayList<ListItem> items = new ArrayList<>();
    /** The server list to load, as a search tab names it. */
    public String view_tag;
    public String search_source;
    public boolean isSearch;
    public String post_id;
    public BotSelectionListInput botSelectionListInput;
    public int first_index;
    public int last_index;

    /**
     * Leaves items empty and the tag, post and bot fields null for the caller to fill.
     */
    public ListInput(ItemType itemType) {
        this.itemType = itemType;
    }

    /** A local list of the given items. */
    public ListInput(List<? extends ListItem> items) {
        this.itemType = ItemType.local;
        // A null list gives an empty local list; the items are copied into this list, so adding to
        // or removing from the caller's list later does not change it.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Sets no itemType, which stays null, and leaves mobile null.
     */
    public ListInput(String viewTag, String searchSource, boolean isSearch) {
        this.view_tag = viewTag;
        this.search_source = searchSource;
        this.isSearch = isSearch;
    }

    /** The mobile number a purchase list is for (its operator's choices); null for other lists. */
    public String mobile;

    /** A purchase list of the given kind for a mobile number (operators, periods, packages). */
    public ListInput(String viewTag, String mobile) {
        // Also leaves itemType null and isSearch false.
        this.view_tag = viewTag;
        this.mobile = mobile;
    }
}
