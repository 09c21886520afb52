/*
 * Items are ProfileLinkItemObject entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getProfileLinkItems: the link items of the profile.
 */
public class GetProfileLinkItemsOutput {
    public ArrayList<ProfileLinkItemObject> link_items = new ArrayList<>();
}
