/*
 * getTitle returns title even though its view shows only image_url.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A service tile as the server lists it; ServiceView shows only its picture.
 */
public class ServiceItem extends ListItem {
    public String title;
    public String image_url;

    @Override
    public String getTitle() {
        return title;
    }
}
