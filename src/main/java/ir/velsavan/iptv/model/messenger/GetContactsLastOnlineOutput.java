/*
 * Returns the requested users as profiles; the list starts empty rather than null.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Answer of getContactsLastOnline: the users with their online_time filled.
 */
public class GetContactsLastOnlineOutput {
    public ArrayList<UserObject2> users = new ArrayList<>();
}
