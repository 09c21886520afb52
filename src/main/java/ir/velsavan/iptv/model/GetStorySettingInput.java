/*
 * The only constructor takes the page id, so the class has no no-argument constructor.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getStorySetting: the story settings of a page.
 */
public class GetStorySettingInput {
    public String profile_id;

    public GetStorySettingInput(String profileId) {
        this.profile_id = profileId;
    }
}
