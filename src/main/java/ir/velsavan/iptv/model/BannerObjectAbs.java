/*
 * Banner row of a content page.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import presenter.ListItem;

/**
 * A banner of a content page: its image and the link it opens.
 */
public class BannerObjectAbs extends ListItem {
    public String id;
    public String image_url;
    public Link link;

    /**
     * Always returns banner, whatever the fields hold, so the list presenters pick the banner cell
     * for every instance.
     */
    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.banner;
    }
}
