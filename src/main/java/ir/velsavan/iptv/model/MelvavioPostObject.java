/*
 * Wraps a server post with the per-page state and the styled texts the screens draw. setPost must
 * be called first. It stores the account that later cache and preference lookups use, builds a
 * minimal author page from the post's own fields, decides isMyPost against the active page, and
 * runs every create*Span method. Those methods only read post, so they can be rerun after a count
 * or caption changes to refresh the shown text. Each leaves its span null when there is no post.
 */
package ir.velsavan.iptv.model;

import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.util.Linkify;

import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;

import java.util.ArrayList;

/**
 * A post as the feed and post screens show it: the server's post, its author page, this page's
 * like/bookmark state, the comments written here that the server has not listed yet, and the
 * texts under the post (like count, comment count, caption).
 */
public class MelvavioPostObject {
    public Melvavio.PostObjectFromServer post;
    public MelvavioProfileObject profile;
    /**
     * Starts empty rather than null, so callers can add to it without a check.
     */
    public ArrayList<MelvavioCommentObject> myComments = new ArrayList<>();
    public boolean isLiked;
    public boolean isBookmarked;
    public boolean isMyPost;
    /** Set while the post's product types are edited and not yet saved. */
    public boolean isProductTypesChange;
    /** The post's media slider as shown (slides and the shown one); set by the screen showing it. */
    public transient PhotoSlideObject photoSlideObject;
    public long updateTime;
    public transient SpannableString likeCountSpannableString;
    public transient SpannableString commentCountSpannableString;
    public transient SpannableString viewCountSpannableString;
    public transient SpannableString captionSpannableString;
    /**
     * Stays 0 until setPost sets it, so a post assigned directly to the field is looked up in
     * account 0's cache.
     */
    private transient int account;

    /**
     * Takes the server post for the given account: builds the author page from the post's own
     * author fields and all shown texts.
     */
    public void setPost(Melvavio.PostObjectFromServer post, int account) {
        this.post = post;
        this.account = account;
        // A null post clears the reference but leaves profile, isMyPost and the spans from any
        // earlier post in place.
        if (post == null) {
            return;
        }
        profile = new MelvavioProfileObject();
        profile.id = post.profile_id;
        // The username is lowercased here and again in the caption, so both show the same form.
        profile.username = post.post_profile_username != null ? post.post_profile_username.toLowerCase() : null;
        profile.full_thumbnail_url = post.full_post_profile_thumbnail_url;
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getActiveProfile();
        // isMyPost is false whenever no page is active or the post has no profile_id.
        isMyPost = post.profile_id != null && me != null && post.profile_id.equals(me.id);
        createLikeCountSpan();
        createCommentCountSpan();
        createViewCountSpan();
        createCaptionSpan();
    }

    /**
     * The author page from the data manager's cache (the fuller copy), else the one built from
     * the post. Never null once a post is set.
     */
    public MelvavioProfileObject getProfileTryFromMap() {
        if (post != null && post.profile_id != null) {
            // The cache is checked on every call, so a page refreshed in the data manager after
            // setPost is still the one returned.
            MelvavioProfileObject cached = MelvavioDataManager.getInstance(account).profileCache.get(post.profile_id);
            if (cached != null) {
                return cached;
            }
        }
        // Reached only when there is no cached copy; creating an empty page keeps the result
        // non-null even if setPost never ran.
        if (profile == null) {
            profile = new MelvavioProfileObject();
        }
        return profile;
    }

    /** The like count, in bold. */
    public void createLikeCountSpan() {
        likeCountSpannableString = post == null ? null : boldNumber(post.likes_count);
    }

    public void createCommentCountSpan() {
        commentCountSpannableString = post == null ? null : boldNumber(post.comment_count);
    }

    public void createViewCountSpan() {
        // A view count of 0 or less leaves the span null, so callers must treat null as nothing to
        // show.
        viewCountSpannableString = post == null || post.video_view_count <= 0 ? null : boldNumber(post.video_view_count);
    }

    /** The author's username in bold followed by the caption, with web links made clickable. */
    public void createCaptionSpan() {
        if (post == null || post.caption == null || post.caption.isEmpty()) {
            captionSpannableString = null;
            return;
        }
        String author = post.post_profile_username != null ? post.post_profile_username.toLowerCase() : "";
        // The bold range covers only the author prefix; e.g. author bob and caption hi give "bob
        // hi" with indices 0 to 3 in bold, while with no username the prefix is empty and the text
        // starts with a space.
        SpannableString text = new SpannableString(author + " " + post.caption);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Linkify runs after the bold span is set and adds URL spans over web addresses found in
        // either the author part or the caption.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        captionSpannableString = text;
    }

    private static SpannableString boldNumber(int count) {
        // Negative counts are clamped to 0 before formatting.
        String number = NumberFormatter.format(Math.max(count, 0));
        SpannableString text = new SpannableString(number);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
