/*
 * Holds one batch as a List that is never initialised, so it is null until set.
 */
package ir.velsavan.iptv.model;

import java.util.List;

/**
 * Payload of importAddressBook: one batch of phone-book entries to match against users.
 */
public class ImportAddressBookInput {
    public List<PhoneBookObject> address_book_items;
}
