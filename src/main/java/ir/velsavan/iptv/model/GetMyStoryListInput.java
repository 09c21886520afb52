/*
 * A single profile_id string; unlike the Melvavio inputs, it has no BaseInput parent.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getMyStoryList: the stories of the acting page.
 */
public class GetMyStoryListInput {
    public String profile_id;
}
