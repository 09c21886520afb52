/*
 * Server reply listing chat_ads; the list starts empty rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of actionOnChatAds: the ads that remain to be shown.
 */
public class ActionOnChatAdsOutput {
    public ArrayList<ChatAdsObject> chat_ads = new ArrayList<>();
}
