/*
 * One group_guid string field and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of leaveGroup: leaves a group.
 */
public class LeaveGroupInput {
    public String group_guid;
}
