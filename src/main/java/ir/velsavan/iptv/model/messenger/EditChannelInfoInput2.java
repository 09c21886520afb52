/*
 * Sends a channel's new title, description, message signing and public or private type for
 * editChannelInfo.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Request payload of editChannelInfo, sent inside a MessengerInput.
 */
public class EditChannelInfoInput2 {
    public String channel_guid;
    public String title;
    public String description;
    public boolean sign_messages;
    public ChannelInfoObject.ChannelTypeEnum channel_type;
    /** Names of the fields above that this request changes. */
    public ArrayList<String> updated_parameters;
}
