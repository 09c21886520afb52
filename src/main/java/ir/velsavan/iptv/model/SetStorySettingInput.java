/*
 * Only the settings named in updated_parameters are to change; the set starts empty, and as a
 * HashSet it holds each parameter at most once.
 */
package ir.velsavan.iptv.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Payload of setStorySetting: the story settings to change, named in updated_parameters.
 */
public class SetStorySettingInput {
    /** Who may reply to the page's stories. */
    public enum StoryAllowReplyEnum {
        AllFollowers,
        FollowersFollowBack,
        Off
    }

    public String profile_id;
    public StoryAllowReplyEnum story_allow_reply;
    public boolean story_save_to_gallery;
    public Set<InstaProfileSettingObject.UpdatedParameterEnum> updated_parameters = new HashSet<>();
}
