/*
 * Holds the guid of the group to remove; the empty constructor lets the field be set later.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of removeGroup, sent inside a MessengerInput.
 */
public class RemoveGroupInput {
    public String group_guid;

    public RemoveGroupInput() {
    }

    public RemoveGroupInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
