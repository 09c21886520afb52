/*
 * A single news_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getNews: the news item to read.
 */
public class GetNewsInput {
    public String news_id;
}
