/*
 * Comment list row with the author's title, the text and a long time value.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A comment on a content object as the content service lists it.
 */
public class CommentObject extends ListItem {
    public String id;
    public String user_title;
    public String text;
    public long time;
}
