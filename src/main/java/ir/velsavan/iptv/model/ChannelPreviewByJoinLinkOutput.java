/*
 * Preview reply: is_valid flags the link, channel holds the channel's info and chat holds the
 * account's chat record.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.ChannelInfoObject;

/**
 * Reply of channelPreviewByJoinLink: the channel behind the link and whether this account is
 * already in it.
 */
public class ChannelPreviewByJoinLinkOutput {
    public boolean is_valid;
    public ChannelInfoObject channel;
    public ChatObject chat;
}
