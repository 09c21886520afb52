/*
 * Pages by start_index and limit, both ints defaulting to zero.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the news list calls: one page of a category's news.
 */
public class GetNewsListInput {
    public String category_id;
    public int start_index;
    public int limit;
}
