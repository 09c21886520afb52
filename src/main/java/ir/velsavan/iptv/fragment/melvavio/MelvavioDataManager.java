package ir.velsavan.iptv.fragment.melvavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import actions.ActionHandler;
import api.ApiException;
import app.melvavio.main.R;
import dialogs.ShareProgressDialog;
import dialogs.SheetDialog;
import logging.ErrorLogger;
import localization.StringResources;
import app.melvavio.widgets.LinearLayoutHolder;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.melvavioPostSlider.SliderItem;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.InstaSaleFragment;
import ir.velsavan.iptv.fragment.PostFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.SpanUtils;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.EmojiSliderResultObject;
import ir.velsavan.iptv.model.GetEmojiResultsInput;
import ir.velsavan.iptv.model.GetPollResultProfilesInput;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioPostPosition;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryObject;
import ir.ralbefen.messenger.manager.AccountServices;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Outside this package instances come from getInstance, one per account index, and each instance
 * keeps its own caches and request maps for that account.
 */
public class MelvavioDataManager extends AccountServices {

    /**
     * Static, so the queue is shared by the instances of all accounts; runPendingTasks polls it
     * until it is empty, in first-in, first-out order. ArrayDeque rejects null elements, so only
     * real tasks can be queued.
     */
    public static Queue<PendingTask> pendingTasks = new ArrayDeque<>();
    public static Queue<SliderItem> pendingSliders = new ArrayDeque<>();

    /**
     * One slot per account index; getInstance reads instances[account] directly, so the index must
     * be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException before a manager is
     * made.
     */
    private static final MelvavioDataManager[] instances = new MelvavioDataManager[3];
    /**
     * Profile-info requests in flight, keyed by the requested profile id. fetchProfile starts a
     * new request only when the entry is missing or disposed, so repeated calls for the same id
     * while one is running add no second request; isProfileRequestPending applies the same test.
     */
    public Map<String, DisposableObserver> profileRequests = new HashMap<>();
    /**
     * Profiles by id, each stamped with lastUpdateTime by cacheProfile or updateProfile.
     * fetchProfile and refreshProfileData treat an entry as fresh for 5000 ms. Like the other
     * caches it is emptied all at once when it grows past 1000 entries.
     */
    public Map<String, MelvavioProfileObject> profileCache = new HashMap<>();
    /**
     * The five request maps hold at most one live observer per key: profile id for follow and
     * block, post id for post likes and bookmarks, comment id for comment likes. A new action on
     * the same key disposes the old observer first, so a late reply or error of an earlier tap can
     * no longer change the state.
     */
    private final Map<String, DisposableObserver> followRequests = new HashMap<>();
    private final Map<String, DisposableObserver> likePostRequests = new HashMap<>();
    private final Map<String, DisposableObserver> likeCommentRequests = new HashMap<>();
    private final Map<String, DisposableObserver> bookmarkRequests = new HashMap<>();
    private final Map<String, DisposableObserver> blockRequests = new HashMap<>();
    /**
     * Boolean caches by profile id. A missing key means unknown, and isBlocked, isRequested and
     * isFollowing then fall back to the flag stored on the profile object; a stored false is an
     * answer and wins over the profile's own flag.
     */
    private final Map<String, Boolean> blockedCache = new HashMap<>();
    private final Map<String, Boolean> followingCache = new HashMap<>();
    private final Map<String, Boolean> requestedCache = new HashMap<>();
    /**
     * Posts by post id; getCachedPost only returns an entry whose updateTime is under five minutes
     * old, while stale entries stay in the map until the next clear.
     */
    final Map<String, MelvavioPostObject> postCache = new HashMap<>();
    /**
     * Follow-request ids that already got an accept or decline from this device, with the action
     * sent; hasRequestAction lets a list tell that a request was already answered.
     */
    public Map<String, Melvavio.ActionOnRequestTypeEnum> requestActions = new HashMap<>();



    /**
     * Collects the subscriptions this manager starts on its own. clearCaches disposes it and puts
     * a new one here, because a disposed CompositeDisposable disposes every Disposable added to it
     * afterwards.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /** The account index under the name this class reads; AccountServices calls it accountId. */
    final int account = accountId;

    /**
     * Package-private; other code gets the per-account instance through getInstance, which passes
     * the account index on to the AccountServices constructor.
     */
    MelvavioDataManager(int account) {
        super(account);
    }

    /**
     * Needs the main activity; without it nothing is reset and no event is posted.
     * new_follow_request_count is zeroed only for a public own profile, so a private one keeps its
     * count, while new_general_count is zeroed in both cases before the clear event is posted and
     * a TYPE_NEW_EVENTS refresh is handed to openFragment.
     */
    public static void clearNotificationCounts(int account) {
        if (ApplicationLoader.mainActivity != null) {
            MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getMyProfile();
            if (!me.isPrivate())
                me.new_follow_request_count = 0;
            me.new_general_count = 0;
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.melvavioNotificationCountsCleared);
            ApplicationLoader.mainActivity.openFragment(new MelvavioRefreshEvent(MelvavioRefreshEvent.TYPE_NEW_EVENTS));
        }
    }

    /**
     * Shows a one-row sheet with no message; the row's DeleteNotificationClickListener gets the
     * caller's composite, the account and both ids, and showAlertItems dismisses the sheet after
     * that listener runs.
     */
    public static void showDeleteNewEventAlert(int account, Context context, CompositeDisposable disposables, String id, String objectId) {

        ArrayList<Melvavio.AlertItem> dialogsItems = new ArrayList<>();
        dialogsItems.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioDeleteNewEventNotification), 0, new DeleteNotificationClickListener(disposables, account, id, objectId)));
        MelvavioDataManager.showAlertItems(null, dialogsItems);
    }

    /**
     * Double-checked creation: the unlocked read returns at once when a manager exists, and the
     * second read under the class lock makes two threads that both saw null create only one
     * manager for the account.
     */
    public static MelvavioDataManager getInstance(int account) {
        MelvavioDataManager localInstance = instances[account];
        if (localInstance == null) {
            synchronized (MelvavioDataManager.class) {
                localInstance = instances[account];
                if (localInstance == null) {
                    instances[account] = localInstance = new MelvavioDataManager(account);
                }
            }
        }
        return localInstance;
    }

    /**
     * Pages through the own posts. Null or empty ids are left off the input, so maxId "" with
     * minId "42" sends only min_id. The token is the active profile's id. convertPosts, which also
     * fills postCache, runs on the computation scheduler, and the list is then delivered on the
     * main thread.
     */
    private Observable<Melvavio.PostObjectList> getMyPostList(String minId, String maxId, int limit, Melvavio.SortEnum sortEnum) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        if (minId != null && !minId.equals(""))
            getListInput.min_id = minId;
        getListInput.sort = sortEnum;

        return getApiController().getMyProfilePosts(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        Melvavio.PostObjectList postObjectList = convertPosts(output.data);
                        return Observable.just(postObjectList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a bottom sheet with an optional message header and one tappable row per alert item. A
     * missing main activity, a null list or an empty list shows nothing. The sheet is local to
     * this call; only the row listeners keep a reference to it.
     */
    public static void showAlertItems(SpannableString message, ArrayList<Melvavio.AlertItem> alerts) {
        if (ApplicationLoader.mainActivity == null)
            return;
        if (alerts == null || alerts.size() == 0)
            return;
        MainActivity mainActivity = ApplicationLoader.mainActivity;


        LinearLayoutHolder holder = new LinearLayoutHolder();
        holder.inflateLinearLayout(mainActivity);

        SheetDialog dialog = new SheetDialog(mainActivity, holder.rootView);
        holder.linearContainer.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        // Starts from an empty container so the sheet holds only the rows added below.
        holder.linearContainer.removeAllViews();
        holder.linearContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // The container is as wide as the smaller of 300 dp and 0.73333335 of the screen width. On
        // a 1080 px wide screen the second value truncates to 792 px, so if dp(300) gives 600 px
        // the sheet is 600 px wide, and if it gives 900 px the sheet is 792 px wide.
        holder.linearContainer.getLayoutParams().width = (int) Math.min(AndroidUtilities.dp(300), ScreenUtils.getScreenWidth(mainActivity) * 0.73333335f);

        // The header and its divider appear only for a non-null message with text; null and an
        // empty span both skip them.
        if (message != null && !message.toString().isEmpty()) {
            TextView txtMessage = new TextView(mainActivity);
            txtMessage.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
            txtMessage.setTypeface(ThemeUtils.getTypeface());
            txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtMessage.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(8), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
            txtMessage.setText(message);
            holder.linearContainer.addView(txtMessage);


            FrameLayout line = new FrameLayout(mainActivity);
            line.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
            line.setAlpha(0.5f);
            holder.linearContainer.addView(line, LayoutHelper.createLinear(-1, 1));
        }

        TypedValue outValue = new TypedValue();
        // Resolved once with resolveRefs true, so resourceId names the theme's
        // selectableItemBackground drawable that each row below uses as its background for press
        // feedback.
        ApplicationLoader.mainActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        for (final Melvavio.AlertItem item : alerts

        ) {
            TextView txt = new TextView(mainActivity);
            txt.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            txt.setTypeface(ThemeUtils.getTypeface());
            txt.setGravity(Gravity.RIGHT);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
            txt.setText(item.getText());
            txt.setBackgroundResource(outValue.resourceId);
            // Order on tap: the item's own listener runs first, then the item's parentDialog is
            // dismissed if it has one, and this sheet is dismissed last, so the listener runs
            // while the sheet is still on screen.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getOnClickListener() != null)
                        item.getOnClickListener().onClick(v);
                    if (item.parentDialog != null)
                        item.parentDialog.dismiss();
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            holder.linearContainer.addView(txt);
        }


        dialog.show();
    }

    /**
     * Shorthand for showProfileConfirmDialog with no avatar and no profile.
     */
    public static void showConfirmDialog(boolean hasCancel, SpannableString message, String okText, View.OnClickListener okButton) {
        showProfileConfirmDialog(false, hasCancel, null, message, okText, okButton);
    }


    /**
     * Fills in the shared look: a fixed ARGB int as the OK colour, the theme's melvavioBlackColor
     * for cancel, the cancel2 string as the cancel label and no cancel listener.
     */
    public static void showProfileConfirmDialog(boolean hasAvatar, boolean hasCancel, MelvavioProfileObject profileObject, SpannableString message, String okText, View.OnClickListener okButton) {
        int color = ThemeUtils.getColor("melvavioBlackColor");
        showCustomDialog(hasAvatar, hasCancel, profileObject, message, okText, StringResources.getString(R.string.cancel2), -16476939, color, okButton, null);
    }


    /**
     * Builds a confirm sheet from top to bottom: optional avatar, message, divider, bold OK row,
     * then an optional divider and cancel row. With hasAvatar true, profileObject must be non-null
     * because its full_thumbnail_url is read. The message row is added even when message is null,
     * unlike the header in showAlertItems.
     */
    public static void showCustomDialog(boolean hasAvatar, boolean hasCancel, MelvavioProfileObject profileObject, SpannableString message, String okText, String cancelText, int okColor, int cancelColor, View.OnClickListener okButton, View.OnClickListener cancelButton) {
        if (ApplicationLoader.mainActivity == null)
            return;
        MainActivity mainActivity = ApplicationLoader.mainActivity;


        LinearLayoutHolder holder = new LinearLayoutHolder();
        holder.inflateLinearLayout(mainActivity);

        SheetDialog dialog = new SheetDialog(mainActivity, holder.rootView);
        holder.linearContainer.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        holder.linearContainer.removeAllViews();
        holder.linearContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.linearContainer.getLayoutParams().width = (int) Math.min(AndroidUtilities.dp(300), ScreenUtils.getScreenWidth(mainActivity) * 0.73333335f);


        if (hasAvatar) {
            ImageView imgAvatar = new ImageView(mainActivity);
            GlideImageHelper.loadImageWithPlaceholder(mainActivity, imgAvatar, profileObject.full_thumbnail_url, R.drawable.placeholder_avatar_man);
            holder.linearContainer.addView(imgAvatar, LayoutHelper.createLinearWithMargins(100, 100, Gravity.CENTER_HORIZONTAL, 8, 28, 8, 12));
        }

        TextView txtMessage = new TextView(mainActivity);
        txtMessage.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        txtMessage.setTypeface(ThemeUtils.getTypeface());
        txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtMessage.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(16), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
        txtMessage.setText(message);
        holder.linearContainer.addView(txtMessage);


        FrameLayout line = new FrameLayout(mainActivity);
        line.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
        line.setAlpha(0.5f);
        holder.linearContainer.addView(line, LayoutHelper.createLinear(-1, 1));

        {
            TextView txtOK = new TextView(mainActivity);
            txtOK.setTextColor(okColor);
            txtOK.setTypeface(ThemeUtils.getTypeface(), Typeface.BOLD);
            txtOK.setGravity(Gravity.CENTER);
            txtOK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtOK.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
            txtOK.setText(okText);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before okButton runs, the opposite order to
                    // showAlertItems, so a listener that opens another sheet does so after this
                    // one has started closing.
                    if (dialog != null)
                        dialog.dismiss();
                    if (okButton != null)
                        okButton.onClick(v);
                }
            });
            holder.linearContainer.addView(txtOK);
        }

        // The cancel row exists only with hasCancel; tapping it dismisses the sheet and then calls
        // cancelButton if one was given.
        if (hasCancel) {
            FrameLayout cancelLine = new FrameLayout(mainActivity);
            cancelLine.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
            cancelLine.setAlpha(0.5f);
            holder.linearContainer.addView(cancelLine, LayoutHelper.createLinear(-1, 1));

            {
                TextView txtCancel = new TextView(mainActivity);
                txtCancel.setTextColor(cancelColor);
                txtCancel.setTypeface(ThemeUtils.getTypeface());
                txtCancel.setGravity(Gravity.CENTER_HORIZONTAL);
                txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                txtCancel.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
                txtCancel.setText(cancelText);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        if (cancelButton != null)
                            cancelButton.onClick(v);

                    }
                });
                holder.linearContainer.addView(txtCancel);
            }

        }

        dialog.show();
    }

    /**
     * Same paging rules as getMyPostList, for another profile: target_profile_id is added and the
     * profile posts endpoint is used, while the token is still the active profile's id.
     */
    private Observable<Melvavio.PostObjectList> getTargetProfilePosts(String targetProfileId, String minId, String maxId, int limit, Melvavio.SortEnum sortEnum) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        if (minId != null && !minId.equals(""))
            getListInput.min_id = minId;
        getListInput.sort = sortEnum;
        getListInput.target_profile_id = targetProfileId;
        return getApiController().getProfilePosts(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        Melvavio.PostObjectList postObjectList = convertPosts(output.data);
                        return Observable.just(postObjectList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Records the decision and notifies listeners before the request goes out, so the UI can
     * update at once. The server reply and any error are ignored, so a failed call still leaves
     * the entry in requestActions and hasRequestAction keeps returning true for it.
     */
    private void sendActionOnRequest(String requestId, Melvavio.ActionOnRequestTypeEnum typeEnum) {

        // The size check runs before put: the map can reach 1001 entries, and the next call clears
        // it and leaves just the new entry. The cache helpers below use the same rule.
        if (requestActions.size() > 1000)
            requestActions.clear();
        requestActions.put(requestId, typeEnum);

        getNotificationCenter().postNotificationName(NotificationCenter.melvavioRequestActionSent, requestId);

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.ActionOnRequestInput input = new Melvavio.ActionOnRequestInput(accessToken);
        input.request_id = requestId;
        input.action = typeEnum;
        disposables.add(getApiController().actionOnRequest(input).subscribeWith(new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        }));


    }

    /**
     * Bounded like requestActions: past 1000 entries the whole map is dropped rather than the
     * oldest key, so statuses learned earlier fall back to the profile flags.
     */
    private void cacheBlocked(String userId, boolean isBlocked) {
        if (blockedCache.size() > 1000)
            blockedCache.clear();
        blockedCache.put(userId, isBlocked);
    }

    /**
     * Stores the follow-request status that isRequested prefers over the profile's own flag.
     */
    private void cacheRequested(String userId, boolean isRequested) {
        if (requestedCache.size() > 1000)
            requestedCache.clear();
        requestedCache.put(userId, isRequested);
    }

    /**
     * Stores the following status that isFollowing prefers over profile.isFollowed.
     */
    private void cacheFollowing(String userId, boolean isFollowing) {
        if (followingCache.size() > 1000)
            followingCache.clear();
        followingCache.put(userId, isFollowing);
    }

    /**
     * Wraps a single post so it passes through cachePosts, which stamps the time again and applies
     * the size limit.
     */
    private void cachePost(MelvavioPostObject postObject) {
        ArrayList<MelvavioPostObject> list = new ArrayList<>();
        list.add(postObject);
        postObject.updateTime = System.currentTimeMillis();
        cachePosts(list);
    }

    /**
     * The size check runs once before the loop, so a batch can push the map past the limit: 1000
     * entries plus a page of 20 new ids gives 1020, and only the next call clears it. A post whose
     * id is already present replaces the older object, and each post gets the current time as
     * updateTime, the start of its five-minute window in getCachedPost.
     */
    private void cachePosts(ArrayList<MelvavioPostObject> list) {
        if (postCache.size() > 1000)
            postCache.clear();
        for (MelvavioPostObject post : list

        ) {
            post.updateTime = System.currentTimeMillis();
            postCache.put(post.post.id, post);
        }
    }

    /**
     * Expects a non-null profile with an id. lastUpdateTime is set here, so a profile stored
     * through this method counts as fresh in fetchProfile for the next 5000 ms.
     */
    private void cacheProfile(MelvavioProfileObject profile) {
        if (profileCache.size() > 1000)
            profileCache.clear();
        profile.lastUpdateTime = System.currentTimeMillis();
        profileCache.put(profile.id, profile);
    }

    /**
     * Fire-and-forget refresh of the explore topics. It stores the non-main topics in preferences
     * and posts melvavioExploreTopicsLoaded on the main thread. Errors are ignored.
     */
    private void refreshExploreTopics() {
        // Uses the own profile's id from getMyProfile, not the active profile used by the list
        // loaders. Topics marked is_main are dropped, so a reply with main topic A and topics B
        // and C stores only B and C.
        disposables.add(getApiController().getExploreTopicList(new Melvavio.BaseInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id))
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<MessangerOutput<Melvavio.GetExploreTopicsOutput>>() {
                    @Override
                    public void accept(MessangerOutput<Melvavio.GetExploreTopicsOutput> output) throws Exception {
                        // Filtering and the preference write run on the computation scheduler; the
                        // notification is posted only after the switch to the main thread and only
                        // when the reply carried a topic list.
                        if (output != null && output.data != null && output.data.topics != null) {
                            Melvavio.ExploreTopicsObject topicsObject = new Melvavio.ExploreTopicsObject();
                            topicsObject.topics = new ArrayList<>();
                            for (Melvavio.ExploreTopicObject topicObject : output.data.topics
                            ) {
                                if (!topicObject.is_main)
                                    topicsObject.topics.add(topicObject);
                            }
                            AppMelvavioPreferences.getInstance(account).setExploreTopicsObject(topicsObject);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetExploreTopicsOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<Melvavio.GetExploreTopicsOutput> output) {
                        if (output != null && output.data != null && output.data.topics != null)
                            getNotificationCenter().postNotificationName(NotificationCenter.melvavioExploreTopicsLoaded);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Returns a list object with a non-null, possibly empty list. A comment is marked liked when
     * its id is in liked_comments, so with comments c1 and c2 and liked_comments [c2] only c2
     * comes back liked. isReply tells each model whether it came from the replies endpoint.
     */
    private Melvavio.CommentListObject convertComments(Melvavio.GetCommentsOutput getCommentsOutput, boolean isReply) {
        Melvavio.CommentListObject commentListObject = new Melvavio.CommentListObject();
        commentListObject.commentObjects = new ArrayList<>();
        if (getCommentsOutput != null && getCommentsOutput.comments != null) {
            for (Melvavio.CommentFromServer comment : getCommentsOutput.comments
                    ) {
                MelvavioCommentObject commentObject = new MelvavioCommentObject();
                commentObject.setComment(comment, account);
                commentObject.isReply = isReply;
                if (getCommentsOutput.liked_comments != null && getCommentsOutput.liked_comments.contains(comment.id)) {
                    commentObject.isLiked = true;
                }
                commentListObject.commentObjects.add(commentObject);
            }

        }
        return commentListObject;
    }

    /**
     * Wraps the single new comment from an add or reply call; data and data.comment must be
     * present. isReply is true for addReply and false for addComment.
     */
    private Observable<Melvavio.CommentOutput> convertAddedComment(MessangerOutput<Melvavio.AddCommentOutput> addCommentOutputMessangerOutput, boolean isReply) {
        Melvavio.CommentOutput output = new Melvavio.CommentOutput();
        output.comment = new MelvavioCommentObject();
        output.comment.setComment(addCommentOutputMessangerOutput.data.comment, account);
        output.comment.isReply = isReply;
        return Observable.just(output);
    }

    /**
     * Reuses the server's hashtag objects, only filling their post-count text, and returns an
     * empty list when the reply or its hash_tags is null.
     */
    private Melvavio.HashtagListObject convertHashtags(Melvavio.GetHashtagListOutput hashtagListOutput) {
        Melvavio.HashtagListObject list = new Melvavio.HashtagListObject();
        list.hashtags = new ArrayList<>();
        if (hashtagListOutput != null && hashtagListOutput.hash_tags != null) {
            for (Melvavio.HashtagObject hashtagObject : hashtagListOutput.hash_tags
                    ) {
                hashtagObject.createPostCountString();
                list.hashtags.add(hashtagObject);
            }

        }
        return list;
    }

    /**
     * The direction comes from isBlocked, which reads blockedCache before the profile flag.
     * Nothing changes locally until the server replies: onNext sets the block flag, drops any
     * following and request status, and for a block stores false for both so the profile cannot
     * show as followed. For an unblock the two statuses stay unknown and fall back to the
     * profile's flags. The token here is the own profile's id.
     */
    private void toggleBlock(MelvavioProfileObject profile) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
        Melvavio.BlockInput input = new Melvavio.BlockInput(accessToken);
        input.blocked_id = profile.id;
        if (isBlocked(profile))
            input.action = Melvavio.BlockActionEnum.Unblock;
        else
            input.action = Melvavio.BlockActionEnum.Block;

        // Disposing the previous block request for this profile means only the reply to the latest
        // toggle updates the state.
        DisposableObserver observer = blockRequests.get(profile.id);
        if (observer != null)
            observer.dispose();
        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {
                profile.isBlocked = input.action == Melvavio.BlockActionEnum.Block;
                cacheBlocked(profile.id, profile.isBlocked);
                followingCache.remove(profile.id);
                requestedCache.remove(profile.id);
                if (input.action == Melvavio.BlockActionEnum.Block) {
                    cacheFollowing(profile.id, false);
                    cacheRequested(profile.id, false);
                    profile.isFollowed = false;
                    profile.isRequested = false;
                }
                // Listeners get the profile id and the new blocked flag.
                getNotificationCenter().postNotificationName(NotificationCenter.melvavioFollowStatusChanged, profile.id, profile.isBlocked);
            }

            @Override
            public void onError(Throwable e) {
                blockRequests.remove(profile.id);
            }

            @Override
            public void onComplete() {
                blockRequests.remove(profile.id);
            }
        };
        // subscribeWith returns the same observer it was given, so the map and the composite hold
        // the object whose callbacks remove the map entry.
        observer = getApiController().setBlockProfile(input).subscribeWith(requestObserver);
        blockRequests.put(profile.id, observer);

        disposables.add(observer);
    }

    /**
     * Turns each server record into a request-style event with setAsRequest and learns statuses
     * for every owner in the same pass: requested when the owner's id is in i_request, following
     * when it is in following_list. A missing list leaves that status untouched; a null reply
     * yields an empty event list.
     */
    private Melvavio.NewEventsListObject convertFollowRequests(Melvavio.GetFollowRequestsOutput getFollowRequestsOutput) {
        Melvavio.NewEventsListObject list = new Melvavio.NewEventsListObject();
        list.events = new ArrayList<>();
        if (getFollowRequestsOutput != null && getFollowRequestsOutput.requests != null) {
            for (Melvavio.NewEventFromServerObject newEventFromServerObject : getFollowRequestsOutput.requests
                    ) {
                Melvavio.NewEventObject newEventObject = new Melvavio.NewEventObject();
                newEventObject.setAsRequest(newEventFromServerObject);
                list.events.add(newEventObject);

                if (newEventFromServerObject.owners != null && newEventFromServerObject.owners.size() > 0) {
                    //its for status
                    for (MelvavioProfileObject profileObject : newEventFromServerObject.owners
                            ) {
                        if (newEventFromServerObject.i_request != null)
                            requestedCache.put(profileObject.id, newEventFromServerObject.i_request.contains(profileObject.id));
                        if (newEventFromServerObject.following_list != null)
                            cacheFollowing(profileObject.id, newEventFromServerObject.following_list.contains(profileObject.id));
                    }

                }
            }
        }
        return list;
    }

    /**
     * Same as convertFollowRequests except that records are read from records and set up with
     * setAsEvent.
     */
    private Melvavio.NewEventsListObject convertNewEvents(Melvavio.GetNewEventsOutput getNewEventsOutput) {
        Melvavio.NewEventsListObject list = new Melvavio.NewEventsListObject();
        list.events = new ArrayList<>();
        if (getNewEventsOutput != null && getNewEventsOutput.records != null) {
            for (Melvavio.NewEventFromServerObject newEventFromServerObject : getNewEventsOutput.records
                    ) {
                Melvavio.NewEventObject newEventObject = new Melvavio.NewEventObject();
                newEventObject.setAsEvent(newEventFromServerObject);
                list.events.add(newEventObject);


                if (newEventFromServerObject.owners != null && newEventFromServerObject.owners.size() > 0) {
                    //its for status
                    for (MelvavioProfileObject profileObject : newEventFromServerObject.owners
                            ) {
                        if (newEventFromServerObject.i_request != null)
                            requestedCache.put(profileObject.id, newEventFromServerObject.i_request.contains(profileObject.id));
                        if (newEventFromServerObject.following_list != null)
                            cacheFollowing(profileObject.id, newEventFromServerObject.following_list.contains(profileObject.id));
                    }

                }

            }
        }
        return list;
    }

    /**
     * A null reply gives an empty list with no nextStartId. Like and bookmark flags come from
     * membership in liked_posts and bookmarked_posts, so with posts p1 and p2 and liked_posts [p1]
     * only p1 is liked. When the author is already in profileCache, its avatar and lowercased
     * username are refreshed from the post. The converted posts are stored in postCache, so the
     * objects handed to the caller are the cached ones.
     */
    private Melvavio.PostObjectList convertPosts(Melvavio.GetPostsOutput getPostsOutput) {
        Melvavio.PostObjectList postObjectList = new Melvavio.PostObjectList();
        postObjectList.posts = new ArrayList<>();
        if (getPostsOutput != null) {
            postObjectList.nextStartId = getPostsOutput.next_start_id;
            if (getPostsOutput.posts != null) {
                for (Melvavio.PostObjectFromServer post : getPostsOutput.posts) {
                    MelvavioPostObject postObjectApp = new MelvavioPostObject();
                    if (getPostsOutput.liked_posts != null && getPostsOutput.liked_posts.contains(post.id))
                        postObjectApp.isLiked = true;
                    if (getPostsOutput.bookmarked_posts != null && getPostsOutput.bookmarked_posts.contains(post.id))
                        postObjectApp.isBookmarked = true;
                    postObjectApp.setPost(post, account);
                    MelvavioProfileObject profileObject = this.profileCache.get(post.profile_id);
                    if (profileObject != null) {
                        profileObject.full_thumbnail_url = post.full_post_profile_thumbnail_url;
                        // post_profile_username must be non-null whenever the author is cached,
                        // since it is lowercased without a check.
                        profileObject.username = post.post_profile_username.toLowerCase();
                    }
                    postObjectList.posts.add(postObjectApp);
                }
            }

        }
        cachePosts(postObjectList.posts);
        return postObjectList;
    }

    /**
     * A null reply returns an object whose posts list is never set here. When the server reports a
     * selected post, the caller's basePost is used as selectedPost and re-cached with a fresh
     * timestamp; the server's copy is not converted. Related posts get their author's following
     * status from following_list, which must be present whenever related_posts is, but no like or
     * bookmark flags.
     */
    private Melvavio.PostObjectList convertRelatedPosts(Melvavio.GetRelatedExplorePostsOutput relatedExplorePostsOutput, MelvavioPostObject basePost) {
        Melvavio.PostObjectList postObjectList = new Melvavio.PostObjectList();
        if (relatedExplorePostsOutput == null)
            return postObjectList;
        postObjectList.isAutoScrollEnable = relatedExplorePostsOutput.auto_scroll_enable;
        if (relatedExplorePostsOutput.selected_post != null) {
            postObjectList.selectedPost = basePost;
            cachePost(postObjectList.selectedPost);
        }
        postObjectList.posts = new ArrayList<>();
        postObjectList.nextStartId = relatedExplorePostsOutput.next_start_id;
        if (relatedExplorePostsOutput.related_posts != null) {
            for (Melvavio.PostObjectFromServer post : relatedExplorePostsOutput.related_posts) {
                MelvavioPostObject postObjectApp = new MelvavioPostObject();
                final boolean isFollow = relatedExplorePostsOutput.following_list.contains(post.profile_id);
                postObjectApp.setPost(post, account);
                cacheFollowing(postObjectApp.post.profile_id, isFollow);
                MelvavioProfileObject profileObject = profileCache.get(post.profile_id);
                if (profileObject != null) {
                    profileObject.full_thumbnail_url = post.full_post_profile_thumbnail_url;
                    profileObject.username = post.post_profile_username.toLowerCase();
                }
                postObjectList.posts.add(postObjectApp);
            }
        }
        cachePosts(postObjectList.posts);
        return postObjectList;
    }

    /**
     * Returns null when the reply or its profile is missing. Otherwise the server's profile object
     * itself is filled in: lowercased username, request, follow, block and link flags, whether it
     * is the stored own profile, a fresh lastUpdateTime and its derived data. The three statuses
     * also go to the status caches and the story controller gets the whole reply. The profile is
     * not put into profileCache here; callers do that with cacheProfile.
     */
    private MelvavioProfileObject convertProfileInfo(Melvavio.GetProfileInfoOutput getProfileInfoOutput) {
        if (getProfileInfoOutput != null && getProfileInfoOutput.profile != null) {
            MelvavioProfileObject profile = getProfileInfoOutput.profile;
            profile.username = profile.username.toLowerCase();
            profile.isRequested = getProfileInfoOutput.i_request;
            profile.isFollowed = getProfileInfoOutput.in_following_list;
            profile.isBlocked = getProfileInfoOutput.in_blocked_list;
            profile.hasLinkItem = getProfileInfoOutput.has_profile_link_item;
            profile.isMyProfile = profile.id.equals(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
            profile.lastUpdateTime = System.currentTimeMillis();
            profile.makeData(account);
            requestedCache.put(profile.id, getProfileInfoOutput.i_request);
            cacheFollowing(profile.id, getProfileInfoOutput.in_following_list);
            cacheBlocked(profile.id, getProfileInfoOutput.in_blocked_list);
            getStoryController().updateStoryStatus(getProfileInfoOutput);
            return profile;
        }
        return null;
    }

    /**
     * Lowercases usernames, keeping null as null, and records statuses only from lists present in
     * the reply: with i_request [a] and profiles a and b, a is stored as requested and b as not,
     * while a missing i_blocked leaves every cached block status as it was.
     */
    private Melvavio.ProfileListObject convertProfileList(Melvavio.GetProfileListOutput getProfileListOutput) {
        Melvavio.ProfileListObject profileObjectList = new Melvavio.ProfileListObject();
        profileObjectList.profiles = new ArrayList<>();
        if (getProfileListOutput != null) {
            profileObjectList.nextStartId = getProfileListOutput.next_start_id;
            if (getProfileListOutput.profiles != null) {
                for (MelvavioProfileObject profile : getProfileListOutput.profiles) {
                    profile.username = profile.username != null ? profile.username.toLowerCase() : null;
                    profile.createUsernameSpan();

                    if (getProfileListOutput.following_list != null)
                        cacheFollowing(profile.id, getProfileListOutput.following_list.contains(profile.id));

                    if (getProfileListOutput.i_blocked != null)
                        cacheBlocked(profile.id, getProfileListOutput.i_blocked.contains(profile.id));

                    if (getProfileListOutput.i_request != null) {
                        if (getProfileListOutput.i_request.contains(profile.id)) {
                            requestedCache.put(profile.id, true);
                        } else {
                            requestedCache.put(profile.id, false);
                        }
                    }

                    profileObjectList.profiles.add(profile);
                }
            }

        }
        return profileObjectList;
    }

    /**
     * Bookmarks are read newest first. Every returned post is then marked bookmarked, since the
     * list comes from the bookmarks endpoint; because convertPosts stored those same objects, the
     * cached copies carry the flag too.
     */
    public Observable<Melvavio.PostObjectList> getBookmarkedPosts(String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        return getApiController().getBookmarks(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        return Observable.just(convertPosts(output.data))
                                .flatMap(new Function<Melvavio.PostObjectList, ObservableSource<Melvavio.PostObjectList>>() {
                                    @Override
                                    public ObservableSource<Melvavio.PostObjectList> apply(Melvavio.PostObjectList postObjects) throws Exception {
                                        if (postObjects != null && postObjects.posts != null) {
                                            for (MelvavioPostObject postObject : postObjects.posts
                                            ) {
                                                postObject.isBookmarked = true;
                                            }
                                        }
                                        return Observable.just(postObjects);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the cached profile is touched: its post_count is raised with NumberFormatter.increase
     * and its count text rebuilt. Nothing happens when profileId is not cached.
     */
    public void updatePostCount(Melvavio.PostObjectFromServer post, String profileId) {
        MelvavioProfileObject targetProfile = profileCache.get(profileId);
        if (targetProfile != null) {
            targetProfile.post_count = NumberFormatter.increase(targetProfile.post_count);
            targetProfile.createCountString();
        }
    }

    /**
     * Copies the stored own-profile list into a new list, empty when nothing is stored. context
     * must be an Activity, because it is cast before the sheet is created.
     */
    public ProfileListSheet createProfileListSheet(Context context) {
        ArrayList<MelvavioProfileObject> profileObjectArrayList = new ArrayList<>();
        Melvavio.GetProfileListOutput getProfileListOutput = AppMelvavioPreferences.getInstance(account).getProfileList();
        if (getProfileListOutput != null && getProfileListOutput.profiles != null) {
            profileObjectArrayList.addAll(getProfileListOutput.profiles);
        }
        return ProfileListSheet.create((Activity) context, profileObjectArrayList);
    }

    /**
     * The wording follows the current block state: block texts when not blocked, unblock texts
     * when blocked. The first line of the message (action, username and a trailing character) is
     * coloured and scaled by 1.5. The OK button runs toggleBlock, which reads the state again at
     * tap time, and then dismisses the dialog the caller passed in, if any.
     */
    public void confirmBlockToggle(MelvavioProfileObject profile, Dialog dialog) {
        String actionTxt;
        String usernameTxt;
        String str;
        if (isBlocked(profile)) {
            actionTxt = StringResources.getString(R.string.melvavioUnBlock);
            usernameTxt = actionTxt + " " + profile.getUsername() + " \u061f";
            str = usernameTxt + "\n\n" + StringResources.getString(R.string.melvavioUnblockAlert);
        } else {
            actionTxt = StringResources.getString(R.string.melvavioBlock);
            usernameTxt = actionTxt + " " + profile.getUsername() + " \u061f";
            str = usernameTxt + "\n\n" + StringResources.getString(R.string.melvavioBlockAlert);
        }
        // str begins with usernameTxt, so index is 0 and the span covers exactly that first line;
        // a usernameTxt of 12 characters styles characters 0 up to 12.
        int index = str.indexOf(usernameTxt);

        if (ApplicationLoader.mainActivity != null) {
            final Dialog finalDialog = dialog;
            SpannableString spannableString = SpanUtils.setColorAndScale(new SpannableString(str), index, index + usernameTxt.length(), ThemeUtils.getColor("melvavioBlackColor"), 1.5f);
            MelvavioDataManager.showConfirmDialog(true, spannableString, actionTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBlock(profile);
                    if (finalDialog != null)
                        finalDialog.dismiss();
                }
            });
        }
    }

    /**
     * Emits 1 after two steps run in order. The first loads the own profile list, limit 10, when
     * hasAsyncSdk is true or no non-empty list is stored, storing it and posting
     * melvavioProfileListLoaded. The second loads the own profile unless updateCache is false and
     * the cached copy is at most 5000 ms old: updated 3 s ago it is skipped, 6 s ago it is
     * fetched. Results that come from the network stay on the computation scheduler.
     */
    public Observable<Integer> refreshProfileData(boolean updateCache, boolean hasAsyncSdk) {
        return Observable.just(1)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        if (hasAsyncSdk || AppMelvavioPreferences.getInstance(account).getProfileList() == null || AppMelvavioPreferences.getInstance(account).getProfileList().profiles == null || AppMelvavioPreferences.getInstance(account).getProfileList().profiles.size() <= 0) {
                            Melvavio.GetListInput listInput = new Melvavio.GetListInput(null);
                            listInput.limit = 10;
                            return getApiController().getMyProfileList(listInput)
                                    .observeOn(Schedulers.computation())
                                    .doOnNext(new Consumer<MessangerOutput<Melvavio.GetProfileListOutput>>() {
                                        @Override
                                        public void accept(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                                            if (output != null && output.data != null && output.data.profiles != null) {
                                                AppMelvavioPreferences.getInstance(account).setProfileList(output.data);
                                                // postNotificationNameOnUIThread is used because
                                                // this callback runs on the computation scheduler.
                                                getNotificationCenter().postNotificationNameOnUIThread(NotificationCenter.melvavioProfileListLoaded);
                                            }
                                        }
                                    }).flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Integer>>() {
                                        @Override
                                        public ObservableSource<Integer> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                                            return Observable.just(1);
                                        }
                                    });
                        } else {
                            return Observable.just(1);
                        }
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        String profileId = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
                        if (profileId != null && !profileId.isEmpty()) {
                            MelvavioProfileObject profileObject = profileCache.get(profileId);
                            // The freshness check sits inside flatMap, so it reads the cache when
                            // the stream runs, after any profile list load, not when
                            // refreshProfileData is called.
                            if (!updateCache && profileObject != null && System.currentTimeMillis() - profileObject.lastUpdateTime <= 5000) {
                                return Observable.just(1);
                            }
                            Melvavio.GetProfileInfoInput profileInfoInput = new Melvavio.GetProfileInfoInput(profileId);
                            return getApiController().getMyProfileInfo(profileInfoInput)
                                    .observeOn(Schedulers.computation())
                                    .doOnNext(new Consumer<MessangerOutput<Melvavio.GetProfileInfoOutput>>() {
                                        @Override
                                        public void accept(MessangerOutput<Melvavio.GetProfileInfoOutput> output) throws Exception {
                                            MelvavioProfileObject finalProfile = convertProfileInfo(output.data);
                                            cacheProfile(finalProfile);
                                            // The fetched profile is both cached and stored as the
                                            // own profile before listeners are told.
                                            AppMelvavioPreferences.getInstance(account).setMyProfile(finalProfile);
                                            getNotificationCenter().postNotificationNameOnUIThread(NotificationCenter.melvavioProfileLoaded, finalProfile.id);
                                        }
                                    })
                                    .doOnError(new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // An INVALID_INPUT ApiException opens the stored start
                                            // link when there is one. doOnError only watches, so
                                            // the error still reaches the subscriber.
                                            if (throwable instanceof ApiException && ((ApiException) throwable).statusDetail == MessangerOutput.EnumStatusDet.INVALID_INPUT) {
                                                if (AppMelvavioPreferences.getInstance(account).getStartLink() != null) {
                                                    ActionHandler m = new ActionHandler();
                                                    m.openLink(AppMelvavioPreferences.getInstance(account).getStartLink());
                                                }
                                            }
                                        }
                                    })
                                    .flatMap(new Function<MessangerOutput<Melvavio.GetProfileInfoOutput>, ObservableSource<Integer>>() {
                                        @Override
                                        public ObservableSource<Integer> apply(MessangerOutput<Melvavio.GetProfileInfoOutput> output) throws Exception {
                                            return Observable.just(1);
                                        }
                                    });
                        } else {
                            // Without an own profile id the second step fails, so the subscriber's
                            // onError runs instead of receiving 1.
                            throw new Exception();
                        }
                    }
                });
    }

    /**
     * Optimistic: the flag is set on the given post and on its cached copy, which may be the same
     * object, and melvavioBookmarkChanged is posted before the request is sent. Any earlier
     * bookmark request for this post is disposed. The token is the own profile's id.
     */
    public void setBookmark(MelvavioPostObject postObject, Melvavio.BookMarkActionEnum action) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
        Melvavio.BookmarkActionInput actionInput = new Melvavio.BookmarkActionInput(accessToken);
        actionInput.post_profile_id = postObject.post.profile_id;
        actionInput.post_id = postObject.post.id;
        actionInput.action_type = action;

        // Any action other than Unbookmark counts as bookmarking.
        postObject.isBookmarked = action != Melvavio.BookMarkActionEnum.Unbookmark;
        MelvavioPostObject cachedPostModel = postCache.get(actionInput.post_id);
        if (cachedPostModel != null)
            cachedPostModel.isBookmarked = postObject.isBookmarked;

        getNotificationCenter().postNotificationName(NotificationCenter.melvavioBookmarkChanged, postObject.post.id, postObject.isBookmarked);

        DisposableObserver observer;
        if (bookmarkRequests.containsKey(postObject.post.id)) {
            observer = bookmarkRequests.get(postObject.post.id);
            observer.dispose();
        }


        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {

            }

            @Override
            public void onError(Throwable e) {
                // An ApiException returns at once, leaving the new flag and the map entry as they
                // are; other errors restore the opposite of the requested state, so a failed
                // Bookmark ends with isBookmarked false, and notify again.
                if (e instanceof ApiException) {
                    return;
                }
                bookmarkRequests.remove(postObject.post.id);
                postObject.isBookmarked = action == Melvavio.BookMarkActionEnum.Unbookmark;
                MelvavioPostObject cachedPostModel = postCache.get(postObject.post.id);
                if (cachedPostModel != null)
                    cachedPostModel.isBookmarked = postObject.isBookmarked;
                getNotificationCenter().postNotificationName(NotificationCenter.melvavioBookmarkChanged, postObject.post.id, postObject.isBookmarked);
            }

            @Override
            public void onComplete() {
                bookmarkRequests.remove(postObject.post.id);
            }
        };

        observer = getApiController().bookmarkAction(actionInput).subscribeWith(requestObserver);
        bookmarkRequests.put(postObject.post.id, observer);

        disposables.add(observer);

    }

    /**
     * Pages the likers of one comment by max_id with no sort set; convertProfileList records their
     * follow, block and request statuses. Results are delivered on the computation scheduler, so
     * callers that touch views must observe on the main thread.
     */
    public Observable<Melvavio.ProfileListObject> getCommentLikers(String postId, String commentId, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.post_id = postId;
        getListInput.comment_id = commentId;
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getCommentLikeProfiles(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * Shorthand for sendActionOnRequest with Decline; acceptRequest sends the other answer.
     */
    public void declineRequest(String requestId) {
        sendActionOnRequest(requestId, Melvavio.ActionOnRequestTypeEnum.Decline);
    }

    /**
     * Replies to one comment, paged by max_id; every comment comes back with isReply true.
     * Delivered on the computation scheduler.
     */
    public Observable<Melvavio.CommentListObject> getCommentReplies(String postId, String commentId, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.post_id = postId;
        getListInput.comment_id = commentId;
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getReplyComments(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetCommentsOutput>, ObservableSource<Melvavio.CommentListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.CommentListObject> apply(MessangerOutput<Melvavio.GetCommentsOutput> output) throws Exception {
                        return Observable.just(convertComments(output.data, true));
                    }
                });
    }

    public void openPost(ActionBarHost actionBarHost, MelvavioPostObject postObject) {
        PostFragment postFragment = new PostFragment(postObject);
        actionBarHost.presentFragment(postFragment);
    }

    /**
     * Top-level comments of a post, paged by max_id, with isReply false. Delivered on the
     * computation scheduler.
     */
    public Observable<Melvavio.CommentListObject> getPostComments(String postId, String profileId, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput commentInput = new Melvavio.GetListInput(accessToken);
        commentInput.post_id = postId;
        commentInput.post_profile_id = profileId;
        commentInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            commentInput.max_id = maxId;
        return getApiController().getComments(commentInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetCommentsOutput>, ObservableSource<Melvavio.CommentListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.CommentListObject> apply(MessangerOutput<Melvavio.GetCommentsOutput> output) throws Exception {
                        return Observable.just(convertComments(output.data, false));
                    }
                });
    }

    /**
     * Returns null for the own profile, for a blocked profile after a toast, after following a
     * profile that is neither followed nor requested, and when there is no main activity. Only a
     * profile that is already followed or requested gets the returned bottom-up alert, offering
     * block and unfollow.
     */
    public Dialog getFollowDialog(final MelvavioProfileObject profileObject) {
        if (profileObject.isMyProfile)
            return null;
        if (isBlocked(profileObject)) {
            if (ApplicationLoader.mainActivity != null) {
                String profileTetx = StringResources.getString(R.string.melvavioFollowBlockedProfileAlert);
                ToastHelper.showToast(ApplicationLoader.mainActivity, profileTetx);
            }
            return null;
        } else {
            if (!isRequested(profileObject) && !isFollowing(profileObject)) {
                setFollow(profileObject, Melvavio.FollowActionTypeEnum.Follow);
                return null;
            } else {
                if (ApplicationLoader.mainActivity != null) {

                    ArrayList<Melvavio.AlertItem> alertItems = new ArrayList<>();
                    // The alert is created first because both items take it as a constructor
                    // argument; the items are then added to the list already passed to create.
                    MelvavioBottomUpAlert melvavioBottomUpAlert = MelvavioBottomUpAlert.create(ApplicationLoader.mainActivity.getLastFragment(), profileObject.getUsername(), alertItems);
                    alertItems.add(new Melvavio.AlertBlockItem(profileObject, melvavioBottomUpAlert));
                    alertItems.add(new Melvavio.AlertUnFollowItem(profileObject, melvavioBottomUpAlert));

                    melvavioBottomUpAlert.show();

                    return melvavioBottomUpAlert;
                }
            }
            return null;
        }
    }

    /**
     * The caller subscribes to the returned stream. On success, on the main thread,
     * removeMyComment lowers the cached post's comment count and drops the comment from its
     * own-comment list.
     */
    public io.reactivex.Observable<MessangerOutput<Melvavio.RemoveRecordOutput>> deleteComment(final MelvavioCommentObject commentObject) {
        String myProfileId = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
        Melvavio.RemoveRecordInput input = Melvavio.RemoveRecordInput.setInputForComment(myProfileId, commentObject.comment.id, commentObject.comment.post_id);

        return getApiController().removeRecord(input)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<MessangerOutput<Melvavio.RemoveRecordOutput>>() {
                    @Override
                    public void accept(MessangerOutput<Melvavio.RemoveRecordOutput> removeRecordOutput) throws Exception {
                        removeMyComment(commentObject.comment.post_id, commentObject);
                    }
                });

    }

    /**
     * Returns without doing anything for a null comment, comment body or action. The count, its
     * text and isLiked change first, and melvavioCommentLikeChanged carries id, flag and count,
     * all before the request. An older like request for the same comment is disposed. On an error
     * other than ApiException the flag is set to the opposite of the requested action, the count
     * moves back the other way and a second notification follows; an ApiException leaves the
     * optimistic state.
     */
    public void setCommentLike(final MelvavioCommentObject commentObject, String postId, Melvavio.LikeActionTypeEnum action) {
        if (commentObject == null || commentObject.comment == null || action == null)
            return;


        Melvavio.LikeActionInput likeInput = new Melvavio.LikeActionInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        likeInput.post_id = postId;
        likeInput.comment_id = commentObject.comment.id;
        if (action == Melvavio.LikeActionTypeEnum.Unlike) {
            likeInput.action_type = Melvavio.LikeActionTypeEnum.Unlike;
            commentObject.comment.likes_count = NumberFormatter.decrease(commentObject.comment.likes_count);
        } else {
            likeInput.action_type = Melvavio.LikeActionTypeEnum.Like;
            commentObject.comment.likes_count = NumberFormatter.increase(commentObject.comment.likes_count);
        }

        commentObject.createLikeCountString();
        commentObject.isLiked = action == Melvavio.LikeActionTypeEnum.Like;
        getNotificationCenter().postNotificationName(NotificationCenter.melvavioCommentLikeChanged, commentObject.comment.id, commentObject.isLiked, commentObject.comment.likes_count);

        DisposableObserver observer;
        // The old observer is disposed but stays in the map until the put below replaces it with
        // the new one.
        if (likeCommentRequests.containsKey(commentObject.comment.id)) {
            observer = likeCommentRequests.get(commentObject.comment.id);
            observer.dispose();
        }


        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    return;
                }

                likeCommentRequests.remove(commentObject.comment.id);
                commentObject.isLiked = action != Melvavio.LikeActionTypeEnum.Like;
                if (commentObject.isLiked) {
                    commentObject.comment.likes_count = NumberFormatter.increase(commentObject.comment.likes_count);
                } else {
                    commentObject.comment.likes_count = NumberFormatter.decrease(commentObject.comment.likes_count);
                }
                commentObject.createLikeCountString();

                getNotificationCenter().postNotificationName(NotificationCenter.melvavioCommentLikeChanged, commentObject.comment.id, commentObject.isLiked, commentObject.comment.likes_count);
            }

            @Override
            public void onComplete() {
                likeCommentRequests.remove(commentObject.comment.id);
            }
        };

        observer = getApiController().likeCommentAction(likeInput).subscribeWith(requestObserver);
        likeCommentRequests.put(commentObject.comment.id, observer);
        disposables.add(observer);

    }

    /**
     * Pages the emoji-slider answers of a story by start_id instead of max_id, prepares each
     * result with makeData on the computation scheduler, and delivers the reply's data on the main
     * thread.
     */
    public Observable<Melvavio.GetEmojiResultsOutput> getStoryEmojiResults(String storyId, String startId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        GetEmojiResultsInput input = new GetEmojiResultsInput(accessToken);
        input.story_id = storyId;
        input.limit = limit;
        if (startId != null && !startId.equals(""))
            input.start_id = startId;

        return getApiController().getEmojiSliderResults(input)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetEmojiResultsOutput>, ObservableSource<Melvavio.GetEmojiResultsOutput>>() {
                    @Override
                    public ObservableSource<Melvavio.GetEmojiResultsOutput> apply(MessangerOutput<Melvavio.GetEmojiResultsOutput> output) throws Exception {
                        if (output == null || output.data == null)
                            return null;
                        if (output.data.emoji_slider_results != null) {
                            for (EmojiSliderResultObject object : output.data.emoji_slider_results
                            ) {
                                object.makeData(account);
                            }
                        }

                        return Observable.just(output.data);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same optimistic scheme as setCommentLike, for a post, with increment and decrement as the
     * counting helpers. The cached copy of the post, when present, is kept in step with the given
     * object both now and on rollback, so a screen that reads postCache later sees the same count
     * and flag.
     */
    public void setPostLike(final MelvavioPostObject postObject, Melvavio.LikeActionTypeEnum action) {
        if (postObject == null || postObject.post == null || action == null)
            return;


        Melvavio.LikeActionInput likeInput = new Melvavio.LikeActionInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        likeInput.post_profile_id = postObject.post.profile_id;
        likeInput.post_id = postObject.post.id;
        if (action == Melvavio.LikeActionTypeEnum.Unlike) {
            likeInput.action_type = Melvavio.LikeActionTypeEnum.Unlike;
            postObject.post.likes_count = NumberFormatter.decrement(postObject.post.likes_count);
        } else {
            likeInput.action_type = Melvavio.LikeActionTypeEnum.Like;
            postObject.post.likes_count = NumberFormatter.increment(postObject.post.likes_count);
        }

        // The count text is rebuilt from the changed likes_count, so it must come after the count
        // update.
        postObject.createLikeCountSpan();
        postObject.isLiked = action == Melvavio.LikeActionTypeEnum.Like;

        MelvavioPostObject cachedPostModel = postCache.get(postObject.post.id);
        if (cachedPostModel != null) {
            cachedPostModel.isLiked = postObject.isLiked;
            cachedPostModel.post.likes_count = postObject.post.likes_count;
            cachedPostModel.createLikeCountSpan();
        }

        getNotificationCenter().postNotificationName(NotificationCenter.melvavioPostLikeChanged, postObject.post.id, postObject.isLiked, postObject.post.likes_count);

        DisposableObserver observer;
        if (likePostRequests.containsKey(postObject.post.id)) {
            observer = likePostRequests.get(postObject.post.id);
            observer.dispose();
        }


        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    return;
                }
                likePostRequests.remove(postObject.post.id);
                postObject.isLiked = action != Melvavio.LikeActionTypeEnum.Like;
                if (postObject.isLiked) {
                    postObject.post.likes_count = NumberFormatter.increment(postObject.post.likes_count);
                } else {
                    postObject.post.likes_count = NumberFormatter.decrement(postObject.post.likes_count);
                }
                postObject.createLikeCountSpan();

                MelvavioPostObject cachedPostModel = postCache.get(postObject.post.id);
                if (cachedPostModel != null) {
                    cachedPostModel.isLiked = postObject.isLiked;
                    cachedPostModel.post.likes_count = postObject.post.likes_count;
                    cachedPostModel.createLikeCountSpan();
                }

                getNotificationCenter().postNotificationName(NotificationCenter.melvavioPostLikeChanged, postObject.post.id, postObject.isLiked, postObject.post.likes_count);
            }

            @Override
            public void onComplete() {
                likePostRequests.remove(postObject.post.id);
            }
        };

        observer = getApiController().likePostAction(likeInput).subscribeWith(requestObserver);
        likePostRequests.put(postObject.post.id, observer);

        disposables.add(observer);

    }

    /**
     * Topic feed, newest first, paged by max_id. After conversion each post's profile and the
     * profile returned by getProfileTryFromMap are set to Public, overriding whatever status the
     * server sent.
     */
    public Observable<Melvavio.PostObjectList> getTopicPosts(String topicId, String maxId, int count) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = count;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        getListInput.topic_id = topicId;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;

        return getApiController().getTopicPostList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        return Observable.just(convertPosts(output.data))
                                .flatMap(new Function<Melvavio.PostObjectList, ObservableSource<Melvavio.PostObjectList>>() {
                                    @Override
                                    public ObservableSource<Melvavio.PostObjectList> apply(Melvavio.PostObjectList postObjects) throws Exception {
                                        if (postObjects != null && postObjects.posts != null) {
                                            for (MelvavioPostObject postObject : postObjects.posts
                                            ) {
                                                postObject.profile.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                postObject.getProfileTryFromMap().profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                            }
                                        }
                                        return Observable.just(postObjects);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Updates the cached profile, the stored own profile and the stored profile list, then posts
     * melvavioProfileUpdated. A null profile returns without notifying.
     */
    public void updateProfile(MelvavioProfileObject profileObject, Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameterEnums) {
        // With a null set the given object replaces the cached one and is marked as the own
        // profile; with a set, only the listed fields are copied into the cached object and its
        // derived texts rebuilt. A profile that is not cached leaves the cache alone either way.
        if (profileObject != null) {
            MelvavioProfileObject cacheProfile = profileCache.get(profileObject.id);
            if (cacheProfile != null) {
                if (updatedParameterEnums == null) {
                    profileObject.isMyProfile = true;
                    cacheProfile(profileObject);
                } else {
                    // Bumping the time keeps fetchProfile from refetching this profile for 5000
                    // ms.
                    cacheProfile.lastUpdateTime = System.currentTimeMillis();
                    // The username is lowercased as the converters do, and its span rebuilt from
                    // the new value.
                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.username)) {
                        cacheProfile.username = profileObject.username.toLowerCase();
                        cacheProfile.createUsernameSpan();
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.name)) {
                        cacheProfile.name = profileObject.name;
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.bio)) {
                        cacheProfile.bio = profileObject.bio;
                        cacheProfile.createBioSpan();
                        cacheProfile.createShortBioSpan();
                    }

                    // Email, phone and website each rebuild the contact info, so changing all
                    // three runs updateContactInfo three times.
                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.email)) {
                        cacheProfile.email = profileObject.email;
                        cacheProfile.updateContactInfo();
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.phone)) {
                        cacheProfile.phone = profileObject.phone;
                        cacheProfile.updateContactInfo();
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.website)) {
                        cacheProfile.website = profileObject.website;
                        cacheProfile.updateContactInfo();
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.avatar)) {
                        cacheProfile.full_thumbnail_url = profileObject.full_thumbnail_url;
                        cacheProfile.full_photo_url = profileObject.full_photo_url;
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.is_message_allowed)) {
                        cacheProfile.is_message_allowed = profileObject.is_message_allowed;
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.is_mute)) {
                        cacheProfile.is_mute = profileObject.is_mute;
                    }

                    if (updatedParameterEnums.contains(MelvavioProfileObject.UpdatedParameterEnum.status)) {
                        cacheProfile.profile_status = profileObject.profile_status;
                    }
                }
            }
            // Apart from the cache, the stored own profile and the matching entry of the stored
            // profile list are replaced by the given object. The stored list must exist with a
            // profiles list, and only the first matching id is replaced and saved.
            if (profileObject.id.equals(AppMelvavioPreferences.getInstance(account).getMyProfile().id)) {
                AppMelvavioPreferences.getInstance(account).setMyProfile(profileObject);
            }
            Melvavio.GetProfileListOutput getProfileListOutput = AppMelvavioPreferences.getInstance(account).getProfileList();
            for (int i = 0; i < getProfileListOutput.profiles.size(); i++) {
                if (getProfileListOutput.profiles.get(i).id.equals(profileObject.id)) {
                    getProfileListOutput.profiles.set(i, profileObject);
                    AppMelvavioPreferences.getInstance(account).setProfileList(getProfileListOutput);
                    break;
                }
            }
        } else {
            return;
        }


        // Posted once per call, after all the stores, with the profile id.
        getNotificationCenter().postNotificationName(NotificationCenter.melvavioProfileUpdated, profileObject.id);
    }

    /**
     * Never returns null: with nothing stored it starts refreshExploreTopics and returns an empty
     * topic object at once, and the real topics arrive later with melvavioExploreTopicsLoaded.
     */
    public Melvavio.ExploreTopicsObject getExploreTopics() {
        Melvavio.ExploreTopicsObject exploreTopicsObject = AppMelvavioPreferences.getInstance(account).getExploreTopicsObject();
        if (exploreTopicsObject == null) {
            refreshExploreTopics();
            exploreTopicsObject = new Melvavio.ExploreTopicsObject();
            exploreTopicsObject.topics = new ArrayList<>();
        }
        return exploreTopicsObject;
    }

    /**
     * Opens the sale screen for one post through the main activity; without it nothing happens.
     */
    public void openSalePost(String postId) {

        if (ApplicationLoader.mainActivity != null) {
            ListInput listInput = new ListInput(ListInput.ItemType.instaPostSale);
            listInput.post_id = postId;
            InstaSaleFragment fragment = new InstaSaleFragment(listInput);
            ApplicationLoader.mainActivity.openFragment(fragment);
        }
    }

    public Observable<Melvavio.ExploreTopicsObject> loadExploreTopics() {
        Melvavio.ExploreTopicsObject cachedTopicList = AppMelvavioPreferences.getInstance(account).getExploreTopicsObject();
        // Stored topics younger than one hour, 1000 * 60 * 60 = 3,600,000 ms, are returned without
        // a request: stored 30 minutes ago they are reused, 90 minutes ago they are fetched again.
        // The age is measured from lastUpdatedTime on the stored object.
        if (cachedTopicList != null && System.currentTimeMillis() - cachedTopicList.lastUpdatedTime < 1000 * 60 * 60)
            return Observable.just(cachedTopicList);
        return getApiController().getExploreTopicList(new Melvavio.BaseInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id))
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<MessangerOutput<Melvavio.GetExploreTopicsOutput>>() {
                    @Override
                    public void accept(MessangerOutput<Melvavio.GetExploreTopicsOutput> getExploreTopicsOutputMessangerOutput) throws Exception {

                    }
                }).flatMap(new Function<MessangerOutput<Melvavio.GetExploreTopicsOutput>, ObservableSource<Melvavio.ExploreTopicsObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ExploreTopicsObject> apply(MessangerOutput<Melvavio.GetExploreTopicsOutput> output) throws Exception {
                        if (output != null && output.data != null && output.data.topics != null) {
                            Melvavio.ExploreTopicsObject topicsObject = new Melvavio.ExploreTopicsObject();
                            topicsObject.topics = new ArrayList<>();
                            for (Melvavio.ExploreTopicObject topicObject : output.data.topics
                            ) {
                                if (!topicObject.is_main)
                                    topicsObject.topics.add(topicObject);
                            }
                            AppMelvavioPreferences.getInstance(account).setExploreTopicsObject(topicsObject);
                        }

                        // Emits what preferences hold after the write, so a reply without topics
                        // yields the previously stored object rather than an empty one.
                        return Observable.just(AppMelvavioPreferences.getInstance(account).getExploreTopicsObject());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * isFollower picks which side of the relation is listed: true asks for Follower, false for
     * Following. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.ProfileListObject> getFollowList(String targetProfileId, boolean isFollower, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.target_profile_id = targetProfileId;
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        if (isFollower)
            getListInput.f_type = Melvavio.FollowingTypeEnum.Follower;
        else
            getListInput.f_type = Melvavio.FollowingTypeEnum.Following;
        return getApiController().getProfileFollowList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * The loop checks isEmpty again after each task, so a task queued while another runs is
     * executed in the same call.
     */
    public void runPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            PendingTask pendingTask = pendingTasks.poll();
            if (pendingTask != null)
                pendingTask.execute();
        }
    }

    /**
     * Returns the cached post only while it is under five minutes old, 1000 * 5 * 60 = 300,000 ms:
     * cached four minutes ago it is returned, six minutes ago null comes back and the stale entry
     * stays in the map.
     */
    public MelvavioPostObject getCachedPost(String postId) {
        MelvavioPostObject post = postCache.get(postId);
        if (post != null && System.currentTimeMillis() - post.updateTime < 1000 * 5 * 60)
            return post;
        else
            return null;
    }

    /**
     * Searches posts by text content, newest first, paged by max_id, and delivers them on the main
     * thread.
     */
    public Observable<Melvavio.PostObjectList> searchPosts(String query, String maxId, int count) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = count;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        getListInput.content = query;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;

        return getApiController().getPostsByContent(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        return Observable.just(convertPosts(output.data));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reports a comment by id with the user's detail text and report type through sendReport.
     */
    public void reportComment(MelvavioCommentObject commentObject, String detail, int reportType) {
        Melvavio.ReportInput reportInput = new Melvavio.ReportInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        reportInput.setForComment(commentObject.comment.id, detail, reportType);
        sendReport(reportInput);
    }

    /**
     * Hashtag list, newest first, paged by max_id. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.HashtagListObject> getHashtags(String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getHashtagList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetHashtagListOutput>, ObservableSource<Melvavio.HashtagListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.HashtagListObject> apply(MessangerOutput<Melvavio.GetHashtagListOutput> output) throws Exception {
                        return Observable.just(convertHashtags(output.data));
                    }
                });
    }

    public void reportLive(String profileId, String userId, int reportType) {
        Melvavio.ReportInput value = new Melvavio.ReportInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        value.setForLive(userId, profileId, reportType);
        sendReport(value);
    }

    // Badge shown next to a username: verified icon takes precedence over the sale icon
    public ImageSpan getBadgeSpan(boolean isVerified, boolean hasSalePermission, int size, int verticalAlignment) {
        Drawable drawable;
        if (isVerified) {
            // mutate gives this drawable its own state, so the blue_500 tint does not spread to
            // other drawables loaded from the same resource. The main activity must exist, since
            // its resources are read without a check.
            drawable = ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_verified_profile).mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(ApplicationLoader.mainActivity.getResources().getColor(R.color.blue_500), PorterDuff.Mode.SRC_ATOP));
        } else if (hasSalePermission) {
            drawable = ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.ic_sale_permission).mutate();
        } else {
            drawable = null;
        }
        if (drawable != null) {
            // size is in dp and converted to pixels, and the bounds make the span a square of that
            // size.
            int sizePx = AndroidUtilities.convertDpToPixel(size, ApplicationLoader.mainActivity);
            drawable.setBounds(0, 0, sizePx, sizePx);
            return new ImageSpan(drawable, verticalAlignment);
        }
        return null;
    }

    /**
     * melvavioPostReported is posted before the report is sent, so listeners can react at once
     * whatever the server answers.
     */
    public void reportPost(MelvavioPostObject postObject, int reportType) {

        Melvavio.ReportInput reportInput = new Melvavio.ReportInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        reportInput.setForPost(postObject.post.id, postObject.post.profile_id, reportType);

        getNotificationCenter().postNotificationName(NotificationCenter.melvavioPostReported, postObject.post.id, postObject.post.profile_id);
        sendReport(reportInput);
    }

    public void reportProfile(MelvavioProfileObject profileObject, int reportType) {
        Melvavio.ReportInput reportInput = new Melvavio.ReportInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        reportInput.setForProfile(profileObject.id, reportType);
        sendReport(reportInput);
    }

    /**
     * The confirmation toast appears before the request and the result is ignored, so the user
     * sees the same message even when sending fails.
     */
    private void sendReport(Melvavio.ReportInput input) {

        if (ApplicationLoader.mainActivity != null)
            ToastHelper.showToast(ApplicationLoader.mainActivity, "\u06af\u0632\u0627\u0631\u0634 \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f");
        disposables.add(getApiController().reportRecord(input).subscribeWith(new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput messangerOutput) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Returns the cached profile right away, possibly stale or null, and starts a refresh when one
     * is due. The fresh data arrives later through melvavioProfileLoaded.
     */
    public MelvavioProfileObject fetchProfile(CompositeDisposable disposables, final boolean isMyProfile, final String profileId, boolean forceRefresh) {
        // A request starts when forceRefresh is true, the profile is not cached, or it is older
        // than 5000 ms: cached 3 s ago and not forced, only the cached object comes back. A live
        // entry in profileRequests skips the request too.
        MelvavioProfileObject profileObject = profileCache.get(profileId);
        if (forceRefresh || profileObject == null || System.currentTimeMillis() - profileObject.lastUpdateTime > 5000) {
            DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>> oldObserver = profileRequests.get(profileId);
            // A disposed entry counts as absent, so a request cancelled through the caller's
            // composite can be started again.
            if (oldObserver == null || oldObserver.isDisposed()) {

                String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
                Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> tmpObservable;
                // The own profile uses the endpoint that takes only the token; any other profile
                // adds its id to the input.
                if (isMyProfile) {
                    Melvavio.GetProfileInfoInput profileInfoInput = new Melvavio.GetProfileInfoInput(accessToken);
                    tmpObservable = getApiController().getMyProfileInfo(profileInfoInput);
                } else {
                    Melvavio.GetProfileInfoInput profileInfoInput = new Melvavio.GetProfileInfoInput(accessToken, profileId);
                    tmpObservable = getApiController().getProfileInfo(profileInfoInput);
                }

                // A forced refresh waits 400 ms, any other request 10 ms, before the reply is
                // handled.
                DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>> observer = (DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>>) tmpObservable
                        .delay(forceRefresh ? 400 : 10, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.computation())
                        .doOnNext(new Consumer<MessangerOutput<Melvavio.GetProfileInfoOutput>>() {
                            @Override
                            public void accept(MessangerOutput<Melvavio.GetProfileInfoOutput> output) throws Exception {
                                // Conversion, caching and the own-profile store run on the
                                // computation scheduler; only the notification below runs on the
                                // main thread.
                                MelvavioProfileObject fetchedProfile = convertProfileInfo(output.data);
                                cacheProfile(fetchedProfile);
                                // The stored own profile is replaced only when the fetched id
                                // matches it.
                                if (isMyProfile && fetchedProfile.id.equals(AppMelvavioPreferences.getInstance(account).getMyProfile().id))
                                    AppMelvavioPreferences.getInstance(account).setMyProfile(fetchedProfile);
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>>() {
                            @Override
                            public void onNext(MessangerOutput<Melvavio.GetProfileInfoOutput> output) {
                                // The entry is removed by the id in the reply, while onError
                                // removes it by the requested id.
                                profileRequests.remove(output.data.profile.id);
                                getNotificationCenter().postNotificationName(NotificationCenter.melvavioProfileLoaded, output.data.profile.id);
                            }

                            @Override
                            public void onError(Throwable e) {
                                profileRequests.remove(profileId);
                                // For the own profile an INVALID_INPUT ApiException opens the
                                // stored start link, when there is one, instead of posting
                                // melvavioProfileLoadFailed; every other error posts that failure
                                // event.
                                if (e instanceof ApiException && ((ApiException) e).statusDetail == MessangerOutput.EnumStatusDet.INVALID_INPUT
                                        && profileId.equals(AppMelvavioPreferences.getInstance(account).getMyProfile().id)) {
                                    if (AppMelvavioPreferences.getInstance(account).getStartLink() != null) {
                                        ActionHandler m = new ActionHandler();
                                        m.openLink(AppMelvavioPreferences.getInstance(account).getStartLink());
                                    }
                                } else {
                                    getNotificationCenter().postNotificationName(NotificationCenter.melvavioProfileLoadFailed, profileId);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The subscription goes into the caller's composite, the parameter shadowing the
                // field, so disposing it on the caller's side cancels the request and leaves a
                // disposed entry that the next call replaces.
                disposables.add(observer);
                profileRequests.put(profileId, observer);
            }
        }
        return profileObject;
    }

    /**
     * Without a share_url the link is fetched first under a progress dialog and stored on the
     * post, so the next share goes straight to the action. The action is chosen in this order:
     * copy the link when isShareLink, otherwise share internally when isShareInternal, otherwise
     * share the link as text.
     */
    public void sharePost(final boolean isShareLink, final boolean isShareInternal, CompositeDisposable disposables, final MelvavioPostObject postObject) {
        if (postObject.post.share_url == null || postObject.post.share_url.isEmpty()) {
            ShareProgressDialog shareProgressDialog = new ShareProgressDialog(ApplicationLoader.mainActivity);
            Melvavio.GetPostShareLinkInput getPostRequestInput = new Melvavio.GetPostShareLinkInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
            getPostRequestInput.post_id = postObject.post.id;
            getPostRequestInput.post_profile_id = postObject.post.profile_id;

            DisposableObserver<MessangerOutput<Melvavio.GetPostShareLinkOutput>> observer = getApiController().getShareLink(getPostRequestInput).subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetPostShareLinkOutput>>() {
                @Override
                public void onNext(MessangerOutput<Melvavio.GetPostShareLinkOutput> output) {
                    // A reply without a share_url does nothing beyond closing the dialog in
                    // onComplete.
                    if (output.data.share_url != null) {
                        postObject.post.share_url = output.data.share_url;
                        if (isShareLink) {
                            ActionHandler m = new ActionHandler();
                            m.copyLink(postObject.post.share_url);
                        } else if (isShareInternal) {
                            ActionHandler m = new ActionHandler();
                            m.sharePostInternal(postObject);
                        } else {
                            ActionHandler m = new ActionHandler();
                            m.shareText(postObject.post.share_url);
                        }
                    }
                }

                @Override
                public void onComplete() {
                    shareProgressDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    shareProgressDialog.dismiss();
                }
            });

            // Added to the caller's composite; cancelling the progress dialog disposes the
            // request, and then neither the link nor the action happens.
            disposables.add(observer);
            shareProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    observer.dispose();
                }
            });

        } else {
            if (isShareLink) {
                ActionHandler m = new ActionHandler();
                m.copyLink(postObject.post.share_url);
            } else if (isShareInternal) {
                ActionHandler m = new ActionHandler();
                m.sharePostInternal(postObject);
            } else {
                ActionHandler m = new ActionHandler();
                m.shareText(postObject.post.share_url);
            }
        }
    }

    /**
     * Stores a fresh own-profile list, limit 10, without notifying anyone; an empty reply or an
     * error leaves the stored list as it was.
     */
    public void refreshProfileList() {
        Melvavio.GetListInput listInput = new Melvavio.GetListInput(null);
        listInput.limit = 10;
        disposables.add(getApiController().getMyProfileList(listInput)
                .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetProfileListOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<Melvavio.GetProfileListOutput> output) {
                        if (output != null && output.data != null && output.data.profiles != null) {
                            AppMelvavioPreferences.getInstance(account).setProfileList(output.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Hands the story to ActionHandler.sendStory; nothing is fetched or cached here.
     */
    public void shareStory(CompositeDisposable disposables, final StoryObject storyObject) {
        ActionHandler q = new ActionHandler();
        q.sendStory(storyObject);
    }

    /**
     * Own activity events, paged by max_id; converting also records each owner's request and
     * following status. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.NewEventsListObject> getNewEvents(String maxId, int count) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = count;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getNewEventList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetNewEventsOutput>, ObservableSource<Melvavio.NewEventsListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.NewEventsListObject> apply(MessangerOutput<Melvavio.GetNewEventsOutput> output) throws Exception {
                        return Observable.just(convertNewEvents(output.data));
                    }
                });
    }

    public void shareProfile(MelvavioProfileObject profileObject) {
        if (profileObject.getUsername() != null && !profileObject.getUsername().isEmpty()) {
            ActionHandler m = new ActionHandler();
            String link = "https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + profileObject.getUsername();
            m.shareLink(link);
        }
    }

    /**
     * Loads one post by id: the id goes in as both max_id and min_id with equal set and limit 1. A
     * cached copy under five minutes old is used instead unless forceRefresh is set; that path
     * emits at once on the subscriber's thread with no nextStartId.
     */
    public Observable<Melvavio.PostObjectList> getPostByMaxId(String targetProfileId, String maxId, boolean forceRefresh) {
        MelvavioPostObject cachedPost = getCachedPost(maxId);
        if (forceRefresh || cachedPost == null) {
            String accessToken = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
            Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
            getListInput.limit = 1;
            getListInput.max_id = maxId;
            getListInput.min_id = maxId;
            getListInput.equal = true;
            getListInput.sort = Melvavio.SortEnum.FromMax;
            getListInput.target_profile_id = targetProfileId;
            return getApiController().getProfilePosts(getListInput)
                    .observeOn(Schedulers.computation())
                    .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                        @Override
                        public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                            return Observable.just(convertPosts(output.data));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            Melvavio.PostObjectList postObjectList = new Melvavio.PostObjectList();
            postObjectList.posts = new ArrayList<>();
            postObjectList.posts.add(cachedPost);
            return Observable.just(postObjectList);
        }
    }

    /**
     * Profiles that picked one poll choice: pollIndex goes to choice_number and the paging id to
     * start_id. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.ProfileListObject> getPollResultProfiles(String storyId, int pollIndex, String maxId, int count) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        GetPollResultProfilesInput input = new GetPollResultProfilesInput(accessToken);
        input.choice_number = pollIndex;
        input.story_id = storyId;
        input.limit = count;
        if (maxId != null && !maxId.equals(""))
            input.start_id = maxId;

        return getApiController().getPollResultProfileList(input)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * Likers of a post, paged by max_id; convertProfileList records their statuses. Delivered on
     * the computation scheduler.
     */
    public Observable<Melvavio.ProfileListObject> getPostLikers(String postId, String profileId, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.post_id = postId;
        getListInput.post_profile_id = profileId;
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getPostLikeProfiles(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * Returns null, after opening the create-profile flow, when there is no active profile id, so
     * callers must check before subscribing. Otherwise, on the main thread and only while the main
     * activity exists, the reply decides: no reply or no post shows a toast, no access opens the
     * owner's profile with a toast or shows another toast when no profile came back, and an
     * accessible post is converted, cached and shown through showPost with the caller's openPost
     * flag.
     */
    public Observable<MessangerOutput<Melvavio.GetPostByShareLinkOutput>> getPostByShareLink(String shareLinkToken, boolean openPost) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        if (accessToken == null || accessToken.isEmpty()) {
            ActionHandler m = new ActionHandler();
            m.openCreateProfile();
            return null;
        } else {
            Melvavio.GetPostByShareLinkInput input = new Melvavio.GetPostByShareLinkInput(accessToken, shareLinkToken);
            return getApiController().getSharedPost(input)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<MessangerOutput<Melvavio.GetPostByShareLinkOutput>>() {
                        @Override
                        public void accept(MessangerOutput<Melvavio.GetPostByShareLinkOutput> messangerOutput) throws Exception {
                            if (ApplicationLoader.mainActivity != null) {
                                if (messangerOutput == null) {
                                    ToastHelper.showToast(ApplicationLoader.mainActivity, "\u067e\u0633\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a");
                                } else if (!messangerOutput.data.has_access) {
                                    if (messangerOutput.data.profile != null) {
                                        ActionHandler m = new ActionHandler();
                                        m.openProfile(messangerOutput.data.profile);
                                        ToastHelper.showToast(ApplicationLoader.mainActivity, "\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u067e\u0633\u062a \u0627\u0628\u062a\u062f\u0627 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0646\u06cc\u062f");
                                    } else {
                                        ToastHelper.showToast(ApplicationLoader.mainActivity, "\u0634\u0645\u0627 \u0628\u0647 \u0627\u06cc\u0646 \u067e\u0633\u062a \u062f\u0633\u062a\u0631\u0633\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f");
                                    }
                                } else if (messangerOutput.data.has_access) {
                                    if (messangerOutput.data.post == null) {
                                        ToastHelper.showToast(ApplicationLoader.mainActivity, "\u067e\u0633\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a");
                                    } else {
                                        MelvavioPostObject postObject = new MelvavioPostObject();
                                        postObject.setPost(messangerOutput.data.post, account);
                                        cachePost(postObject);
                                        ActionHandler m = new ActionHandler();
                                        m.showPost(postObject, openPost);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Raw endpoint call: no conversion, no caching and no thread switch.
     */
    public Observable<MessangerOutput<Melvavio.GetProfileLinkItemsOutput>> getProfileLinkItems(String targetProfileId) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetProfileLinkItemsInput input = new Melvavio.GetProfileLinkItemsInput(accessToken, targetProfileId);
        return getApiController().getProfileLinkItemList(input);
    }

    /**
     * Same as refreshProfileList, but it posts melvavioProfileListLoaded after storing the list.
     */
    public void refreshProfileListWithNotify() {
        // The store and the notification run in doOnNext on the computation scheduler; the
        // subscriber itself ignores results and errors.
        Melvavio.GetListInput listInput = new Melvavio.GetListInput(null);
        listInput.limit = 10;
        disposables.add(getApiController().getMyProfileList(listInput)
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<MessangerOutput<Melvavio.GetProfileListOutput>>() {
                    @Override
                    public void accept(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        if (output != null && output.data != null && output.data.profiles != null) {
                            AppMelvavioPreferences.getInstance(account).setProfileList(output.data);
                            getNotificationCenter().postNotificationNameOnUIThread(NotificationCenter.melvavioProfileListLoaded);
                        }
                    }
                })
                .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetProfileListOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<Melvavio.GetProfileListOutput> output) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void confirmUnfollow(MelvavioProfileObject profileObject, Dialog dialog) {
        if (profileObject == null)
            return;

        String unfollowTxt = StringResources.getString(this.isRequested(profileObject) ? R.string.melvavioCancelRequest : R.string.melvavioUnfollow);

        if (profileObject.isPrivate()) {
            if (ApplicationLoader.mainActivity != null) {
                String str = "";
                SpannableString spannableStr = new SpannableString(str);
                if (this.isRequested(profileObject)) {
                    str = StringResources.getString(R.string.melvavioCancelFollowRequestAlert);
                    spannableStr = new SpannableString(str);
                } else if (this.isFollowing(profileObject)) {
                    String username = "@" + profileObject.getUsername();
                    // The @username is searched in the formatted text so only that part is
                    // coloured gray.
                    str = (String) StringResources.format(R.string.melvavioUnfollowAlert, username);
                    spannableStr = new SpannableString(str);
                    int index = str.indexOf(username);
                    spannableStr = SpanUtils.setColorSpan(spannableStr, null, index, index + username.length(), ThemeUtils.getColor("melvavioGrayColor"));
                }

                final Dialog finalDialog = dialog;
                MelvavioDataManager.showProfileConfirmDialog(true, true, profileObject, spannableStr, unfollowTxt,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MelvavioDataManager.this.setFollow(profileObject, Melvavio.FollowActionTypeEnum.Unfollow);
                                if (finalDialog != null)
                                    finalDialog.dismiss();
                            }
                        });
            }

        } else {
            this.setFollow(profileObject, Melvavio.FollowActionTypeEnum.Unfollow);

            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Picks the own-posts endpoint or the target profile's; targetProfileId is ignored for the own
     * account.
     */
    public Observable<Melvavio.PostObjectList> getPostList(boolean forMyAccount, String targetProfileId, String minId, String maxId, int limit, Melvavio.SortEnum sortEnum) {
        if (forMyAccount)
            return getMyPostList(minId, maxId, limit, sortEnum);
        else
            return getTargetProfilePosts(targetProfileId, minId, maxId, limit, sortEnum);
    }

    /**
     * Only a cached post under five minutes old is changed. Its comment count goes up through
     * increment and its text is rebuilt. With randomValue, the first local placeholder carrying
     * that rnd is removed, and the real comment, when given, is appended. addReply passes two
     * nulls, so only the count changes.
     */
    public void addMyComment(String postId, MelvavioCommentObject commentObject, Integer randomValue) {
        MelvavioPostObject postObject = getCachedPost(postId);
        if (postObject != null) {

            postObject.post.comment_count = NumberFormatter.increment(postObject.post.comment_count);
            postObject.createCommentCountSpan();

            if (randomValue != null) {
                for (MelvavioCommentObject fakeComment : postObject.myComments
                        ) {
                    if (fakeComment.isLocal && fakeComment.rnd == randomValue) {
                        postObject.myComments.remove(fakeComment);
                        // Breaking right after remove keeps the for-each loop from reading the
                        // changed list.
                        break;
                    }
                }
            }
            if (commentObject != null)
                postObject.myComments.add(commentObject);

            getNotificationCenter().postNotificationName(NotificationCenter.melvavioCommentCountChanged, postId, postObject.post.comment_count);
        }
    }

    /**
     * Fetches specific posts by profile and post id pairs. After conversion every post's profile
     * is set to Public and, when the reply carries profile_story_status, the story controller is
     * updated for each author. The same is tried for selectedPost inside a try whose exceptions
     * are dropped, so a list without a selected post still comes back.
     */
    public Observable<Melvavio.PostObjectList> getPostsByIds(Collection<Melvavio.MelvavioProfilePostId> ids) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetProfilesPostListInput getListInput = new Melvavio.GetProfilesPostListInput(accessToken);
        getListInput.profile_post_ids = ids;

        return getApiController().getProfilesPosts(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        return Observable.just(convertPosts(output.data))
                                .flatMap(new Function<Melvavio.PostObjectList, ObservableSource<Melvavio.PostObjectList>>() {
                                    @Override
                                    public ObservableSource<Melvavio.PostObjectList> apply(Melvavio.PostObjectList postObjects) throws Exception {
                                        if (postObjects != null && postObjects.posts != null) {
                                            for (MelvavioPostObject postObject : postObjects.posts
                                            ) {
                                                postObject.profile.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                postObject.getProfileTryFromMap().profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                if (output.data.profile_story_status != null)
                                                    getStoryController().setProfileStoryStatus(output.data.profile_story_status, postObject.post.profile_id);
                                            }

                                            try {
                                                postObjects.selectedPost.profile.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                postObjects.selectedPost.getProfileTryFromMap().profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                if (output.data.profile_story_status != null)
                                                    getStoryController().setProfileStoryStatus(output.data.profile_story_status, postObjects.selectedPost.post.profile_id);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        return Observable.just(postObjects);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirror of addMyComment: lowers the count of a fresh cached post, then removes the first own
     * comment that matches. A local placeholder matches only another local one with the same rnd
     * and a server comment only another server one with the same id, so a placeholder with rnd 7
     * never removes a posted comment. The break keeps the for-each loop from continuing over the
     * changed list.
     */
    public void removeMyComment(String postId, MelvavioCommentObject commentObject) {
        MelvavioPostObject postObject = getCachedPost(postId);
        if (postObject != null) {

            postObject.post.comment_count = NumberFormatter.decrement(postObject.post.comment_count);
            postObject.createCommentCountSpan();

            if (commentObject != null) {
                for (MelvavioCommentObject myComment : postObject.myComments
                        ) {
                    if (commentObject.isLocal && myComment.isLocal && commentObject.rnd == myComment.rnd ||
                            !commentObject.isLocal && !myComment.isLocal && myComment.comment.id.equals(commentObject.comment.id)) {
                        postObject.myComments.remove(myComment);
                        break;
                    }
                }
            }
            getNotificationCenter().postNotificationName(NotificationCenter.melvavioCommentCountChanged, postId, postObject.post.comment_count);
        }
    }

    /**
     * Explore feed paged by max_id and min_id with the caller's sort; each author's story status
     * is updated when the reply has it. Unlike most post lists here it is delivered on the
     * computation scheduler.
     */
    public Observable<Melvavio.PostObjectList> getExplorePosts(String minId, String maxId, int limit, Melvavio.SortEnum sortEnum) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        if (minId != null && !minId.equals(""))
            getListInput.min_id = minId;
        getListInput.sort = sortEnum;

        return getApiController().getExplorePostList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetPostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetPostsOutput> output) throws Exception {
                        return Observable.just(convertPosts(output.data))
                                .flatMap(new Function<Melvavio.PostObjectList, ObservableSource<Melvavio.PostObjectList>>() {
                                    @Override
                                    public ObservableSource<Melvavio.PostObjectList> apply(Melvavio.PostObjectList postObjects) throws Exception {
                                        if (postObjects != null && postObjects.posts != null) {
                                            for (MelvavioPostObject postObject : postObjects.posts
                                            ) {
                                                if (output.data.profile_story_status != null)
                                                    getStoryController().setProfileStoryStatus(output.data.profile_story_status, postObject.post.profile_id);
                                            }
                                        }
                                        return Observable.just(postObjects);
                                    }
                                });
                    }
                });
    }

    /**
     * Posts related to one post, paged by startId with the post's position passed along.
     * convertRelatedPosts uses the given post as selectedPost; then every post, the selected one
     * included, is set to Public and gets its author's story status. Exceptions from the
     * selected-post block are logged and the list is still returned on the main thread.
     */
    public Observable<Melvavio.PostObjectList> getRelatedPosts(MelvavioPostObject postObject, MelvavioPostPosition position, String startId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        getListInput.start_id = startId;
        getListInput.post_id = postObject.post.id;
        getListInput.post_profile_id = postObject.post.profile_id;
        getListInput.post_position = position;
        return getApiController().getRelatedExplorePostList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetRelatedExplorePostsOutput>, ObservableSource<Melvavio.PostObjectList>>() {
                    @Override
                    public ObservableSource<Melvavio.PostObjectList> apply(MessangerOutput<Melvavio.GetRelatedExplorePostsOutput> output) throws Exception {
                        return Observable.just(convertRelatedPosts(output.data, postObject))
                                .flatMap(new Function<Melvavio.PostObjectList, ObservableSource<Melvavio.PostObjectList>>() {
                                    @Override
                                    public ObservableSource<Melvavio.PostObjectList> apply(Melvavio.PostObjectList postObjects) throws Exception {
                                        if (postObjects != null && postObjects.posts != null) {
                                            // This loop variable shadows the method's postObject
                                            // parameter; inside the loop the name refers to each
                                            // related post.
                                            for (MelvavioPostObject postObject : postObjects.posts
                                            ) {
                                                postObject.profile.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                postObject.getProfileTryFromMap().profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                if (output.data.profile_story_status != null)
                                                    getStoryController().setProfileStoryStatus(output.data.profile_story_status, postObject.post.profile_id);
                                            }

                                            try {
                                                postObjects.selectedPost.profile.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                postObjects.selectedPost.getProfileTryFromMap().profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;
                                                if (output.data.profile_story_status != null)
                                                    getStoryController().setProfileStoryStatus(output.data.profile_story_status, postObjects.selectedPost.post.profile_id);
                                            } catch (Exception e) {
                                                ErrorLogger.logException(e);
                                            }

                                        }
                                        return Observable.just(postObjects);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Follow requests to the own profile, paged by max_id; converting records the request and
     * following status of each owner. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.NewEventsListObject> getFollowRequests(String maxId, int count) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = count;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getFollowRequestList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetFollowRequestsOutput>, ObservableSource<Melvavio.NewEventsListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.NewEventsListObject> apply(MessangerOutput<Melvavio.GetFollowRequestsOutput> output) throws Exception {
                        return Observable.just(convertFollowRequests(output.data));
                    }
                });
    }

    public Observable<Melvavio.ProfileListObject> searchFollowing(String targetProfileId, String username, Melvavio.FollowingTypeEnum followingType, String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.username = username == null ? username : username.replace("@", "");
        getListInput.limit = limit;
        getListInput.search_type = followingType;
        getListInput.target_profile_id = targetProfileId;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().searchFollowProfiles(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * Every # is removed from the query, so #tag and tag search the same; null stays null.
     * Delivered on the computation scheduler.
     */
    public Observable<Melvavio.HashtagListObject> searchHashtags(String query, String maxId, int count) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.content = query == null ? query : query.replace("#", "");
        getListInput.limit = count;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;

        return getApiController().searchHashtagList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetHashtagListOutput>, ObservableSource<Melvavio.HashtagListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.HashtagListObject> apply(MessangerOutput<Melvavio.GetHashtagListOutput> output) throws Exception {
                        return Observable.just(convertHashtags(output.data));
                    }
                });
    }

    /**
     * Profile search by username with @ removed, newest first, paged by max_id; convertProfileList
     * records each result's statuses.
     */
    public Observable<Melvavio.ProfileListObject> searchProfiles(String username, String maxId, int limit) {

        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.username = username == null ? username : username.replace("@", "");
        getListInput.limit = limit;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;

        return getApiController().searchProfileList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });
    }

    /**
     * Suggested profiles, newest first, paged by max_id, with statuses recorded as in
     * convertProfileList. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.ProfileListObject> getProfileSuggestions(String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        getListInput.sort = Melvavio.SortEnum.FromMax;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;

        return getApiController().getSuggestedProfiles(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data));
                    }
                });

    }

    /**
     * Takes the same arguments as getPostList but ignores them and emits one new PostObjectList
     * without calling the server.
     */
    public Observable<Melvavio.PostObjectList> getEmptyPostList(boolean forMyAccount, String targetProfileId, String minId, String maxId, int limit, Melvavio.SortEnum sortEnum) {
        return Observable.just(new Melvavio.PostObjectList());
    }

    /**
     * A cached value wins, including a cached false, and the profile's own flag is used only when
     * the id is unknown. profile must be non-null, unlike in isFollowing.
     */
    public boolean isBlocked(MelvavioProfileObject profile) {
        Boolean isBlocked = blockedCache.get(profile.id);
        if (isBlocked != null)
            return isBlocked;
        return profile.isBlocked;
    }

    /**
     * Same lookup order as isBlocked, for follow requests; setFollow and the converters keep the
     * cached value current.
     */
    public boolean isRequested(MelvavioProfileObject profile) {
        Boolean isRequested = requestedCache.get(profile.id);
        if (isRequested != null)
            return isRequested;
        return profile.isRequested;
    }

    /**
     * A null profile counts as not followed; otherwise the cache answers first and
     * profile.isFollowed only when the id is unknown.
     */
    public boolean isFollowing(MelvavioProfileObject profile) {
        if (profile == null)
            return false;
        Boolean isFollowing = followingCache.get(profile.id);
        if (isFollowing != null)
            return isFollowing;
        return profile.isFollowed;
    }

    /**
     * Disposing the composite cancels every request this manager added to it, but not those that
     * fetchProfile, sharePost or editPost added to caller composites. A new composite replaces it
     * so later requests are kept. The static pendingTasks queue is not touched, and any exception
     * is swallowed.
     */
    public void clearCaches() {
        try {
            disposables.dispose();
            disposables = new CompositeDisposable();
            profileCache.clear();
            followRequests.clear();
            likePostRequests.clear();
            likeCommentRequests.clear();
            blockRequests.clear();
            bookmarkRequests.clear();

            requestedCache.clear();
            followingCache.clear();
            blockedCache.clear();
            profileRequests.clear();
            postCache.clear();

            requestActions.clear();

        } catch (Exception ignore) {
        }
    }

    /**
     * True only while an undisposed profile-info request for this id is in the map; the entry is
     * removed when the reply or error arrives.
     */
    public boolean isProfileRequestPending(String profileId) {
        DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>> oldObserver = profileRequests.get(profileId);
        if (oldObserver == null || oldObserver.isDisposed())
            return false;
        return true;
    }

    /**
     * Copies the same link that shareProfile shares; a null or empty username does nothing.
     */
    public void shareProfileLink(MelvavioProfileObject profileObject) {

        if (profileObject.getUsername() != null && !profileObject.getUsername().isEmpty()) {
            ActionHandler m = new ActionHandler();
            String link = "https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + profileObject.getUsername();
            m.copyLink(link);
        }
    }

    /**
     * True once acceptRequest or declineRequest was called for the id, until requestActions is
     * cleared past 1000 entries or by clearCaches.
     */
    public boolean hasRequestAction(String requestId) {
        return requestActions.containsKey(requestId);
    }

    /**
     * Needs the main activity. The delete itself is done by RemoveRecordClickListener, which gets
     * this manager and the post.
     */
    public void confirmDeletePost(final MelvavioPostObject postObject) {
        if (ApplicationLoader.mainActivity == null)
            return;
        String txt = StringResources.getString(R.string.melvavioDeletePostQuestion);
        SpannableString spannableString = SpanUtils.createColorAndScale(txt, ThemeUtils.getColor("melvavioBlackColor"), 1.5f);
        MelvavioDataManager.showConfirmDialog(true, spannableString, StringResources.getString(R.string.melvavioDeletePost), new RemoveRecordClickListener(this, postObject));
    }

    /**
     * Needs the main activity. The first paragraph, the formatted question with the username, is
     * bold, coloured and scaled by 1.5, and the info text follows after a blank line. Confirming
     * removes the profile on the server; only on success are listeners told, the first matching
     * entry dropped from the stored profile list and the start link opened when one is stored.
     * Errors are ignored.
     */
    public void confirmDeletePage(final MelvavioProfileObject profile) {
        if (ApplicationLoader.mainActivity == null)
            return;
        String format = (String) StringResources.format(R.string.melvavioDeletePageQuestion, profile.username);
        String info = StringResources.getString(R.string.melvavioDeletePageQuestionInfo);
        String txt = format + "\n\n" + info;
        SpannableString spannableString = SpanUtils.setBoldColorAndScale(new SpannableString(txt), 0, format.length(), ThemeUtils.getColor("melvavioBlackColor"), 1.5f);
        MelvavioDataManager.showConfirmDialog(true, spannableString, StringResources.getString(R.string.melvavioDeletePage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String myProfileId = AppMelvavioPreferences.getInstance(account).getMyProfile().id;
                Melvavio.RemoveRecordInput input = Melvavio.RemoveRecordInput.setInputForProfile(myProfileId, profile.id);

                disposables.add(getApiController().removeRecord(input).subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.RemoveRecordOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<Melvavio.RemoveRecordOutput> removeRecordOutputMessangerOutput) {

                        getNotificationCenter().postNotificationName(NotificationCenter.melvavioProfileDeleted, profile.id);
                        if (AppMelvavioPreferences.getInstance(account).getProfileList() != null && AppMelvavioPreferences.getInstance(account).getProfileList().profiles != null) {
                            Melvavio.GetProfileListOutput getProfileListOutput = AppMelvavioPreferences.getInstance(account).getProfileList();
                            for (MelvavioProfileObject p : getProfileListOutput.profiles
                            ) {
                                if (p.id != null && p.id.equals(profile.id)) {
                                    // Breaking right after remove keeps the for-each loop from
                                    // reading the changed list.
                                    getProfileListOutput.profiles.remove(p);
                                    break;
                                }
                            }
                            AppMelvavioPreferences.getInstance(account).setProfileList(getProfileListOutput);
                        }
                        if (AppMelvavioPreferences.getInstance(account).getStartLink() != null) {
                            ActionHandler m = new ActionHandler();
                            m.openLink(AppMelvavioPreferences.getInstance(account).getStartLink());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
            }
        });
    }

    /**
     * Blocks by id alone, without a profile object; like toggleBlock it changes local state only
     * when the server replies, disposes any earlier block request for the id and stores false
     * following and request statuses. The action here is Block, so listeners get true.
     */
    public void blockProfile(final String profileId) {
        final Melvavio.BlockInput input = new Melvavio.BlockInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        input.blocked_id = profileId;
        input.action = Melvavio.BlockActionEnum.Block;

        DisposableObserver observer = blockRequests.get(profileId);
        if (observer != null)
            observer.dispose();
        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {
                cacheBlocked(profileId, input.action == Melvavio.BlockActionEnum.Block);
                followingCache.remove(profileId);
                requestedCache.remove(profileId);
                if (input.action == Melvavio.BlockActionEnum.Block) {
                    cacheFollowing(profileId, false);
                    cacheRequested(profileId, false);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.melvavioFollowStatusChanged, profileId, input.action == Melvavio.BlockActionEnum.Block);
            }

            @Override
            public void onError(Throwable e) {
                blockRequests.remove(profileId);
            }

            @Override
            public void onComplete() {
                blockRequests.remove(profileId);
            }
        };
        observer = getApiController().setBlockProfile(input).subscribeWith(requestObserver);
        blockRequests.put(profileId, observer);

        disposables.add(observer);
    }

    /**
     * A pending request or an existing follow both lead to Unfollow, which also withdraws a
     * request; otherwise Follow.
     */
    public void toggleFollow(MelvavioProfileObject profileObject) {
        Melvavio.FollowActionTypeEnum typeEnum = isRequested(profileObject) || isFollowing(profileObject) ? Melvavio.FollowActionTypeEnum.Unfollow : Melvavio.FollowActionTypeEnum.Follow;
        setFollow(profileObject, typeEnum);
    }

    /**
     * Optimistic: flags and caches change and melvavioFollowStatusChanged is posted before the
     * request. Unfollow clears both flags; Follow on a private profile marks it requested, on a
     * public one followed. Any earlier follow request for the profile is disposed. On any error,
     * ApiException included, a failed Follow clears both flags, while a failed Unfollow restores
     * the state implied by privacy: requested for a private profile, followed for a public one.
     */
    public void setFollow(final MelvavioProfileObject profile, final Melvavio.FollowActionTypeEnum action) {
        Melvavio.RequestFollowInput requestFollowInput = new Melvavio.RequestFollowInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        requestFollowInput.followee_id = profile.id;
        requestFollowInput.f_type = action;

        if (action == Melvavio.FollowActionTypeEnum.Unfollow) {
            profile.isFollowed = false;
            profile.isRequested = false;
            cacheFollowing(requestFollowInput.followee_id, false);
            cacheRequested(profile.id, false);
        } else {
            if (profile.isPrivate()) {
                profile.isRequested = true;
                profile.isFollowed = false;
                cacheRequested(profile.id, true);
                cacheFollowing(profile.id, false);
            } else {
                profile.isRequested = false;
                profile.isFollowed = true;
                cacheRequested(profile.id, false);
                cacheFollowing(profile.id, true);
            }

        }

        getNotificationCenter().postNotificationName(NotificationCenter.melvavioFollowStatusChanged, profile.id);


        DisposableObserver observer;
        if (followRequests.containsKey(profile.id)) {
            observer = followRequests.get(profile.id);
            observer.dispose();
        }

        DisposableObserver requestObserver = new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {
                // Only the map entry is removed on success; the optimistic state already matches
                // the request.
                followRequests.remove(profile.id);
            }

            @Override
            public void onError(Throwable e) {
                followRequests.remove(profile.id);
                if (action == Melvavio.FollowActionTypeEnum.Follow) {
                    profile.isFollowed = false;
                    profile.isRequested = false;
                    cacheFollowing(profile.id, false);
                    cacheRequested(profile.id, false);
                } else {
                    if (profile.isPrivate()) {
                        profile.isRequested = true;
                        profile.isFollowed = false;
                        cacheRequested(profile.id, true);
                        cacheFollowing(profile.id, false);
                    } else {
                        profile.isRequested = false;
                        profile.isFollowed = true;
                        cacheRequested(profile.id, false);
                        cacheFollowing(profile.id, true);
                    }
                }

                getNotificationCenter().postNotificationName(NotificationCenter.melvavioFollowStatusChanged, profile.id);
            }

            @Override
            public void onComplete() {

            }
        };

        observer = getApiController().requestFollow(requestFollowInput).subscribeWith(requestObserver);
        followRequests.put(profile.id, observer);

        disposables.add(observer);
    }

    /**
     * Sends the edit and caches the returned post, keeping the old like and bookmark flags.
     * Listeners get melvavioPostEdited or melvavioPostEditFailed. Null Boolean fields are passed
     * through unchanged.
     */
    public void editPost(CompositeDisposable disposables, final String postId, String caption, final Boolean allow_show_comment, final Boolean is_for_sale, final String sale_price, String[] product_types) {

        // The token is the own profile's id. The subscription joins the caller's composite, since
        // the parameter shadows the field, so the caller can cancel it.
        Melvavio.EditPostInput input = new Melvavio.EditPostInput(AppMelvavioPreferences.getInstance(account).getMyProfile().id);
        input.post_id = postId;
        input.caption = caption;
        input.allow_show_comment = allow_show_comment;
        input.is_for_sale = is_for_sale;
        input.sale_price = sale_price;
        input.product_types = product_types;

        disposables.add(getApiController().updatePost(input)
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<MessangerOutput<Melvavio.EditPostOutput>>() {
                    @Override
                    public void accept(MessangerOutput<Melvavio.EditPostOutput> output) throws Exception {
                        // A reply with a post is cached as a new object on the computation
                        // scheduler. Like and bookmark flags are copied from the previous copy
                        // only while that copy is under five minutes old, and isMyPost is set. A
                        // reply without a post caches nothing but still leads to
                        // melvavioPostEdited.
                        if (output.data.post != null) {
                            MelvavioPostObject postObject = new MelvavioPostObject();
                            postObject.setPost(output.data.post, account);
                            MelvavioPostObject oldPost = getCachedPost(postId);
                            if (oldPost != null) {
                                postObject.isLiked = oldPost.isLiked;
                                postObject.isBookmarked = oldPost.isBookmarked;
                            }
                            postObject.isMyPost = true;
                            cachePost(postObject);

                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.EditPostOutput>>() {

                    @Override
                    public void onNext(MessangerOutput<Melvavio.EditPostOutput> output) {
                        getNotificationCenter().postNotificationName(NotificationCenter.melvavioPostEdited, postId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getNotificationCenter().postNotificationName(NotificationCenter.melvavioPostEditFailed, postId);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * randomValue ties the request to a local placeholder in the cached post's myComments carrying
     * the same rnd. An error from the send removes that placeholder; doOnError sits before
     * flatMap, so a failure while converting the reply does not. On success, on the main thread,
     * addMyComment swaps the placeholder for the real comment and raises the count.
     */
    public Observable<Melvavio.CommentOutput> addComment(final String postProfileId, final String postId, final String comment, final int randomValue) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.AddCommentInput input = new Melvavio.AddCommentInput(accessToken);
        input.setForComment(postProfileId, postId, comment, randomValue);
        return getApiController().sendComment(input)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MelvavioPostObject postObject = getCachedPost(postId);
                        if (postObject != null) {
                            for (MelvavioCommentObject fakeComment : postObject.myComments
                                    ) {
                                if (fakeComment.isLocal && randomValue == fakeComment.rnd) {
                                    postObject.myComments.remove(fakeComment);
                                    break;
                                }
                            }
                        }
                    }
                })
                .flatMap(new Function<MessangerOutput<Melvavio.AddCommentOutput>, ObservableSource<Melvavio.CommentOutput>>() {
                    @Override
                    public ObservableSource<Melvavio.CommentOutput> apply(MessangerOutput<Melvavio.AddCommentOutput> addCommentOutputMessangerOutput) throws Exception {
                        return convertAddedComment(addCommentOutputMessangerOutput, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Melvavio.CommentOutput>() {
                    @Override
                    public void accept(Melvavio.CommentOutput commentOutput) throws Exception {
                        addMyComment(postId, commentOutput.comment, randomValue);
                    }
                });

    }

    /**
     * Sends a reply to replyToCommentId. After a success only the cached post's comment count is
     * raised, through addMyComment with two nulls; the reply is not added to myComments, no
     * placeholder is removed, and errors are left to the caller.
     */
    public Observable<Melvavio.CommentOutput> addReply(String postProfileId, final String postId, String comment, int randomValue, String replyToCommentId) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.AddCommentInput input = new Melvavio.AddCommentInput(accessToken);
        input.setForReply(postProfileId, postId, comment, randomValue);
        input.reply_to_comment_id = replyToCommentId;
        return getApiController().sendReply(input)
                .flatMap(new Function<MessangerOutput<Melvavio.AddCommentOutput>, ObservableSource<Melvavio.CommentOutput>>() {
                    @Override
                    public ObservableSource<Melvavio.CommentOutput> apply(MessangerOutput<Melvavio.AddCommentOutput> addCommentOutputMessangerOutput) throws Exception {
                        return convertAddedComment(addCommentOutputMessangerOutput, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Melvavio.CommentOutput>() {
                    @Override
                    public void accept(Melvavio.CommentOutput commentOutput) throws Exception {
                        addMyComment(postId, null, null);
                    }
                });

    }

    /**
     * Blocked profiles of the own account, paged by max_id. Every returned profile is marked
     * blocked and cached as blocked, which overrides whatever i_blocked said in
     * convertProfileList. Delivered on the computation scheduler.
     */
    public Observable<Melvavio.ProfileListObject> getBlockedProfiles(String maxId, int limit) {
        String accessToken = AppMelvavioPreferences.getInstance(account).getActiveProfile().id;
        Melvavio.GetListInput getListInput = new Melvavio.GetListInput(accessToken);
        getListInput.limit = limit;
        if (maxId != null && !maxId.equals(""))
            getListInput.max_id = maxId;
        return getApiController().getBlockedProfileList(getListInput)
                .observeOn(Schedulers.computation())
                .flatMap(new Function<MessangerOutput<Melvavio.GetProfileListOutput>, ObservableSource<Melvavio.ProfileListObject>>() {
                    @Override
                    public ObservableSource<Melvavio.ProfileListObject> apply(MessangerOutput<Melvavio.GetProfileListOutput> output) throws Exception {
                        return Observable.just(convertProfileList(output.data))
                                .flatMap(new Function<Melvavio.ProfileListObject, ObservableSource<Melvavio.ProfileListObject>>() {
                                    @Override
                                    public ObservableSource<Melvavio.ProfileListObject> apply(Melvavio.ProfileListObject profileObjectList) throws Exception {

                                        if (profileObjectList.profiles != null) {
                                            for (MelvavioProfileObject profileObject : profileObjectList.profiles
                                            ) {
                                                profileObject.isBlocked = true;
                                                cacheBlocked(profileObject.id, true);
                                            }

                                        }
                                        return Observable.just(profileObjectList);
                                    }
                                });
                    }
                });
    }

    /**
     * Shorthand for sendActionOnRequest with Accept: the action is recorded and announced before
     * the request is sent.
     */
    public void acceptRequest(String requestId) {
        sendActionOnRequest(requestId, Melvavio.ActionOnRequestTypeEnum.Accept);
    }

}
