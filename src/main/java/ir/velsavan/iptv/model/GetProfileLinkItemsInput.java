/*
 * A single object_guid string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getProfileLinkItems: the chat whose link items (shortcuts on its profile) are wanted.
 */
public class GetProfileLinkItemsInput {
    public String object_guid;
}
