package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.MessageUpdateObject;

/**
 * Reply payload of editChannelInfo, read from MessangerOutput.data.
 */
public class EditChannelInfoOutput2 {
    public ChannelInfoObject channel;
    public MessageUpdateObject message_update;
}
