/*
 * Request body that names one chat-list ad by ads_id and the ActionEnum applied to it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of actionOnChatAds: tells the server that an ad of the chat list was seen, opened or
 * hidden.
 */
public class ActionOnChatAdsInput {
    /** What the user did with the ad. */
    public enum ActionEnum {
        View,
        Click,
        Hide
    }

    public String ads_id;
    public ActionEnum action;
}
