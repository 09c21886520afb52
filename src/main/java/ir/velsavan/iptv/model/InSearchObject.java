/*
 * Data only: a guid, a ChatObject.ChatType giving the kind of chat, display strings, an inline
 * avatar, an int member count and two flags.
 */
package ir.velsavan.iptv.model;

/**
 * One chat found by the global search (a channel, group, user or bot) with what the result row
 * shows: title, username, avatar, member count and badges.
 */
public class InSearchObject {
    public String object_guid;
    public ChatObject.ChatType type;
    public String title;
    public String username;
    public AvatarFileInline avatar_thumbnail;
    public int count_members;
    public boolean is_deleted;
    public boolean is_verified;
}
