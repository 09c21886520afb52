/*
 * Names the group whose default member rights are requested, through the constructor or by setting
 * the field.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupDefaultAccess, sent inside a MessengerInput.
 */
public class GetGroupDefaultAccessInput {
    public String group_guid;

    public GetGroupDefaultAccessInput() {
    }

    public GetGroupDefaultAccessInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
