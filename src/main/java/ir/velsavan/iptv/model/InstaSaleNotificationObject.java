/*
 * A list item for a seller's notice. Its getters turn null strings into empty ones, getPostObject
 * rebuilds a minimal post, and the time in seconds is formatted through PersianDateUtils. is_read
 * is only carried.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.helper.PersianDateUtils;

import presenter.ListItem;

/**
 * A notice to a seller that someone bought from one of their posts: who bought, which post, when
 * (seconds) and whether the seller has read it.
 */
public class InstaSaleNotificationObject extends ListItem {
    public String id;
    public boolean is_read;
    public String customer_username;
    public String customer_thumbnail_url;
    public String post_id;
    public String post_profile_id;
    public String post_thumbnail_url;
    public String text;
    public long time;

    /** The post the notice is about, ready to open. */
    public MelvavioPostObject getPostObject(int account) {
        // Only the id, profile id and thumbnail are set, and account is passed to setPost
        // unchanged; other post fields keep their defaults.
        Melvavio.PostObjectFromServer post = new Melvavio.PostObjectFromServer();
        post.id = post_id;
        post.profile_id = post_profile_id;
        post.full_thumbnail_url = post_thumbnail_url;
        MelvavioPostObject postObject = new MelvavioPostObject();
        postObject.setPost(post, account);
        return postObject;
    }

    public String getPostImageUrl() {
        return post_thumbnail_url != null ? post_thumbnail_url : "";
    }

    public String getUserImageUrl() {
        // Shows the buyer's thumbnail, unlike the purchase notice, which shows the seller page's
        // thumbnail.
        return customer_thumbnail_url != null ? customer_thumbnail_url : "";
    }

    public String getText() {
        return text != null ? text : "";
    }

    /** The date of the notice in the Persian calendar (yyyy/MM/dd). */
    public String getPersianDate() {
        // Seconds become milliseconds, so 90 becomes 90000.
        return PersianDateUtils.formatDate(time * 1000);
    }
}
