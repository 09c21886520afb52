/*
 * Sends the guids of the users whose last-seen times are wanted; the list starts empty.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Asks for the last-seen times of the given users.
 */
public class GetContactsLastOnlineInput {
    public ArrayList<String> user_guids = new ArrayList<>();
}
