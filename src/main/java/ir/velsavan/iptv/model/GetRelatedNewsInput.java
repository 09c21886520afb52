/*
 * A news id plus an int limit; limit is 0 if never set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getRelatedNewsList: news related to one item.
 */
public class GetRelatedNewsInput {
    public String news_id;
    public int limit;
}
