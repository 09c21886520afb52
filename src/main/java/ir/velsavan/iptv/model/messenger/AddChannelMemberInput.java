/*
 * Names a channel and the guids of the users to add. The two-argument constructor starts the list
 * with one member, and more guids can be appended to member_guids before sending.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Request payload of addChannelMember, sent inside a MessengerInput.
 */
public class AddChannelMemberInput {
    public String channel_guid;
    public ArrayList<String> member_guids = new ArrayList<>();

    public AddChannelMemberInput() {
    }

    /** Adds one member. */
    public AddChannelMemberInput(String channel_guid, String member_guid) {
        this.channel_guid = channel_guid;
        member_guids.add(member_guid);
    }
}
