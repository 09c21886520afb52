/*
 * Builds and refreshes the header of a profile screen: avatar with a story ring, post, follower
 * and following counts, name, bio, and a row of contact, follow, message and settings buttons. The
 * constructor inflates the layout, styles the views, attaches the click and touch listeners, then
 * calls updateViews once. updateViews runs bindProfileData, updateButtons, updateCounts and
 * updateStoryStatus in turn; each reads the current profile and the per-account data and story
 * managers afresh, so any of them can be called again after that data changes. Taps lead to other
 * screens through the main activity, and a tap on the avatar may first load stories asynchronously
 * before the viewer opens.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import actions.ActionHandler;
import app.melvavio.main.R;
import app.melvavio.cells.ImageAdapter;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.ProgressHelper;
import ir.velsavan.iptv.UIView.InsStoryAvatarView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.ImageViewerFragment;
import ir.velsavan.iptv.fragment.InstaEditProfileFragment;
import ir.velsavan.iptv.fragment.LiveStreamFragment;
import ir.velsavan.iptv.fragment.StoryCreateFragment;
import ir.velsavan.iptv.fragment.StoryViewerFragment;
import ir.velsavan.iptv.fragment.messanger.LiveBroadCastActivity;
import ir.velsavan.iptv.fragment.messanger.ProfilePrivacyFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.jallavan.rghapp.components.MentionSpan;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ImageObject;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import localization.StringResources;
import logging.ErrorLogger;
import io.reactivex.functions.Consumer;
import mainthread.MainScheduler;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Header for a Melvavio profile screen: avatar with story ring, counts, name, bio and the
 * follow/message/contact/settings buttons. All state is read from the current profile and the
 * per-account managers on each update call.
 */
public class ProfileHeaderView extends FrameLayout {

    private final TextView contactButtonText;
    private final TextView settingButtonText;
    private MelvavioProfileObject profile;
    private final Context context;
    private final View headerView;
    private final InsStoryAvatarView avatarView;
    private final TextView postCountText;
    private final TextView followersCountText;
    private final TextView followingCountText;
    private final TextView userNameText;
    private final TextView bioText;
    private final TextView moreInfoText;
    private final View followButton;
    private final TextView followButtonText;
    private final FrameLayout progressFrame;
    private final View messageButton;
    private final View settingButton;
    private final TextView messageButtonText;
    private final TextView postLabel;
    private final TextView followersLabel;
    private final TextView followingLabel;
    private final View contactButton;
    private Drawable followingArrowDrawable;
    /**
     * Account index taken from UserConfig at construction; every data-manager and story-controller
     * lookup in this view uses it, so the header stays tied to that account even if the selected
     * account changes later.
     */
    int currentAccount;
    /**
     * URL of the thumbnail currently shown in the avatar. It is set only after Glide delivers a
     * bitmap, so an update that arrives before then, or after a failed load, requests the image
     * again.
     */
    private String loadedThumbnailUrl = "";
    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With more than one entry the items are shown in a bottom sheet, with exactly one its
            // own click action runs directly, and with none the tap does nothing.
            ArrayList<Melvavio.AlertItem> contactInfoArray = profile.getContactInfoArray();

            if (contactInfoArray.size() > 1) {
                MelvavioBottomUpAlert alert = MelvavioBottomUpAlert.create(ApplicationLoader.mainActivity.getLastFragment(), StringResources.getString(R.string.melvavioContact),
                        contactInfoArray);
                for (Melvavio.AlertItem alertItem : contactInfoArray) {
                    // Each item gets a reference to the sheet it sits in, so its own click handler
                    // can reach that dialog.
                    alertItem.parentDialog = alert;
                }
                alert.show();
            } else if (contactInfoArray.size() > 0) {
                contactInfoArray.get(0).onClickListener.onClick(view);
            }
        }
    };
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the privacy screen for the account's current profile, taken from preferences,
            // not for the profile this header shows.
            if (ApplicationLoader.mainActivity != null)
                ApplicationLoader.mainActivity.presentFragment(new ProfilePrivacyFragment(new ir.velsavan.iptv.model.InstaProfileObject(AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id)));

        }
    };
    private final View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The data manager decides which dialog fits the relationship, for example follow or
            // unfollow; when it returns null the tap has no effect.
            Dialog dialog = MelvavioDataManager.getInstance(currentAccount).getFollowDialog(profile);
            if (dialog != null)
                dialog.show();
        }
    };
    private final View.OnClickListener unblockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shown only while the profile is blocked (see updateButtons); the data manager asks
            // for confirmation and then toggles the block.
            MelvavioDataManager.getInstance(currentAccount).confirmBlockToggle(profile, null);
        }
    };
    private final View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the profile's chat link only when messaging is allowed; otherwise a toast
            // explains why nothing opens.
            if (profile != null && profile.is_message_allowed)
                new ActionHandler().openLink(profile.chat_link);
            else
                ToastHelper.show(context, StringResources.getString(R.string.melvavioMessageNotAllowed));
        }
    };
    private final View.OnClickListener editProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Presented from the top fragment so the edit screen stacks above the current profile
            // screen.
            if (ApplicationLoader.mainActivity != null)
                ApplicationLoader.mainActivity.getLastFragment().presentFragment(new InstaEditProfileFragment());
        }
    };
    /**
     * Maximum movement, in pixels converted from 2dp, between touch down and up for the gesture to
     * count as a tap.
     */
    int touchSlop = AndroidUtilities.dp(2);
    View.OnTouchListener bioTouchListener = new View.OnTouchListener() {

        // Position of the last down event, kept between calls so ACTION_UP can measure how far the
        // finger moved.
        float touchDownX;
        float touchDownY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ErrorLogger.log("onTouch", "" + motionEvent.getAction());
            if (view instanceof TextView) {

                TextView textView = (TextView) view;

                switch (motionEvent.getAction()) {
                    // Returning true for the down event claims the gesture, so the matching
                    // ACTION_UP is delivered to this listener as well.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        System.currentTimeMillis();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only a tap that stays within touchSlop on both axes is handled; a drag
                        // or scroll over the bio falls through and returns false.
                        if (isTapWithinSlop(touchDownX, motionEvent.getX(), touchDownY, motionEvent.getY())) {
                            // The cast assumes the bio text is a SpannableString, as set by
                            // bindProfileData from the profile's spannable bio.
                            SpannableString text = (SpannableString) textView.getText();
                            MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);

                            // a tap on a span of the shortened bio shows the full bio
                            boolean clickOnHyperText = false;
                            for (MentionSpan mentionSpan : spans) {
                                int spanStart = text.getSpanStart(mentionSpan);
                                int spanEnd = text.getSpanEnd(mentionSpan);
                                Path path = new Path();
                                // getSelectionPath builds the region the span's characters cover
                                // across lines; its bounding rectangle is then hit-tested against
                                // the touch point.
                                textView.getLayout().getSelectionPath(spanStart, spanEnd, path);
                                RectF rectF = new RectF();
                                path.computeBounds(rectF, false);
                                if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
                                    clickOnHyperText = true;
                                    // Replacing the text with the full bio removes the shortened
                                    // version, so later taps on the bio go to the name and hashtag
                                    // check instead.
                                    textView.setText(profile.bioSpannableString);
                                    break;
                                }
                            }

                            // A tap that missed every span is passed on to check for a tapped user
                            // name or hashtag at the same point.
                            if (!clickOnHyperText)
                                Melvavio.checkUserNameOrHashtagClick(textView, motionEvent.getX(), motionEvent.getY());

                        }
                        return false;
                }

                return false;
            } else return false;
        }
    };
    View.OnClickListener countClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Lists are blocked only for someone else's private profile that this account does not
            // follow; own and public profiles always pass.
            if (!profile.isMyCurrentProfile()) {
                if (profile.isPrivate()) {
                    if (!MelvavioDataManager.getInstance(currentAccount).isFollowing(profile)) {
                        return;
                    }
                }
            }

            // One listener serves both the number and its label, so the tapped view decides which
            // list opens; any other view does nothing.
            if (view == followersCountText || view == followersLabel) {
                if (ApplicationLoader.mainActivity != null)
                    ApplicationLoader.mainActivity.presentFragment(new MelvavioProfileListFragment(profile, MelvavioProfileListFragment.TYPE_FOLLOWERS));
            } else if (view == followingCountText || view == followingLabel) {
                if (ApplicationLoader.mainActivity != null)
                    ApplicationLoader.mainActivity.presentFragment(new MelvavioProfileListFragment(profile, MelvavioProfileListFragment.TYPE_FOLLOWINGS));
            }
        }
    };
    View.OnClickListener storyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ApplicationLoader.mainActivity == null)
                return;

            boolean haveStoryObject = false;

            // Only SeenStory and NotSeenStory mean the profile has stories to show; any other
            // status counts as no story.
            StoryController.ProfileStoryStatusEnum status = StoryController.getInstance(currentAccount).getProfileStoryStatus(profile.id);
            if (status == StoryController.ProfileStoryStatusEnum.SeenStory
                    || status == StoryController.ProfileStoryStatusEnum.NotSeenStory)
                haveStoryObject = true;

            boolean hasLive = StoryController.getInstance(currentAccount).hasLive(profile.id);

            // With neither a live broadcast nor stories, the own profile opens story creation and
            // any other profile opens its full-size photo.
            if (!hasLive && !haveStoryObject) {
                // A profile without an id is never treated as the user's own.
                boolean isMyStory = profile.id == null ? false : (profile.isMyCurrentProfile());

                if (isMyStory) {
                    ApplicationLoader.mainActivity.presentFragment(new StoryCreateFragment());
                } else
                    avatarClickListener.onClick(view);


            } else {
                if (hasLive) {
                    // The live screen opens from the avatar: x is the avatar's horizontal center
                    // in the parent, y is halfway between the avatar top and its center plus the
                    // action bar height. For an avatar at y 20 with height 100 in a header at y 0,
                    // yy is 70 and halfY is 45 plus the bar height.
                    float xx = avatarView.getX() + avatarView.getMeasuredWidth() / 2.0F + getX();
                    float yy = avatarView.getY() + avatarView.getMeasuredHeight() / 2.0F + getY();
                    float halfY = (avatarView.getY() + yy) / 2 + ActionBar.getCurrentActionBarHeight();

                    LiveBroadCastActivity liveBroadCastActivity = new LiveBroadCastActivity(profile);
                    liveBroadCastActivity.openFromX = xx;
                    liveBroadCastActivity.openFromY = halfY;
                    liveBroadCastActivity.setOpenAnimated(true);
                    ApplicationLoader.mainActivity.presentFragment(liveBroadCastActivity);
                    return;
                }


                // Cancels an earlier load still in flight, so repeated taps do not open the viewer
                // more than once.
                if (loadDisposable != null) loadDisposable.dispose();

                StoryController.StoryInfo oldStoryInfo = StoryController.getInstance(currentAccount).getLoadedStories(profile, false);
                // Stories already held by the controller open straight away without a network
                // round trip.
                if (oldStoryInfo != null) {
                    openStoryViewer();
                } else {
                    // The ring shows a loading state until the stream emits and updateStoryStatus
                    // sets the real status again.
                    avatarView.setStatus(InsStoryAvatarView.Status.LOADING);
                    loadDisposable = StoryController.getInstance(currentAccount).loadProfileStories(profile, null, 10, false)
                            .observeOn(MainScheduler.mainThread())
                            .doOnNext(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer number) throws Exception {
                                    // The ring is refreshed first, then after a 10 ms delay the
                                    // viewer is opened from the main thread.
                                    updateStoryStatus();
                                }
                            })
                            .delay(10, TimeUnit.MILLISECONDS)
                            .observeOn(MainScheduler.mainThread())
                            .subscribeWith(new DisposableObserver<Integer>() {

                                @Override
                                public void onNext(Integer number) {
                                    openStoryViewer();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure openStoryViewer still runs but returns at once if
                                    // nothing was loaded, and the ring refresh clears the loading
                                    // state.
                                    openStoryViewer();
                                    updateStoryStatus();
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    // Registered with the activity's composite disposable, so disposing that
                    // composite also cancels this subscription.
                    ApplicationLoader.mainActivity.compositeDisposable.add(loadDisposable);

                }
            }
        }
    };
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds a single image cell for the full-size photo and hands its item view to the
            // image viewer; the cast requires the context to be the MainActivity.
            ImageObject imageObject = new ImageObject(profile.full_photo_url);
            ImageAdapter imageCell = new ImageAdapter(context);
            ImageAdapter.ImageViewHolder viewHolder = imageCell.createViewHolder(null);
            imageCell.bind(viewHolder, imageObject);
            ((MainActivity) context).presentFragment(new ImageViewerFragment(viewHolder.itemView));
        }
    };

    public ProfileHeaderView(Context context, MelvavioProfileObject melvavioProfileObject) {
        super(context);
        // The constructor expects ApplicationLoader.mainActivity to be set, since the follow
        // button background is read from its resources below.
        this.currentAccount = UserConfig.selectedAccount;


        this.context = context;
        this.profile = melvavioProfileObject;

        // Inflated without a root, then added with width -1 and height -2, the Android values for
        // match parent and wrap content.
        headerView = LayoutInflater.from(context).inflate(R.layout.melvavio_profile_header_view, null, false);
        addView(headerView, LayoutHelper.createFrame(-1, -2));
        headerView.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));


        avatarView = (InsStoryAvatarView) headerView.findViewById(R.id.imageView);
        postCountText = (TextView) headerView.findViewById(R.id.textViewPostCount);
        followersCountText = (TextView) headerView.findViewById(R.id.textViewLeftNumber);
        followingCountText = (TextView) headerView.findViewById(R.id.textViewRightNumber);
        userNameText = (TextView) headerView.findViewById(R.id.textViewUserName);
        bioText = (TextView) headerView.findViewById(R.id.textViewBio);
        moreInfoText = (TextView) headerView.findViewById(R.id.textViewMoreInfo);
        followButton = headerView.findViewById(R.id.leftButton);

        {
            // mutate gives this button its own drawable state, so changing the stroke does not
            // alter other views that use the same shape resource.
            GradientDrawable gd = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
            gd.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            followButton.setBackground(gd);
        }


        followButtonText = (TextView) headerView.findViewById(R.id.leftButtonText);
        progressFrame = (FrameLayout) headerView.findViewById(R.id.progressBarFrame);
        messageButton = headerView.findViewById(R.id.messageButton);
        settingButton = headerView.findViewById(R.id.settingButton);
        settingButtonText = (TextView) headerView.findViewById(R.id.settingButtonTextView);
        messageButtonText = (TextView) headerView.findViewById(R.id.messageButtonTextView);
        ImageView avatarImage = avatarView;
        postLabel = (TextView) headerView.findViewById(R.id.textViewPost);
        View.OnClickListener editProfileClickListener = this.editProfileClickListener;
        followersLabel = (TextView) headerView.findViewById(R.id.textViewLeftText);
        View followView = followButton;
        followingLabel = (TextView) headerView.findViewById(R.id.textViewRightText);
        View settingView = settingButton;
        contactButton = headerView.findViewById(R.id.contactButton);
        View contactView = contactButton;
        contactButtonText = (TextView) headerView.findViewById(R.id.contactButtonText);

        // The progress bar is added only when the main activity exists; updateButtons keeps its
        // frame invisible.
        if (ApplicationLoader.mainActivity != null)
            ProgressHelper.addProgressBar(ApplicationLoader.mainActivity, progressFrame, 18);


        {
            contactButtonText.setTypeface(ThemeUtils.getBoldTypeface());
            postLabel.setTypeface(ThemeUtils.getRegularTypeface());
            followersLabel.setTypeface(ThemeUtils.getRegularTypeface());
            followingLabel.setTypeface(ThemeUtils.getRegularTypeface());
            postCountText.setTypeface(ThemeUtils.getBoldTypeface());
            followingCountText.setTypeface(ThemeUtils.getBoldTypeface());
            followersCountText.setTypeface(ThemeUtils.getBoldTypeface());
            userNameText.setTypeface(ThemeUtils.getBoldTypeface());
            bioText.setTypeface(ThemeUtils.getRegularTypeface());
            moreInfoText.setTypeface(ThemeUtils.getRegularTypeface());
            followButtonText.setTypeface(ThemeUtils.getBoldTypeface());
            settingButtonText.setTypeface(ThemeUtils.getBoldTypeface());
            messageButtonText.setTypeface(ThemeUtils.getBoldTypeface());
        }

        {

            userNameText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));


        }
        {
            contactView.setOnClickListener(contactClickListener);
            bioText.setOnTouchListener(bioTouchListener);
            bioText.setMovementMethod(LinkMovementMethod.getInstance());
            bioText.setLinkTextColor(ThemeUtils.getColor("melvavioMentionColor"));
            bioText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            settingView.setOnClickListener(settingsClickListener);
            // A starting listener only; updateButtons, called from updateViews below, replaces it
            // with the one that matches the follow state.
            followView.setOnClickListener(editProfileClickListener);
            followersLabel.setOnClickListener(countClickListener);
            followingLabel.setOnClickListener(countClickListener);
            followersCountText.setOnClickListener(countClickListener);
            followingCountText.setOnClickListener(countClickListener);
        }

        {
            followersCountText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            followingCountText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            followersLabel.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            followingLabel.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            postLabel.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            postCountText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        }
        // The avatar always goes through the story logic, which falls back to the photo viewer
        // when there is no story or live broadcast.
        avatarImage.setOnClickListener(storyClickListener);

        updateViews();
    }

    /**
     * Current story-load subscription, replaced on each avatar tap that has to fetch stories.
     */
    private DisposableObserver<Integer> loadDisposable;

    /**
     * True only when both axis distances are strictly below touchSlop; for example with touchSlop
     * at 4 pixels, a move of 3 by 1 is a tap and a move of 4 by 0 is not.
     */
    private boolean isTapWithinSlop(float x1, float x2, float y1, float y2) {

        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        if (dx < touchSlop && dy < touchSlop) {
            return true;
        } else {
            return false;
        }
    }

    private void openStoryViewer() {


        // Works only from stories the controller already holds, so calling it before a load
        // finishes does nothing.
        StoryController.StoryInfo oldStoryInfo = StoryController.getInstance(currentAccount).getLoadedStories(profile, false);
        if (oldStoryInfo == null){
            return;
        }

        // Same opening point as for the live screen in storyClickListener: avatar center x, and y
        // halfway between avatar top and center plus the action bar height.
        float xx = avatarView.getX() + avatarView.getMeasuredWidth() / 2.0F + getX();
        float yy = avatarView.getY() + avatarView.getMeasuredHeight() / 2.0F + getY();
        float halfY = (avatarView.getY() + yy) / 2 + ActionBar.getCurrentActionBarHeight();

        // The own profile opens the live stream screen instead of the story viewer.
        if (profile.isMyProfile) {

            LiveStreamFragment liveStreamFragment = new LiveStreamFragment(true);
            liveStreamFragment.openFromX = xx;
            liveStreamFragment.openFromY = halfY;
            ApplicationLoader.mainActivity.presentFragment(liveStreamFragment);
        } else {
            // The viewer gets a one-profile list starting at index 0, carrying the loaded stories
            // and the position inside them to resume from.
            ArrayList<StoryListOfAProfileObject> storyListOfAProfileObjects = new ArrayList<>();

            StoryListOfAProfileObject storyListOfAProfileObject = new StoryListOfAProfileObject(currentAccount);
            storyListOfAProfileObject.profileObject = profile;
            storyListOfAProfileObject.stories = oldStoryInfo.stories;
            storyListOfAProfileObject.current = oldStoryInfo.current;
            storyListOfAProfileObjects.add(storyListOfAProfileObject);
            StoryViewerFragment storyViewerFragment = new StoryViewerFragment(storyListOfAProfileObjects, 0);
            storyViewerFragment.openFromX = xx;
            storyViewerFragment.openFromY = halfY;
            ApplicationLoader.mainActivity.presentFragment(storyViewerFragment);
        }
    }

    private void bindProfileData() {
        // A new thumbnail is requested only when its URL differs from the one already shown; a
        // profile without a thumbnail gets the default avatar image.
        if (profile.hasThumbnail()) {
            if (!loadedThumbnailUrl.equals(profile.full_thumbnail_url)) {
                try {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.circleCrop().placeholder(R.drawable.placeholder_avatar_man);
                    // The bitmap is circle-cropped and, once ready, set on the avatar and recorded
                    // as loaded; exceptions thrown while starting the request are logged and the
                    // avatar stays as it was.
                    Glide.with(context).asBitmap().apply(requestOptions).load(profile.full_thumbnail_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            avatarView.setImageBitmap(resource);
                            loadedThumbnailUrl = profile.full_thumbnail_url;
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.log("messsage GlideException", "Glide" + e.getMessage());
                }
            }
        } else {
            GlideImageHelper.loadResourceNoAnimate(context, avatarView, R.drawable.placeholder_avatar_man);
        }
        // An empty name hides the row entirely instead of leaving a blank line.
        if (!profile.getName().isEmpty()) {
            userNameText.setVisibility(VISIBLE);
            userNameText.setText(profile.getName());
        } else {
            userNameText.setVisibility(GONE);
        }


        // The shortened bio is preferred when present; the full bio appears after a tap on a span
        // of it (see bioTouchListener).
        if (profile.bioSpannableString != null) {
            bioText.setVisibility(VISIBLE);
            if (profile.shortBioSpannableString != null) {
                bioText.setText(profile.shortBioSpannableString);
            } else {
                bioText.setText(profile.bioSpannableString);
            }
        } else {
            bioText.setVisibility(GONE);
        }

        // The extra-info line is hidden on every update.
        moreInfoText.setVisibility(GONE);
    }

    public void updateButtons() {
        // Each call first resets every button to its neutral look, since the blocked and follow
        // states swap in a blue background and white text that would otherwise carry over to the
        // next update.
        messageButton.setVisibility(GONE);
        settingButton.setVisibility(GONE);
        progressFrame.setVisibility(INVISIBLE);
        // Clears the arrow that the following state adds, so it shows only while that state holds.
        followButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        // follow button
        {
            GradientDrawable gradientDrawable = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
            gradientDrawable.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            gradientDrawable.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
            followButton.setBackground(gradientDrawable);
            followButtonText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        }

        // message button
        {
            GradientDrawable gradientDrawable = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
            gradientDrawable.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            gradientDrawable.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
            messageButton.setBackground(gradientDrawable);
            messageButtonText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        }

        // contact
        {
            GradientDrawable gradientDrawable = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
            gradientDrawable.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            gradientDrawable.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
            contactButton.setBackground(gradientDrawable);
            contactButtonText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        }

        // setting button
        {
            GradientDrawable gradientDrawable = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
            gradientDrawable.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            gradientDrawable.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
            settingButton.setBackground(gradientDrawable);
            settingButtonText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        }


        // The contact button stays hidden both when the profile reports no contact and when its
        // contact list turns out empty; one entry shows that entry's own text.
        if (profile.hasContact()) {
            contactButton.setVisibility(VISIBLE);
            ArrayList<Melvavio.AlertItem> contactInfoArray = profile.getContactInfoArray();
            if (contactInfoArray.size() > 1) {
                contactButtonText.setText(StringResources.getString(R.string.melvavioContact));
            } else if (contactInfoArray.size() > 0) {
                contactButtonText.setText(contactInfoArray.get(0).text);
            } else {
                contactButton.setVisibility(GONE);
            }
        } else {
            contactButton.setVisibility(GONE);
        }

        MelvavioProfileObject cachedProfile = MelvavioDataManager.getInstance(currentAccount).profileCache.get(profile.id);
        // While the profile is still being fetched and nothing is cached, the follow button shows
        // a loading label and ignores taps.
        if (MelvavioDataManager.getInstance(currentAccount).isProfileRequestPending(profile.id) && cachedProfile == null) {
            followButtonText.setText(StringResources.getString(R.string.melvavioLoadingProfile));
            followButton.setOnClickListener(null);
        } else if (profile.isMyCurrentProfile()) {
            followButtonText.setText(StringResources.getString(R.string.melvavioEditProfile));
            followButton.setOnClickListener(editProfileClickListener);
        } else {
            boolean blocked = MelvavioDataManager.getInstance(currentAccount).isBlocked(profile);
            if (blocked) {
                followButtonText.setText(StringResources.getString(R.string.melvavioUnBlock));
                followButton.setBackground(context.getResources().getDrawable(R.drawable.melvavio_follow_background_shape_blue));
                followButtonText.setTextColor(Color.WHITE);
                followButton.setOnClickListener(unblockClickListener);
            } else {
                boolean requested = MelvavioDataManager.getInstance(currentAccount).isRequested(profile);
                if (requested) {
                    followButtonText.setText(StringResources.getString(R.string.melvavioIsRequested));
                    followButton.setOnClickListener(followClickListener);
                } else {
                    boolean following = MelvavioDataManager.getInstance(currentAccount).isFollowing(profile);
                    if (following) {
                        followButtonText.setText(StringResources.getString(R.string.melvavioIsFollowed));
                        followButton.setOnClickListener(followClickListener);

                        //set arrow icon
                        if (followingArrowDrawable == null) {
                            followingArrowDrawable = context.getResources().getDrawable(R.drawable.search_down);
                            followingArrowDrawable.setColorFilter(new PorterDuffColorFilter(ApplicationLoader.mainActivity.getResources().getColor(R.color.grey_900), PorterDuff.Mode.SRC_ATOP));
                            followingArrowDrawable.setBounds(AndroidUtilities.dp(5), AndroidUtilities.dp(1), AndroidUtilities.dp(15), AndroidUtilities.dp(7));
                        }
                        followButtonText.setCompoundDrawables(null, null, followingArrowDrawable, null);
                    } else {
                        followButtonText.setText(StringResources.getString(R.string.melvavioFollowAction));
                        followButton.setBackground(context.getResources().getDrawable(R.drawable.melvavio_follow_background_shape_blue));
                        followButtonText.setTextColor(Color.WHITE);
                        followButton.setOnClickListener(followClickListener);
                    }
                }
            }
            // The message button is considered only for other profiles and is shown only when
            // messaging them is allowed.
            if (profile.is_message_allowed) {
                messageButton.setVisibility(VISIBLE);
                messageButton.setOnClickListener(messageClickListener);
            } else {
                messageButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Refreshes the whole header from the current profile; call it after setProfile or after data
     * in the managers changes.
     */
    public void updateViews() {
        bindProfileData();
        updateButtons();
        updateCounts();
        updateStoryStatus();
    }

    public void updateCounts() {
        MelvavioProfileObject cachedProfile = MelvavioDataManager.getInstance(currentAccount).profileCache.get(profile.id);
        // Uses the same loading test as updateButtons: with a request pending and no cached copy
        // all counts show blank, and any null count string is also shown as blank.
        if (MelvavioDataManager.getInstance(currentAccount).isProfileRequestPending(profile.id) && cachedProfile == null) {
            postCountText.setText("");
            followingCountText.setText("");
            followersCountText.setText("");
        } else {
            postCountText.setText(profile.postCountString == null ? "" : profile.postCountString);
            followingCountText.setText(profile.followingCountString == null ? "" : profile.followingCountString);
            followersCountText.setText(profile.followerCountString == null ? "" : profile.followerCountString);
        }
    }

    public void updateStoryStatus() {
        // A profile without an id is never treated as the user's own.
        boolean isMine = profile.id == null ? false : (profile.isMyCurrentProfile());
        StoryController.ProfileStoryStatusEnum status = StoryController.getInstance(currentAccount).getProfileStoryStatus(profile.id);


        boolean hasLive = StoryController.getInstance(currentAccount).hasLive(profile.id);

        // A live broadcast takes precedence over stories; among stories, the own profile first
        // reflects a story being sent or failing to send, then seen or unseen.
        if (hasLive || status == StoryController.ProfileStoryStatusEnum.SeenStory
                || status == StoryController.ProfileStoryStatusEnum.NotSeenStory) {
            if (hasLive)
                avatarView.setStatus(InsStoryAvatarView.Status.LIVE);
            else if (isMine) {
                StoryController.ProfileStorySendingStatusEnum storySending = StoryController.getInstance(currentAccount).getSendingStatus();
                if (storySending == StoryController.ProfileStorySendingStatusEnum.ERRORSENDING) {
                    avatarView.setStatus(InsStoryAvatarView.Status.ERRORSENDING);
                } else if (storySending == StoryController.ProfileStorySendingStatusEnum.SENDINGSTORY) {
                    avatarView.setStatus(InsStoryAvatarView.Status.SENDINGSTORY);
                } else if (status == StoryController.ProfileStoryStatusEnum.SeenStory) {
                    avatarView.setStatus(InsStoryAvatarView.Status.CLICKED);
                } else {
                    avatarView.setStatus(InsStoryAvatarView.Status.UNCLICKED);
                }
            } else if (status == StoryController.ProfileStoryStatusEnum.SeenStory) {
                avatarView.setStatus(InsStoryAvatarView.Status.CLICKED);
            } else
                avatarView.setStatus(InsStoryAvatarView.Status.UNCLICKED);

        } else {
            // Without stories or a live broadcast, the own profile invites adding a story and
            // others show a plain avatar.
            if (isMine) {
                avatarView.setStatus(InsStoryAvatarView.Status.ADDSTORY);
            } else {
                avatarView.setStatus(InsStoryAvatarView.Status.NONE);
            }
        }
    }

    /**
     * Only swaps the reference; the views keep showing the previous profile until updateViews or
     * one of the update methods runs.
     */
    public void setProfile(MelvavioProfileObject tempProfile) {
        this.profile = tempProfile;
    }
}
