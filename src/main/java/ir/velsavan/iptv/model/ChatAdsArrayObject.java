/*
 * Wrapper for storing the ad list; the list starts empty rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Wraps the list of chat-list ads so it can be stored in preferences as one Gson object.
 */
public class ChatAdsArrayObject {
    public ArrayList<ChatAdsObject> chatAdsObjects = new ArrayList<>();
}
