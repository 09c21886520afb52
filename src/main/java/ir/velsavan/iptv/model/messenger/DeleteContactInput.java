/*
 * Carries only the guid of the contact to remove, set at construction.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Removes a user from the account's contacts.
 */
public class DeleteContactInput {
    public String user_guid;

    public DeleteContactInput(String user_guid) {
        this.user_guid = user_guid;
    }
}
