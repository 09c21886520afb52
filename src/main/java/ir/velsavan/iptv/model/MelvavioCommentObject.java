/*
 * Keeps one comment's display state and its reply section in step. setComment, setLocalComment and
 * every reply mutator end by calling updateRows, so the row fields are current after any of them.
 * Reply lookups follow two rules: ArrayList.indexOf matches by identity only, while the private
 * indexOf also matches two sent comments that share an id, which is how loaded pages skip replies
 * already held. getReply and getReplyIndex turn a position in the section into a reply and back.
 */
package ir.velsavan.iptv.model;

import io.reactivex.disposables.Disposable;

import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;

import java.util.ArrayList;

/**
 * A comment (or reply) as a post's comment list shows it: the server's comment, whether this
 * page liked it or wrote it, and its formatted like count. A comment still being sent is local
 * and is matched to the server's answer by rnd.
 *
 * A top-level comment also keeps its replies and lays out its own section of the list: row 0 is
 * the comment, then the shown replies (those written here first, then those loaded page by page),
 * then a "show replies" row while more can be loaded or they are hidden, and a "hide replies" row
 * while some are shown. A row that is not there is -1; updateRows recomputes them.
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

    /** Replies written on this device, in the order they were written. */
    public final ArrayList<MelvavioCommentObject> topReplies = new ArrayList<>();
    /** Replies loaded from the server, in the order of the pages. */
    public final ArrayList<MelvavioCommentObject> replies = new ArrayList<>();
    public boolean isRepliesHidden;
    /**
     * Set from reply_count in setComment; onReplyLoaded leaves it unchanged, so it stays true
     * until it is changed from outside.
     */
    public boolean hasContinueReply;
    /** Where the next page of replies starts; null for the first page. */
    public String maxIdReply;
    public transient Disposable getReplyDisposable;

    /**
     * The row fields start as for a lone comment: one row and no reply rows.
     */
    public int itemCount = 1;
    public int replyArrayStartRow = -1;
    public int replyArrayEndRow = -1;
    public int replyLoadingRow = -1;
    public int replyHideRow = -1;

    /** Takes the server comment and derives the shown state for the given account. */
    public void setComment(Melvavio.CommentFromServer comment, int account) {
        this.comment = comment;
        // A null comment only recomputes the rows, and every other field keeps its old value.
        if (comment == null) {
            updateRows();
            return;
        }
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getActiveProfile();
        // Compares the writer with the account's active page; with no active page, isMine is
        // false.
        isMine = comment.profile_id != null && me != null && comment.profile_id.equals(me.id);
        // A cached profile wins; otherwise a minimal one is built from the comment's own id,
        // username and thumbnail.
        profile = MelvavioDataManager.getInstance(account).profileCache.get(comment.profile_id);
        if (profile == null) {
            profile = new MelvavioProfileObject();
            profile.id = comment.profile_id;
            profile.username = comment.profile_username;
            profile.full_thumbnail_url = comment.full_profile_thumbnail_url;
        }
        hasContinueReply = comment.reply_count > 0;
        createLikeCountString();
        updateRows();
    }

    /** Makes this a comment written here and not yet confirmed by the server. */
    public void setLocalComment(String profileId, String text, int rnd) {
        comment = new Melvavio.CommentFromServer();
        comment.profile_id = profileId;
        comment.content = text;
        // Seconds since the epoch, not milliseconds. The id stays null, so indexOf never matches
        // this comment by id.
        comment.create_time = System.currentTimeMillis() / 1000;
        this.rnd = rnd;
        isLocal = true;
        isMine = true;
        createLikeCountString();
        updateRows();
    }

    /** The like count as shown under the comment; empty when nobody liked it. */
    public void createLikeCountString() {
        if (comment == null || comment.likes_count <= 0) {
            likeCountString = "";
        } else {
            likeCountString = NumberFormatter.format(comment.likes_count);
        }
    }

    /** Adds a reply written here and shows the replies. */
    public void addTopReplyArray(MelvavioCommentObject reply) {
        reply.isReply = true;
        topReplies.add(reply);
        isRepliesHidden = false;
        updateRows();
    }

    /** Puts the server's copy in place of a reply that was still being sent. */
    public void replaceLocalReply(MelvavioCommentObject localReply, MelvavioCommentObject serverReply) {
        serverReply.isReply = true;
        // ArrayList.indexOf matches by identity here; if the local reply was already removed, the
        // server copy is appended instead.
        int index = topReplies.indexOf(localReply);
        if (index >= 0) {
            topReplies.set(index, serverReply);
        } else {
            topReplies.add(serverReply);
        }
        updateRows();
    }

    /** Removes a reply, matched by object or, for sent replies, by comment id. */
    public void deleteReply(MelvavioCommentObject reply) {
        // topReplies is searched first and replies only after that, so a reply is removed from at
        // most one list.
        if (!removeFrom(topReplies, reply)) {
            removeFrom(replies, reply);
        }
        updateRows();
    }

    /** Appends a loaded page of replies (skipping ones already shown) and shows the replies. */
    public void onReplyLoaded(ArrayList<MelvavioCommentObject> page) {
        for (MelvavioCommentObject reply : page) {
            reply.isReply = true;
            // A reply already held in either list, by identity or by sent id, is skipped, so a
            // reply written here and then loaded again appears only once.
            if (indexOf(topReplies, reply) < 0 && indexOf(replies, reply) < 0) {
                replies.add(reply);
            }
        }
        if (!page.isEmpty()) {
            // The cursor comes from the page's last reply even when that reply was skipped as a
            // duplicate. An empty page keeps the cursor but still shows the replies.
            MelvavioCommentObject last = page.get(page.size() - 1);
            if (last.comment != null) {
                maxIdReply = last.comment.id;
            }
        }
        isRepliesHidden = false;
        updateRows();
    }

    /** The index-th shown reply. */
    public MelvavioCommentObject getReply(int index) {
        // The index counts from the first shown reply, so a row maps to getReply(row -
        // replyArrayStartRow). An index past both lists throws IndexOutOfBoundsException.
        if (index < topReplies.size()) {
            return topReplies.get(index);
        }
        return replies.get(index - topReplies.size());
    }

    /** The row of a reply in this comment's section, or 0 (the comment) when it is not shown. */
    public int getReplyIndex(MelvavioCommentObject reply) {
        if (isRepliesHidden) {
            return 0;
        }
        int index = topReplies.indexOf(reply);
        if (index < 0) {
            index = replies.indexOf(reply);
            if (index >= 0) {
                index += topReplies.size();
            }
        }
        // Example: with 2 top replies and replyArrayStartRow 1, replies[1] has index 3 and sits on
        // row 4.
        return index < 0 ? 0 : replyArrayStartRow + index;
    }

    /** Recomputes the rows of this comment's section after its replies or flags changed. */
    public void updateRows() {
        // Row 0 is always the comment, so counting starts at 1.
        int row = 1;
        int shown = isRepliesHidden ? 0 : topReplies.size() + replies.size();
        if (shown > 0) {
            replyArrayStartRow = row;
            row += shown;
            // replyArrayEndRow is one past the last reply row. Example: 2 top replies, 3 loaded,
            // shown, with hasContinueReply true, give start 1, end 6, loading 6, hide 7 and
            // itemCount 8.
            replyArrayEndRow = row;
        } else {
            replyArrayStartRow = -1;
            replyArrayEndRow = -1;
        }
        // The show row appears when more replies can be loaded or when held replies are hidden.
        // Hidden with 2 replies, this gives loading row 1, no hide row and itemCount 2.
        if (hasContinueReply || (isRepliesHidden && (!topReplies.isEmpty() || !replies.isEmpty()))) {
            replyLoadingRow = row++;
        } else {
            replyLoadingRow = -1;
        }
        replyHideRow = shown > 0 ? row++ : -1;
        itemCount = row;
    }

    private static boolean removeFrom(ArrayList<MelvavioCommentObject> list, MelvavioCommentObject reply) {
        int index = indexOf(list, reply);
        if (index >= 0) {
            list.remove(index);
            return true;
        }
        return false;
    }

    private static int indexOf(ArrayList<MelvavioCommentObject> list, MelvavioCommentObject reply) {
        for (int i = 0; i < list.size(); i++) {
            MelvavioCommentObject item = list.get(i);
            if (item == reply) {
                return i;
            }
            // Two sent comments match by id. Local ones carry no server id, so they only match by
            // identity.
            if (!item.isLocal && !reply.isLocal && item.comment != null && reply.comment != null
                    && item.comment.id != null && item.comment.id.equals(reply.comment.id)) {
                return i;
            }
        }
        return -1;
    }
}
