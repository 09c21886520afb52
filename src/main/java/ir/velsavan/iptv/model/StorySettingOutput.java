/*
 * Wraps the settings object the server returns for a page's stories.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getStorySetting and setStorySetting: the page's story settings.
 */
public class StorySettingOutput {

    public InstaProfileSettingObject profile_setting;
}
