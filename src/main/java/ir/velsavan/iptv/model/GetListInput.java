/*
 * Offers both index paging through start_index and limit, and id paging through start_id; the ints
 * default to zero.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the list calls of the content service: which list (category or parent object), and the
 * page.
 */
public class GetListInput {
    public String object_id;
    public String category_id;
    public String type;
    public int start_index;
    public int limit;
    public String start_id;
}
