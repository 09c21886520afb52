/*
 * An is_valid flag beside the group info and chat objects; is_valid is false when unset.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.GroupInfoObject;

/**
 * Reply of groupPreviewByJoinLink: the group behind the link and whether this account is already
 * in it.
 */
public class GroupPreviewByJoinLinkOutput {
    public boolean is_valid;
    public GroupInfoObject group;
    public ChatObject chat;
}
