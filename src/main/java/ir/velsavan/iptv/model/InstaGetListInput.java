/*
 * A page id, search text or a username, an int limit and a max_id string, all plain fields.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of the older Melvavio search lists: text or username to look for.
 */
public class InstaGetListInput {
    public String profile_id;
    public String content;
    public String username;
    public int limit;
    public String max_id;
}
