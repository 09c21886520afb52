/*
 * One chat-list ad; its ads_id matches the field of the same name in ActionOnChatAdsInput.
 */
package ir.velsavan.iptv.model;

/**
 * One advertisement row shown in the chat list: its title, image, text and the notice that
 * takes the place of a time.
 */
public class ChatAdsObject {
    public String ads_id;
    public String title;
    public FileInlineObject image;
    public String text;
    public String notice_text;
}
