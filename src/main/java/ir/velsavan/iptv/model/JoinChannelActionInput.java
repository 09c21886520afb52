/*
 * A channel guid plus one of the three actions from the nested enum; action is null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of joinChannelAction: joins, leaves or removes a channel.
 */
public class JoinChannelActionInput {
    /** What to do with the channel. */
    public enum ActionEnum {
        Join,
        Leave,
        Remove
    }

    public String channel_guid;
    public ActionEnum action;
}
