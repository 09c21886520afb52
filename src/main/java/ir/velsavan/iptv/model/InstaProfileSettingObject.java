/*
 * Holds two settings, a reply-permission enum and a gallery flag, plus an enum that names each of
 * them.
 */
package ir.velsavan.iptv.model;

/**
 * The story settings of one photo-network page, as the server sends them in getStorySetting and
 * setStorySetting replies and as the app keeps them in preferences.
 */
public class InstaProfileSettingObject {

    /** The names of the settings, listed in SetStorySettingInput.updated_parameters. */
    public enum UpdatedParameterEnum {
        /**
         * The constant names match the two field names below, so the two must change together when
         * a setting is added.
         */
        story_allow_reply,
        story_save_to_gallery
    }

    /** Who may reply to the page's stories. */
    public SetStorySettingInput.StoryAllowReplyEnum story_allow_reply;
    /** Whether the page's own stories are also saved to the phone's gallery. */
    public boolean story_save_to_gallery;
}
