/*
 * Returns a page of blocked users as chat summaries; while has_continue is true, next_start_id
 * requests the following page.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatAbsObject;
import java.util.ArrayList;

/**
 * Reply payload of getBlockedUsers, read from MessangerOutput.data.
 */
public class GetBlockedUsersOutput {
    public ArrayList<ChatAbsObject> abs_users = new ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
}
