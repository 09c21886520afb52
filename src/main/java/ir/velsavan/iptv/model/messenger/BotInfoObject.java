/*
 * Describes a bot's profile, warning, verification and command list. CommandsWrapper puts the
 * command list inside a single object, and toInChatMember turns the bot into a member row so it
 * can appear where chat members are listed.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.AvatarFileInline;

import java.util.ArrayList;

/**
 * Profile of a bot as the server sends it and the local database keeps it.
 */
public class BotInfoObject {
    public String bot_guid;
    public String bot_title;
    public AvatarFileInline avatar_thumbnail;
    public String description;
    public WarningObject warning_info;
    public boolean is_deleted;
    public boolean is_verified;
    public long updated_time;
    public String start_message;
    public String username;
    public String share_url;
    public ArrayList<BotCommandObject> commands;

    /**
     * Lets the command list be stored as one JSON object.
     */
    public static class CommandsWrapper {
        public ArrayList<BotCommandObject> commands;

        public CommandsWrapper(ArrayList<BotCommandObject> commands) {
            this.commands = commands;
        }
    }

    /** The bot as a chat member row (for the mention list of inline bots). */
    public InChatMember toInChatMember() {
        // Only the guid, title, username, deletion flag and avatar are copied, and the type is set
        // to Bot; every other member field keeps its default.
        InChatMember member = new InChatMember();
        member.member_guid = bot_guid;
        member.member_type = ir.velsavan.iptv.model.ChatObject.ChatType.Bot;
        member.first_name = bot_title;
        member.username = username;
        member.is_deleted = is_deleted;
        member.avatar_thumbnail = avatar_thumbnail;
        return member;
    }
}
