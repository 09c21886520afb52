/*
 * body is a separate string kept next to the NewsObject itself.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getNews: the news item and its full text.
 */
public class GetNewsOutput {
    public NewsObject news;
    public String body;
}
