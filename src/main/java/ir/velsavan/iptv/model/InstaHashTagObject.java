/*
 * A list item whose title is its content text and whose presenter type is instaHashTag; post_count
 * is only carried.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * A hashtag found by the Melvavio search: its text and how many posts use it.
 */
public class InstaHashTagObject extends ListItem {
    public String content;
    public int post_count;

    @Override
    public String getTitle() {
        // Returns null when content is unset, because there is no empty-string fallback here.
        return content;
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.instaHashTag;
    }
}
