/*
 * Has no constructor of its own, so every field starts null and is set directly.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks for a page of a group's admins, optionally filtered by a search text.
 */
public class GetGroupAdminsInput {
    public String group_guid;
    public String start_id;
    public String search_text;
}
