/*
 * Returns the channel's updated profile together with the members that were just added to it.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Reply payload of addChannelMember, read from MessangerOutput.data.
 */
public class AddchannelMemberOutput {
    public ChannelInfoObject channel;
    public ArrayList<InChatMember> added_in_chat_members;
}
