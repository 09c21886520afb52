/*
 * Users are UserObject2 from the messenger package; state is what GetContactUpdateInput later
 * sends, while next_start_id feeds start_id.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.ArrayList;

/**
 * Reply of getContacts: one page of users, the contact-list state to diff from later, and where
 * the next page starts.
 */
public class GetContactOutput {
    public ArrayList<UserObject2> users = new ArrayList<>();
    public String state;
    public boolean has_continue;
    public String next_start_id;
}
