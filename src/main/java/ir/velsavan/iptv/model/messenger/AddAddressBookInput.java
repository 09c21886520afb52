/*
 * Request body with a phone number and names for one contact; the three-argument constructor fills
 * every field, while the empty one leaves them null.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Adds one phone-book entry to the account's contacts.
 */
public class AddAddressBookInput {
    public String phone;
    public String first_name;
    public String last_name;

    public AddAddressBookInput() {
    }

    public AddAddressBookInput(String phone, String first_name, String last_name) {
        this.phone = phone;
        this.first_name = first_name;
        this.last_name = last_name;
    }
}
