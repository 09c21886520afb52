/*
 * Holds one address-book contact while it is matched with messenger users.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.ArrayList;

/**
 * A contact read from the device's address book. phones, shortPhones, phoneTypes and
 * phoneDeleted are parallel lists, one slot per number; userObject2 is the matching messenger
 * user once the server has been asked.
 */
public class Contact {
    public int contact_id;
    public String key;
    public String provider;
    public boolean isGoodProvider;
    public boolean namesFilled;
    public String first_name;
    public String last_name;
    public String nameForUi;
    /**
     * phones, shortPhones, phoneTypes and phoneDeleted share indexes, so adding or removing a
     * number must change all four lists at the same index, or later lookups will pair the wrong
     * entries.
     */
    public ArrayList<String> phones = new ArrayList<>();
    public ArrayList<String> shortPhones = new ArrayList<>();
    public ArrayList<String> phoneTypes = new ArrayList<>();
    public ArrayList<Integer> phoneDeleted = new ArrayList<>();
    public UserObject2 userObject2;
}
