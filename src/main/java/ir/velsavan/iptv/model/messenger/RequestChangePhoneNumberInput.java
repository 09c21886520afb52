/*
 * Holds the single target number, which stays null until assigned after construction.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks to move the account to a new phone number; a code is sent to that number.
 */
public class RequestChangePhoneNumberInput {
    public String new_phone_number;

    public RequestChangePhoneNumberInput() {
    }
}
