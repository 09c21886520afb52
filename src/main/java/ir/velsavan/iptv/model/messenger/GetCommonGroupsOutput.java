/*
 * Returns one page of shared groups; while has_continue is true, next_start_id goes into the next
 * request's start_id.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getCommonGroups, read from MessangerOutput.data.
 */
public class GetCommonGroupsOutput {
    /** The groups the signed-in user shares with the asked-for user. */
    public java.util.ArrayList<ir.velsavan.iptv.model.ChatAbsObject> abs_objects = new java.util.ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
}
