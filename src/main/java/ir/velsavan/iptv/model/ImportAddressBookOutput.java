/*
 * One list of chat updates, which stays null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of importAddressBook: the chat changes the batch caused.
 */
public class ImportAddressBookOutput {
    public java.util.ArrayList<ChatUpdateObject> chat_updates;
}
