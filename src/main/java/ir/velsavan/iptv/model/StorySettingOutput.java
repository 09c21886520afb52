package ir.velsavan.iptv.model;

/**
 * Reply of getStorySetting and setStorySetting: the page's story settings.
 */
public class StorySettingOutput {
    /** The story settings of one page. */
    public static class ProfileSetting {
        public SetStorySettingInput.StoryAllowReplyEnum story_allow_reply;
        public boolean story_save_to_gallery;
    }

    public ProfileSetting profile_setting;
}
