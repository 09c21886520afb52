/*
 * Data of a poll sticker, carried in WidgetStoryObject.poll; choices_list starts empty rather than
 * null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * A poll placed on a story: its question and the texts of its choices, in order.
 */
public class StoryPollObject {
    public String question;
    public ArrayList<String> choices_list = new ArrayList<>();
}
