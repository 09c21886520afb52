/*
 * Only has_continue marks paging; no next start id comes back.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the news list calls: one page of news.
 */
public class GetNewsListOutput {
    public ArrayList<NewsObject> newsList = new ArrayList<>();
    public boolean has_continue;
}
