/*
 * Holds ChatAdsObject entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getChatAds: the ads to show in the chat list.
 */
public class GetChatAdsOutput {
    public ArrayList<ChatAdsObject> chat_ads = new ArrayList<>();
}
