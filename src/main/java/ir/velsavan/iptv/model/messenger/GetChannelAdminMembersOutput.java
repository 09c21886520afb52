/*
 * The member list starts as an empty list, not null, before anything fills it.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Answer holding a page of a channel's admins; next_start_id asks for the following page while has_continue is true.
 */
public class GetChannelAdminMembersOutput {
    public ArrayList<InChatMember> in_chat_members = new ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
}
