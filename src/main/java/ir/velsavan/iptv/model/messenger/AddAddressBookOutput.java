package ir.velsavan.iptv.model.messenger;

/**
 * Answer of addAddressBook: whether the number belongs to a user, and that user.
 */
public class AddAddressBookOutput {
    public boolean user_exist;
    public UserObject2 user;
}
