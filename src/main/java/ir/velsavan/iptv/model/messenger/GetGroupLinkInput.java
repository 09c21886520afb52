/*
 * Names the group whose join link is requested, through the constructor or by setting the field.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupLink, sent inside a MessengerInput.
 */
public class GetGroupLinkInput {
    public String group_guid;

    public GetGroupLinkInput() {
    }

    public GetGroupLinkInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
