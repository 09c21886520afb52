/*
 * Contact card data; transient keeps contactAbsObject out of Java and Gson serialisation, so only
 * the other five fields are sent.
 */
package ir.velsavan.iptv.model;

/**
 * A shared contact card inside a message.
 */
public class ContactMessageObject {
    public String phone_number;
    public String first_name;
    public String last_name;
    public String user_guid;
    public String vcard;
    /** The contact's user as a chat summary, when the contact is a user of the app (not sent). */
    public transient ChatAbsObject contactAbsObject;
}
