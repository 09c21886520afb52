/*
 * Two string fields with no logic, both null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the channel username update: the channel and the username it wants.
 */
public class SetChannelUserNameInput {
    public String channel_guid;
    public String username;
}
