/*
 * A list item for a buyer's notice. Its getters turn null strings into empty ones for display, it
 * rebuilds a minimal post from the stored ids and thumbnail, and it formats the time, given in
 * seconds, through PersianDateUtils.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.helper.PersianDateUtils;

import presenter.ListItem;

/**
 * A notice to a buyer about a purchase from a post: the post, its seller page, the seller's
 * picture, the text and when (seconds).
 */
public class InstaPurchaseNotificationObject extends ListItem {
    public String id;
    public String post_id;
    public String post_profile_id;
    public String post_thumbnail_url;
    public String profile_thumbnail_url;
    public String text;
    public long time;

    /** The post the notice is about, ready to open. */
    public MelvavioPostObject getPostObject(int account) {
        // Only the id, profile id and thumbnail are filled, and account is passed to setPost
        // unchanged; every other post field keeps its default.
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
        return profile_thumbnail_url != null ? profile_thumbnail_url : "";
    }

    public String getText() {
        return text != null ? text : "";
    }

    /** The date of the notice in the Persian calendar (yyyy/MM/dd). */
    public String getPersianDate() {
        // time is in seconds and formatDate is given milliseconds, so 90 becomes 90000.
        return PersianDateUtils.formatDate(time * 1000);
    }
}
