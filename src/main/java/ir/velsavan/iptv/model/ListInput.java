package ir.velsavan.iptv.model;

/**
 * Says which list a list screen loads (its kind and, for one post's list, the post id) and which
 * part of it is on screen.
 */
public class ListInput {

    /** The kinds of list a list screen can show. */
    public enum ItemType {
        instaPostSale,
        instaSaleList,
        instaPurchaseList
    }

    public ItemType itemType;
    public String post_id;
    public int first_index;
    public int last_index;

    public ListInput(ItemType itemType) {
        this.itemType = itemType;
    }
}
