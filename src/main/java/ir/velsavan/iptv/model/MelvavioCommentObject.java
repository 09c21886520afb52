package ir.velsavan.iptv.model;

import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;

/**
 * A comment (or reply) as a post's comment list shows it: the server's comment, whether this
 * page liked it or wrote it, and its formatted like count. A comment still being sent is local
 * and is matched to the server's answer by rnd.
 */
public class MelvavioCommentObject {
    public Melvavio.CommentFromServer comment;
    public boolean isReply;
    public boolean isLiked;
    public boolean isMine;
    public boolean isLocal;
    public int rnd;
    public String likeCountString;
    public MelvavioProfileObject profile;

    /** Takes the server comment and derives the shown state for the given account. */
    public void setComment(Melvavio.CommentFromServer comment, int account) {
        this.comment = comment;
        if (comment == null) {
            return;
        }
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getActiveProfile();
        isMine = comment.profile_id != null && me != null && comment.profile_id.equals(me.id);
        profile = MelvavioDataManager.getInstance(account).profileCache.get(comment.profile_id);
        if (profile == null) {
            profile = new MelvavioProfileObject();
            profile.id = comment.profile_id;
            profile.username = comment.profile_username;
            profile.full_thumbnail_url = comment.full_profile_thumbnail_url;
        }
        createLikeCountString();
    }

    /** The like count as shown under the comment; empty when nobody liked it. */
    public void createLikeCountString() {
        if (comment == null || comment.likes_count <= 0) {
            likeCountString = "";
        } else {
            likeCountString = NumberFormatter.format(comment.likes_count);
        }
    }
}
