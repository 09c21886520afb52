/*
 * Marks a list row whose only job is to report the melvavioAddMedia presenter type, so the list
 * draws it with that presenter.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * The "add photo or video" tile that starts the media picker row of a new post.
 */
public class MelvavioAddMediaItem extends ListItem {

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.melvavioAddMedia;
    }
}
