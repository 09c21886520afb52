/*
 * Reply of addAddressBook carrying the user flag, the matching user and any chat change the new
 * contact caused.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatUpdateObject;

/**
 * Answer of addAddressBook: whether the number belongs to a user, and that user.
 */
public class AddAddressBookOutput {
    public boolean user_exist;
    public UserObject2 user;
    public ChatUpdateObject chat_update;
}
