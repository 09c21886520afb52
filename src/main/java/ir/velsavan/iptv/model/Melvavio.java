/*
 * Gathers the Melvavio request, reply, list and menu types under one holder that cannot be
 * created, plus one static helper that maps a tap on text to a link. Every request type except
 * CreateProfileInput and IsExistUsernameInput extends BaseInput, so the acting page id is fixed at
 * construction and the other fields are filled afterwards, some through small setters or static
 * builders that also pick the record type. Reply types keep the server's snake_case field names,
 * while the screen-side list types hold their own object types and a nextStartId. The block and
 * unfollow menu rows look up MelvavioDataManager for the selected account to choose their label,
 * and pass taps to it.
 */
package ir.velsavan.iptv.model;

import android.app.Dialog;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Holds the types of the Melvavio (photo network) backend calls: the request payloads, which all
 * carry the acting page's id, the replies, the lists the screens keep, and the alert items of
 * the Melvavio menus. Only nested types are used; the class itself is never created.
 */
public final class Melvavio {

    /**
     * Private so the holder cannot be created; every member is static or a nested type.
     */
    private Melvavio() {
    }

    /**
     * Handles a tap at (x, y), in the text's own coordinates, on a username or hashtag link of a
     * TextView: runs the link's click and returns true, or returns false when no link is there.
     */
    public static boolean checkUserNameOrHashtagClick(TextView textView, float x, float y) {
        // The layout is null until the view has been laid out, and then no tap can be mapped.
        Layout layout = textView.getLayout();
        CharSequence text = textView.getText();
        // Only spanned text can carry links. A y above or below the text is rejected here because
        // getLineForVertical would otherwise snap it to the first or last line.
        if (layout == null || !(text instanceof Spanned) || y < 0 || y > layout.getHeight()) {
            return false;
        }
        int line = layout.getLineForVertical((int) y);
        // getOffsetForHorizontal returns the nearest offset even for an x beyond the line's ends,
        // so taps in the blank space beside a short line are turned away here.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range asks for every clickable span lying over that offset; when spans
        // overlap, only the first one returned is run.
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        spans[0].onClick(textView);
        return true;
    }

    // ---- enums ----

    public enum SortEnum {
        FromMax,
        FromMin
    }

    public enum LikeActionTypeEnum {
        Like,
        Unlike
    }

    public enum BookMarkActionEnum {
        Bookmark,
        Unbookmark
    }

    public enum FollowActionTypeEnum {
        Follow,
        Unfollow
    }

    public enum FollowingTypeEnum {
        Follower,
        Following
    }

    public enum BlockActionEnum {
        Block,
        Unblock
    }

    public enum ActionOnRequestTypeEnum {
        Accept,
        Decline
    }

    /** What a record to remove or report is. */
    public enum RecordTypeEnum {
        Post,
        Comment,
        Profile,
        Live
    }

    /** The kind of a notification in the page's event list. */
    public enum NotifEnum {
        Request,
        FollowingYou,
        AcceptRequest,
        LikePost,
        LikeComment,
        Comment,
        Mention,
        StartLive,
        StopLive
    }

    /** Whether a page has stories and whether this page has seen them. */
    public enum StoryStatusEnum {
        NoStory,
        HasNewStory,
        AllStoriesViewed
    }

    /** Kind of a post's file. */
    public enum FileTypeEnum {
        Picture,
        Video
    }

    // ---- request payloads ----

    /** Every Melvavio request names the page it acts as. */
    public static class BaseInput {
        /**
         * Set once by the constructor; subclasses add only their own fields on top of it.
         */
        public String profile_id;

        public BaseInput(String profileId) {
            this.profile_id = profileId;
        }
    }

    /** A page of any Melvavio list; which fields matter depends on the list asked for. */
    public static class GetListInput extends BaseInput {
        /**
         * Every field starts at its Java default (limit 0, equal false, the rest null), so a
         * caller sets only what its list needs.
         */
        public int limit;
        public String max_id;
        public String min_id;
        public String start_id;
        public boolean equal;
        public SortEnum sort;
        public String target_profile_id;
        public String post_id;
        public String post_profile_id;
        public String comment_id;
        public String topic_id;
        public String content;
        public String username;
        /**
         * f_type and search_type share one enum, so each of them chooses between followers and
         * followings.
         */
        public FollowingTypeEnum f_type;
        public FollowingTypeEnum search_type;
        public MelvavioPostPosition post_position;

        public GetListInput(String profileId) {
            super(profileId);
        }
    }

    public static class GetProfileInfoInput extends BaseInput {
        public String target_profile_id;

        /**
         * This form leaves target_profile_id null until it is set.
         */
        public GetProfileInfoInput(String profileId) {
            super(profileId);
        }

        /**
         * target_profile_id names the page being looked at, while profile_id stays the acting
         * page.
         */
        public GetProfileInfoInput(String profileId, String targetProfileId) {
            super(profileId);
            this.target_profile_id = targetProfileId;
        }
    }

    public static class ActionOnRequestInput extends BaseInput {
        public String request_id;
        public ActionOnRequestTypeEnum action;

        public ActionOnRequestInput(String profileId) {
            super(profileId);
        }
    }

    public static class BlockInput extends BaseInput {
        public String blocked_id;
        public BlockActionEnum action;

        public BlockInput(String profileId) {
            super(profileId);
        }
    }

    public static class BookmarkActionInput extends BaseInput {
        public String post_id;
        public String post_profile_id;
        public BookMarkActionEnum action_type;

        public BookmarkActionInput(String profileId) {
            super(profileId);
        }
    }

    /** Likes or unlikes a post, or a comment when comment_id is set. */
    public static class LikeActionInput extends BaseInput {
        public String post_id;
        public String post_profile_id;
        public String comment_id;
        public LikeActionTypeEnum action_type;

        public LikeActionInput(String profileId) {
            super(profileId);
        }
    }

    public static class RequestFollowInput extends BaseInput {
        /**
         * followee_id is the page to follow or unfollow. f_type here is a FollowActionTypeEnum,
         * unlike the FollowingTypeEnum field of the same name in GetListInput.
         */
        public String followee_id;
        public FollowActionTypeEnum f_type;

        public RequestFollowInput(String profileId) {
            super(profileId);
        }
    }

    /** Changes a post; a null field is left as it is. */
    public static class EditPostInput extends BaseInput {
        public String post_id;
        public String caption;
        /**
         * Boxed rather than primitive so these can stay null; a primitive boolean would always
         * hold true or false.
         */
        public Boolean allow_show_comment;
        public Boolean is_for_sale;
        public String sale_price;
        public String[] product_types;

        public EditPostInput(String profileId) {
            super(profileId);
        }
    }

    /** A new comment on a post or a reply; rnd lets the sender match the answer to its draft. */
    public static class AddCommentInput extends BaseInput {
        public String post_id;
        public String post_profile_id;
        public String content;
        /**
         * rnd is an int here, while AddPostInput.rnd is a long.
         */
        public int rnd;
        public boolean is_reply;
        /** For a reply: the id of the top-level comment it answers. */
        public String reply_to_comment_id;

        public AddCommentInput(String profileId) {
            super(profileId);
        }

        /**
         * Fills the fields that comments and replies share and clears is_reply, so reusing an
         * input for a plain comment undoes an earlier reply setting. Neither setter touches
         * reply_to_comment_id.
         */
        public void setForComment(String postProfileId, String postId, String content, int rnd) {
            this.post_profile_id = postProfileId;
            this.post_id = postId;
            this.content = content;
            this.rnd = rnd;
            this.is_reply = false;
        }

        public void setForReply(String postProfileId, String postId, String content, int rnd) {
            // setForComment must run first because it clears is_reply; swapping these two lines
            // would mark every reply as a plain comment.
            setForComment(postProfileId, postId, content, rnd);
            this.is_reply = true;
        }
    }

    /** Removes one of the page's own records: a post, a comment or the page itself. */
    public static class RemoveRecordInput extends BaseInput {
        public RecordTypeEnum model;
        public String record_id;
        public String post_id;

        public RemoveRecordInput(String profileId) {
            super(profileId);
        }

        /**
         * A static builder despite its name: it returns a fresh input with model Post and the post
         * id in both record_id and post_id.
         */
        public static RemoveRecordInput setInputForPost(String profileId, String postId) {
            RemoveRecordInput input = new RemoveRecordInput(profileId);
            input.model = RecordTypeEnum.Post;
            input.record_id = postId;
            input.post_id = postId;
            return input;
        }

        /**
         * record_id is the comment, and post_id is the post it belongs to.
         */
        public static RemoveRecordInput setInputForComment(String profileId, String commentId, String postId) {
            RemoveRecordInput input = new RemoveRecordInput(profileId);
            input.model = RecordTypeEnum.Comment;
            input.record_id = commentId;
            input.post_id = postId;
            return input;
        }

        public static RemoveRecordInput setInputForProfile(String profileId, String targetProfileId) {
            RemoveRecordInput input = new RemoveRecordInput(profileId);
            input.model = RecordTypeEnum.Profile;
            // post_id stays null when a page is removed.
            input.record_id = targetProfileId;
            return input;
        }
    }

    /** Reports a post, comment, page or live broadcast; reason is the chosen report type. */
    public static class ReportInput extends BaseInput {
        /**
         * Each setter below writes only its own fields, so on a reused input the fields set by an
         * earlier setter (post_profile_id, detail, live_profile_id) stay as they were.
         */
        public RecordTypeEnum model;
        public String record_id;
        public String post_profile_id;
        public String live_profile_id;
        public String detail;
        public int reason;

        public ReportInput(String profileId) {
            super(profileId);
        }

        public void setForPost(String postId, String postProfileId, int reportType) {
            model = RecordTypeEnum.Post;
            record_id = postId;
            post_profile_id = postProfileId;
            reason = reportType;
        }

        /**
         * The comment form carries free text in detail but sets no profile id.
         */
        public void setForComment(String commentId, String detail, int reportType) {
            model = RecordTypeEnum.Comment;
            record_id = commentId;
            this.detail = detail;
            reason = reportType;
        }

        public void setForProfile(String targetProfileId, int reportType) {
            model = RecordTypeEnum.Profile;
            record_id = targetProfileId;
            reason = reportType;
        }

        /**
         * A live report names the live by its id and the broadcasting page in live_profile_id.
         */
        public void setForLive(String liveId, String liveProfileId, int reportType) {
            model = RecordTypeEnum.Live;
            record_id = liveId;
            live_profile_id = liveProfileId;
            reason = reportType;
        }
    }

    /** Removes one notification (record_id) from the event list of a page. */
    public static class RemoveNotificationInput extends BaseInput {
        public String record_id;

        /**
         * The record id comes before the profile id here, unlike the other inputs; swapping the
         * two String arguments would still compile.
         */
        public RemoveNotificationInput(String recordId, String profileId) {
            super(profileId);
            this.record_id = recordId;
        }
    }

    public static class GetPostShareLinkInput extends BaseInput {
        public String post_id;
        public String post_profile_id;

        /**
         * Both ids are filled in by the caller, since a post is named by its page and its id, as
         * in MelvavioProfilePostId.
         */
        public GetPostShareLinkInput(String profileId) {
            super(profileId);
        }
    }

    public static class GetPostByShareLinkInput extends BaseInput {
        public String share_string;

        public GetPostByShareLinkInput(String profileId, String shareString) {
            super(profileId);
            this.share_string = shareString;
        }
    }

    public static class GetProfileLinkItemsInput extends BaseInput {
        public String target_profile_id;

        public GetProfileLinkItemsInput(String profileId, String targetProfileId) {
            super(profileId);
            this.target_profile_id = targetProfileId;
        }
    }

    /** One post named by its page and id. */
    public static class MelvavioProfilePostId {
        public String profile_id;
        public String post_id;

        public MelvavioProfilePostId(String profileId, String postId) {
            this.profile_id = profileId;
            this.post_id = postId;
        }
    }

    public static class GetProfilesPostListInput extends BaseInput {
        /**
         * A collection of page and post pairs, so one call can ask for posts spread over several
         * pages.
         */
        public Collection<MelvavioProfilePostId> profile_post_ids;

        public GetProfilesPostListInput(String profileId) {
            super(profileId);
        }
    }

    /** Makes a new page for the account, with its username and shown name. */
    public static class CreateProfileInput {
        /**
         * Not a BaseInput, so no acting page id is carried with it.
         */
        public String username;
        public String name;

        public CreateProfileInput(String username, String name) {
            this.username = username;
            this.name = name;
        }
    }

    /** Starts a post: its caption and settings; the files follow with AddFilePostInput. */
    public static class AddPostInput extends BaseInput {
        public String caption;
        /**
         * Comments are allowed unless the caller turns them off.
         */
        public boolean allow_show_comment = true;
        public boolean is_for_sale;
        public String sale_price;
        public String[] product_types;
        public int file_count;
        public long rnd;

        public AddPostInput(String profileId) {
            super(profileId);
        }
    }

    /** Attaches one uploaded file (and its thumbnail) to a post being built. */
    public static class AddFilePostInput extends BaseInput {
        /**
         * post_id ties this file to the post started with AddPostInput; the file and its thumbnail
         * each come with an id and a hash.
         */
        public String post_id;
        public String file_id;
        public String hash_file_receive;
        public String thumbnail_file_id;
        public String thumbnail_hash_file_receive;
        public FileTypeEnum file_type;
        public int width;
        public int height;
        public int duration;

        public AddFilePostInput(String profileId) {
            super(profileId);
        }
    }

    /** Publishes a post once all its files are attached. */
    public static class PublishPostInput extends BaseInput {
        public String post_id;

        public PublishPostInput(String profileId) {
            super(profileId);
        }
    }

    /** Counts one more view of a post's video. */
    public static class AddPostViewCountInput extends BaseInput {
        public String post_id;
        public String post_profile_id;

        public AddPostViewCountInput(String profileId) {
            super(profileId);
        }
    }

    /** Reports how long (in seconds) a post was on screen. */
    public static class AddPostViewTimeInput extends BaseInput {
        public String post_id;
        public String post_profile_id;
        public int duration;

        public AddPostViewTimeInput(String profileId) {
            super(profileId);
        }
    }

    public static class IsExistUsernameInput {
        /**
         * Not a BaseInput: only the username is carried.
         */
        public String username;

        public IsExistUsernameInput(String username) {
            this.username = username;
        }
    }

    // ---- server objects and replies ----

    /** A post as the server sends it; counts are kept up to date by the like and comment calls. */
    public static class PostObjectFromServer {
        public String id;
        public String profile_id;
        public String post_profile_username;
        public String full_post_profile_thumbnail_url;
        public String full_thumbnail_url;
        public String full_file_url;
        public String caption;
        public String share_url;
        public int likes_count;
        public int comment_count;
        public int video_view_count;
        /** How many grid columns the post spans (2: a wide post). */
        public int size;
        public FileTypeEnum file_type;
        /**
         * Starts true on a new object, the same default as AddPostInput.
         */
        public boolean allow_show_comment = true;
        public boolean is_for_sale;
        public String sale_price;
        public String[] product_types;
        public long create_time;
    }

    public static class CommentFromServer {
        public String id;
        public String post_id;
        public String profile_id;
        public String profile_username;
        public String full_profile_thumbnail_url;
        public String content;
        public int likes_count;
        public int reply_count;
        public long create_time;
    }

    public static class HashtagObject {
        /** The hashtag's id; lists page by the id of their last hashtag. */
        public String id;
        public String content;
        public int post_count;
        /**
         * Being transient, this field is left out of serialization and stays null until
         * createPostCountString runs, for example after a list is read.
         */
        public transient String postCountString;

        /**
         * Call this again after post_count changes; the string does not follow the count by
         * itself.
         */
        public void createPostCountString() {
            postCountString = ir.velsavan.iptv.helper.NumberFormatter.format(post_count);
        }
    }

    public static class ExploreTopicObject {
        public String id;
        public String title;
        public boolean is_main;
    }

    /** Explore topics kept in preferences; lastUpdatedTime says when they were fetched. */
    public static class ExploreTopicsObject {
        /**
         * topics starts empty, not null.
         */
        public ArrayList<ExploreTopicObject> topics = new ArrayList<>();
        /**
         * Stamped with the creation time in milliseconds, so a newly built holder counts as just
         * fetched.
         */
        public long lastUpdatedTime = System.currentTimeMillis();
    }

    /** One notification of a page (or a follow request) as the server sends it. */
    public static class NewEventFromServerObject {
        public String id;
        /** The page the event was sent to. */
        public String profile_id;
        public String request_id;
        public NotifEnum model;
        /**
         * owners holds the pages behind the event; only the first one's username is shown in the
         * row.
         */
        public ArrayList<MelvavioProfileObject> owners;
        public int count_owners;
        public ArrayList<String> i_request;
        public ArrayList<String> following_list;
        public String post_id;
        public String full_post_thumbnail_url;
        public String text;
        public long create_time;
    }

    /** A row of the event list: a notification or a follow request. */
    public static class NewEventObject {
        public NewEventFromServerObject event;
        /**
         * isRequest tells a follow-request row from a notification row, since both wrap the same
         * server type.
         */
        public boolean isRequest;
        /** The row's text: the first owner's username in bold, then the event's text. */
        public transient android.text.SpannableString spannableEvent;

        /**
         * Both setters store the event, set isRequest and rebuild spannableEvent. The event must
         * not be null, because createSpannableEvent reads its fields.
         */
        public void setAsEvent(NewEventFromServerObject event) {
            this.event = event;
            this.isRequest = false;
            createSpannableEvent();
        }

        public void setAsRequest(NewEventFromServerObject event) {
            this.event = event;
            this.isRequest = true;
            createSpannableEvent();
        }

        private void createSpannableEvent() {
            // Falls back to an empty owner when the list is null or empty, or when the first
            // username is null.
            String owner = event.owners != null && !event.owners.isEmpty() && event.owners.get(0).username != null
                    ? event.owners.get(0).username : "";
            String text = event.text != null ? event.text : "";
            // Example: owner "user1" and text "liked your post" give "user1 liked your post" with
            // characters 0 to 5 in bold; with no owner only the text is used and nothing is bold.
            spannableEvent = new android.text.SpannableString(owner.isEmpty() ? text : owner + " " + text);
            if (!owner.isEmpty()) {
                spannableEvent.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, owner.length(), 0);
            }
        }

        /** How long ago the event happened (" 5m"), in grey; null when its time is unknown. */
        public android.text.SpannableString getSpannableTime() {
            // Returns null when there is no event or create_time is 0 or negative, so callers must
            // handle null.
            if (event == null || event.create_time <= 0) {
                return null;
            }
            // create_time is taken as seconds since the epoch. A time in the future is clamped to
            // 0, so it shows as 0s rather than as a negative value.
            long seconds = Math.max(0, System.currentTimeMillis() / 1000 - event.create_time);
            // Integer division picks the largest unit below the next threshold: 59 gives 59s, 5000
            // gives 1h (5000/3600), and 200000 gives 2d (200000/86400).
            String time = seconds < 60 ? seconds + "s" : seconds < 3600 ? seconds / 60 + "m"
                    : seconds < 86400 ? seconds / 3600 + "h" : seconds / 86400 + "d";
            // The leading space keeps the time apart from any text placed before it.
            android.text.SpannableString span = new android.text.SpannableString(" " + time);
            span.setSpan(new android.text.style.ForegroundColorSpan(0xff8e8e8e), 0, span.length(), 0);
            return span;
        }
    }

    public static class GetPostsOutput {
        public ArrayList<PostObjectFromServer> posts;
        public ArrayList<String> liked_posts;
        public ArrayList<String> bookmarked_posts;
        public HashMap<String, StoryStatusEnum> profile_story_status;
        public String next_start_id;
    }

    public static class GetRelatedExplorePostsOutput {
        public PostObjectFromServer selected_post;
        public ArrayList<PostObjectFromServer> related_posts;
        public ArrayList<String> following_list;
        public HashMap<String, StoryStatusEnum> profile_story_status;
        public boolean auto_scroll_enable;
        public String next_start_id;
    }

    public static class GetProfileInfoOutput {
        public MelvavioProfileObject profile;
        public boolean i_request;
        public boolean in_following_list;
        public boolean in_blocked_list;
        public boolean has_profile_link_item;
        public StoryStatusEnum story_status;
    }

    public static class GetProfileListOutput {
        /**
         * profiles starts as an empty list, unlike the lists in the other replies, which stay null
         * unless filled.
         */
        public ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
        public ArrayList<String> following_list;
        public ArrayList<String> i_blocked;
        public ArrayList<String> i_request;
        public String next_start_id;
    }

    public static class GetCommentsOutput {
        public ArrayList<CommentFromServer> comments;
        public ArrayList<String> liked_comments;
        public String next_start_id;
    }

    public static class AddCommentOutput {
        public CommentFromServer comment;
    }

    public static class GetHashtagListOutput {
        public ArrayList<HashtagObject> hash_tags;
        public String next_start_id;
    }

    public static class GetExploreTopicsOutput {
        public ArrayList<ExploreTopicObject> topics;
    }

    public static class GetFollowRequestsOutput {
        public ArrayList<NewEventFromServerObject> requests;
        public String next_start_id;
    }

    public static class GetNewEventsOutput {
        public ArrayList<NewEventFromServerObject> records;
        public String next_start_id;
    }

    public static class GetEmojiResultsOutput {
        public ArrayList<EmojiSliderResultObject> emoji_slider_results;
        public String next_start_id;
    }

    /** Reply of addPost and publishPost: the post as stored. */
    public static class AddPostOutput {
        public PostObjectFromServer post;
    }

    public static class EditPostOutput {
        public PostObjectFromServer post;
    }

    public static class RemoveRecordOutput {
        public String record_id;
    }

    public static class GetPostShareLinkOutput {
        public String share_url;
    }

    /** has_access is false when the post's page is private and not followed. */
    public static class GetPostByShareLinkOutput {
        public boolean has_access;
        public PostObjectFromServer post;
        public MelvavioProfileObject profile;
    }

    /** One link shown on a page's profile. */
    public static class ProfileLinkItem {
        public String title;
        public String url;
    }

    public static class GetProfileLinkItemsOutput {
        public ArrayList<ProfileLinkItem> link_items;
    }

    public static class IsExistUsernameOutput {
        public boolean exist;
        public MelvavioProfileObject profile;
    }

    // ---- lists the screens keep ----

    public static class PostObjectList {
        /**
         * The screen-side lists start empty, so code can add to them without a null check.
         */
        public ArrayList<MelvavioPostObject> posts = new ArrayList<>();
        public MelvavioPostObject selectedPost;
        public boolean isAutoScrollEnable;
        public String nextStartId;
    }

    public static class ProfileListObject {
        public ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
        public String nextStartId;
    }

    public static class CommentListObject {
        public ArrayList<MelvavioCommentObject> commentObjects = new ArrayList<>();
        public String nextStartId;
    }

    public static class CommentOutput {
        public MelvavioCommentObject comment;
    }

    public static class HashtagListObject {
        public ArrayList<HashtagObject> hashtags = new ArrayList<>();
        public String nextStartId;
    }

    public static class NewEventsListObject {
        public ArrayList<NewEventObject> events = new ArrayList<>();
        public String nextStartId;
    }

    // ---- menu items ----

    /**
     * One row of a Melvavio menu: its text, an icon (0 for none) and what a tap does. parentDialog
     * is the menu that shows it, so the row can close it.
     */
    public static class AlertItem {
        /**
         * text and onClickListener are not final, so subclasses can fill them after their super
         * call.
         */
        public String text;
        public int iconId;
        public View.OnClickListener onClickListener;
        /**
         * Not set by the constructor; only the subclasses that close their menu assign it.
         */
        public Dialog parentDialog;

        public AlertItem(String text, int iconId, View.OnClickListener onClickListener) {
            this.text = text;
            this.iconId = iconId;
            this.onClickListener = onClickListener;
        }

        /**
         * Plain getters over the public fields, so a value a subclass fills after construction is
         * also what they return.
         */
        public String getText() {
            return text;
        }

        public int getIconId() {
            return iconId;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }

    /** A title-like row in bold that does nothing when tapped. */
    public static class AlertBoldItem extends AlertItem {
        public AlertBoldItem(String text) {
            // Icon 0 and a null listener, so the row has neither an icon nor a tap action.
            super(text, 0, null);
        }
    }

    /** A row showing a label and its value, such as one contact way of a page. */
    public static class AlertTextValueItem extends AlertItem {
        public String value;

        public AlertTextValueItem(String text, String value, View.OnClickListener onClickListener) {
            // The icon is fixed at 0, and the value is kept in its own field apart from the label.
            super(text, 0, onClickListener);
            this.value = value;
        }
    }

    /** "Block" or "Unblock" for a page; a tap asks for confirmation and closes the menu. */
    public static class AlertBlockItem extends AlertItem {
        public AlertBlockItem(final MelvavioProfileObject profile, Dialog parentDialog) {
            // Java requires the super call first, and the label and listener need the data
            // manager, so both are passed as null and filled in below.
            super(null, 0, null);
            this.parentDialog = parentDialog;
            // The account is read once here, so the row keeps acting on the account that was
            // selected when the menu was built.
            final int account = UserConfig.selectedAccount;
            final MelvavioDataManager manager = MelvavioDataManager.getInstance(account);
            // The label is chosen once, when the row is made: Unblock when the manager already
            // counts the page as blocked, Block otherwise.
            text = ApplicationLoader.applicationContext.getString(manager.isBlocked(profile) ? R.string.melvavioUnBlock : R.string.melvavioBlock);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // parentDialog is read through the outer instance at tap time, so a dialog
                    // assigned after construction is still the one passed on.
                    manager.confirmBlockToggle(profile, AlertBlockItem.this.parentDialog);
                }
            };
        }
    }

    /** "Unfollow" (or "Cancel request") for a page; a tap asks for confirmation. */
    public static class AlertUnFollowItem extends AlertItem {
        public AlertUnFollowItem(final MelvavioProfileObject profile, Dialog parentDialog) {
            super(null, 0, null);
            this.parentDialog = parentDialog;
            // The account and manager are fixed at construction, as in AlertBlockItem.
            final MelvavioDataManager manager = MelvavioDataManager.getInstance(UserConfig.selectedAccount);
            // Shows Cancel request when isRequested is true for the page, and Unfollow otherwise;
            // the choice is made once, here.
            text = ApplicationLoader.applicationContext.getString(manager.isRequested(profile) ? R.string.melvavioCancelRequest : R.string.melvavioUnfollow);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.confirmUnfollow(profile, AlertUnFollowItem.this.parentDialog);
                }
            };
        }
    }
}
