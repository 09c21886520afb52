/*
 * A list item holding an address, a ratio, a height and a text; the one-argument constructor sets
 * only the address, leaving ratio and height at 0.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * An image shown in a list: its address and size (height in pixels, width to height ratio).
 */
public class ImageObject extends ListItem {
    public String image_url;
    public float w_h_ratio;
    public float height;
    public String text;

    public ImageObject() {
    }

    public ImageObject(String imageUrl) {
        this.image_url = imageUrl;
    }
}
