/*
 * A club page row that can nest: items holds child rows of the same type and starts empty, and
 * link is where the row leads.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

import java.util.ArrayList;

/**
 * A row of the club page: icon, two texts with their colours, and the sub-rows it opens.
 */
public class ClubSetttingItem extends ListItem {
    public String icon_url;
    public String text1;
    public String text2;
    public ColorObject color1;
    public ColorObject color2;
    public ArrayList<ClubSetttingItem> items = new ArrayList<>();
    public Link link;
}
