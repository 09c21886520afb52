/*
 * A single state string; no user guids are sent with it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getContactsUpdates: the contact-list state from the last fetch.
 */
public class GetContactUpdateInput {
    public String state;
}
