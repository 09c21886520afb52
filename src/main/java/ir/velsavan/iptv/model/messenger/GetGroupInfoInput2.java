/*
 * Names the group whose profile is requested, through the constructor or by setting the field.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupInfo, sent inside a MessengerInput.
 */
public class GetGroupInfoInput2 {
    public String group_guid;

    public GetGroupInfoInput2() {
    }

    public GetGroupInfoInput2(String group_guid) {
        this.group_guid = group_guid;
    }
}
