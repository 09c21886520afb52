/*
 * Returns the edited channel's profile and its chat change, together with a message update.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.MessageUpdateObject;

/**
 * Reply payload of editChannelInfo, read from MessangerOutput.data.
 */
public class EditChannelInfoOutput2 {
    public ChannelInfoObject channel;
    /** The channel's chat after the edit (its title follows the new name). */
    public ir.velsavan.iptv.model.ChatUpdateObject chat_update;
    public MessageUpdateObject message_update;
}
