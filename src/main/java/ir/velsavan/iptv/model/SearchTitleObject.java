/*
 * A ListItem whose getTitle returns text; the empty constructor leaves text null, so getTitle then
 * returns null.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * The heading row above a group of search results.
 */
public class SearchTitleObject extends ListItem {
    public String text;

    public SearchTitleObject() {
    }

    public SearchTitleObject(String text) {
        this.text = text;
    }

    @Override
    public String getTitle() {
        return text;
    }
}
