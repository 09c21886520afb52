/*
 * Renders one row of the activity list in one of three modes, chosen by the bind method called: an
 * event with text, avatars and an optional post thumbnail; a single user row; or a follow-request
 * summary with a count. The bound object and mode are kept in newEvent and type. updateButtons and
 * the click handlers read them to decide which action buttons show and what a tap does. Button and
 * avatar listeners act through MelvavioDataManager or ActionHandler and set handled. The caller
 * then passes the row tap to handleClick, which acts only if neither handled nor longPressed was
 * set during the same gesture.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.UIView.InsStoryAvatarView;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import java.util.ArrayList;

import localization.StringResources;
import actions.ActionHandler;
import app.messenger.PushNotifier;

import org.jallavan.messenger.voip.ui.UserConfig;

public class NewEventView extends FrameLayout {
    /**
     * type holds one of these three values. handleClick, handleTextClick and handleOwnerClick
     * branch on it, and only the bind methods set it.
     */
    public static int TYPE_NEW_EVENT = 0;
    public static int TYPE_OWNER = 1;
    public static int TYPE_FOLLOW_REQUESTS = 2;
    public Context context;

    public NewEventView(Context context) {
        super(context);
        AndroidUtilities.dp(2);
        this.context = context;
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.melvavio_new_event_row, null, false);
        addView(view);
        titleText = view.findViewById(R.id.textView1);
        subtitleText = view.findViewById(R.id.textView2);
        textContainer = view.findViewById(R.id.textContainer);
        avatarView = view.findViewById(R.id.imageViewUser);
        secondAvatarView = view.findViewById(R.id.imageViewUser1);
        thirdAvatarView = view.findViewById(R.id.imageViewUser2);
        avatarsContainer = view.findViewById(R.id.imagesContainer);
        plusIcon = view.findViewById(R.id.imageViewPlus);
        postThumbnail = view.findViewById(R.id.imageViewPost);
        countText = view.findViewById(R.id.textViewCount);
        acceptButton = view.findViewById(R.id.acceptButton);
        deleteButton = view.findViewById(R.id.deleteButton);
        followButton = view.findViewById(R.id.followButton);
        requestedButton = view.findViewById(R.id.requestedButton);
        container = view.findViewById(R.id.container);
        countText.setTypeface(ThemeUtils.getBoldTypeface());
        titleText.setTypeface(ThemeUtils.getRegularTypeface());
        titleText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        subtitleText.setTypeface(ThemeUtils.getRegularTypeface());
        subtitleText.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        acceptButton.setTypeface(ThemeUtils.getBoldTypeface());
        deleteButton.setTypeface(ThemeUtils.getBoldTypeface());
        followButton.setTypeface(ThemeUtils.getBoldTypeface());
        requestedButton.setTypeface(ThemeUtils.getBoldTypeface());
        // mutate() gives this button its own drawable state, so the stroke set next does not
        // change the shared resource drawable. The delete button gets a second mutated copy for
        // the same reason.
        GradientDrawable drawableRequested = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
        drawableRequested.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
        requestedButton.setBackground(drawableRequested);
        requestedButton.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        requestedButton.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        GradientDrawable drawableDelete = (GradientDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.melvavio_shape_white_border).mutate();
        drawableDelete.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
        deleteButton.setBackground(drawableDelete);
        deleteButton.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        deleteButton.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        // LinkMovementMethod lets clickable spans inside the title text react to touches.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        // All three avatars share one listener, which opens the first owner's profile whichever
        // avatar was tapped.
        avatarView.setOnClickListener(avatarClickListener);
        secondAvatarView.setOnClickListener(avatarClickListener);
        thirdAvatarView.setOnClickListener(avatarClickListener);
        acceptButton.setOnClickListener(acceptListener);
        deleteButton.setOnClickListener(deleteListener);
        followButton.setOnClickListener(followClickListener);
        requestedButton.setOnClickListener(followRequestListener);
        // The long-click listener sits on the inflated content view, but it reports this row to
        // the outside listener.
        view.setOnLongClickListener(containerLongClickListener);
        requestDisallowInterceptTouchEvent(true);
    }

    public InsStoryAvatarView avatarView;
    public InsStoryAvatarView secondAvatarView;
    public InsStoryAvatarView thirdAvatarView;
    public View avatarsContainer;
    public View textContainer;
    public ImageView plusIcon;
    public ImageView postThumbnail;
    public TextView countText;
    public TextView acceptButton;
    public TextView deleteButton;
    public TextView followButton;
    public TextView requestedButton;
    public TextView subtitleText;
    public TextView titleText;
    public int type;
    public Melvavio.NewEventObject newEvent;

    /**
     * Entry point for a tap on the whole row, with coordinates in this row's space. It does
     * nothing if a long press fired or a child listener already set handled in this gesture. For
     * the follow-requests row, it zeroes the stored profile's new_follow_request_count and posts
     * followRequestCountChanged so observers refresh. It then opens the follow-requests screen
     * through a refresh event.
     */
    public void handleClick(float x, float y) {
        if (!longPressed && !handled) {
            if (type == TYPE_FOLLOW_REQUESTS) {
                AppMelvavioPreferences.getInstance(currentAccount).getMyProfile().new_follow_request_count = 0;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.followRequestCountChanged);
                MelvavioRefreshEvent eventBus = new MelvavioRefreshEvent(MelvavioRefreshEvent.TYPE_REFRESH_FOLLOW_REQUESTS);
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.openFragment(eventBus);
                }
            } else if (type == TYPE_NEW_EVENT) {
                handleTextClick(x, y);
            } else if (type == TYPE_OWNER) {
                handleOwnerClick();
            }
        }
    }

    /**
     * The tap is shifted into titleText's content coordinates by subtracting the title's offset,
     * its padding and its parent's offset. E.g. x = 300 with title X 10, left padding 4 and parent
     * X 80 gives 206. Only one parent level is subtracted. checkUserNameOrHashtagClick reports
     * whether a username or hashtag was hit; if nothing was, the tap opens the event itself.
     */
    public void handleTextClick(float x, float y) {
        if (type != TYPE_NEW_EVENT) {
            return;
        }
        if (!handled) {
            handled = Melvavio.checkUserNameOrHashtagClick
                    (
                            titleText,
                            x - titleText.getX() - titleText.getPaddingLeft() - ((View) titleText.getParent()).getX(),
                            y - titleText.getY() - titleText.getPaddingTop() - ((View) titleText.getParent()).getY()
                    );
        }
        if (!handled) {
            ActionHandler actionHandler = new ActionHandler();
            actionHandler.openNewEvent(newEvent);
            handled = true;
        }
    }

    /**
     * Opens the first owner's username page. Nothing happens outside owner mode, when a child
     * already handled the gesture, or when the event or its owner list is null or empty.
     */
    public void handleOwnerClick() {
        if (type != TYPE_OWNER) {
            return;
        }
        if (!handled && newEvent != null && newEvent.event != null) {
            if (newEvent.event.owners != null && newEvent.event.owners.size() > 0) {
                ActionHandler actionHandler = new ActionHandler();
                actionHandler.openUsername(newEvent.event.owners.get(0).username);
                handled = true;
            }
        }
    }

    /**
     * Follow button: follows the first owner and marks the gesture handled so handleClick skips
     * the row action. It reads newEvent.event directly; only updateButtons makes this button
     * visible, and that runs only for a bound event.
     */
    View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (newEvent.event.owners != null && newEvent.event.owners.size() > 0) {
                handled = true;
                MelvavioDataManager.getInstance(currentAccount).setFollow(newEvent.event.owners.get(0), Melvavio.FollowActionTypeEnum.Follow);
            }
        }
    };


    /**
     * The requested button shows when the owner is already followed or requested. It goes through
     * confirmUnfollow, with a null second argument, instead of changing the follow state directly.
     */
    View.OnClickListener followRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (newEvent.event.owners != null && newEvent.event.owners.size() > 0) {
                handled = true;
                MelvavioDataManager.getInstance(currentAccount).confirmUnfollow(newEvent.event.owners.get(0), null);
            }
        }
    };
    /**
     * Accept and delete act on the event's request_id. Once hasRequestAction reports true for that
     * id, updateButtons stops showing this pair.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handled = true;
            MelvavioDataManager.getInstance(currentAccount).acceptRequest(newEvent.event.request_id);
        }
    };
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handled = true;
            MelvavioDataManager.getInstance(currentAccount).declineRequest(newEvent.event.request_id);
        }
    };

    /**
     * Picks the action buttons from the event model and the manager's state. It widens
     * textContainer's left padding to fit whichever buttons show: 184 dp for accept plus delete,
     * 144 dp for requested, 96 dp for follow, 16 dp for none. Models other than Request and
     * FollowingYou never get buttons. It reads newEvent.event, so it runs only after a bind that
     * set newEvent.
     */
    public void updateButtons() {
        if (newEvent.event.model == Melvavio.NotifEnum.Request || newEvent.event.model == Melvavio.NotifEnum.FollowingYou) {
            postThumbnail.setVisibility(GONE);
            textContainer.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

            // A request with no recorded action yet shows accept and delete.
            if (newEvent.event.model == Melvavio.NotifEnum.Request && !MelvavioDataManager.getInstance(currentAccount).hasRequestAction(newEvent.event.request_id)) {
                acceptButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);

                followButton.setVisibility(GONE);
                requestedButton.setVisibility(GONE);
                textContainer.setPadding(AndroidUtilities.dp(176 + 8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            } else if (newEvent.event.model == Melvavio.NotifEnum.Request &&
                    MelvavioDataManager.getInstance(currentAccount).requestActions.get(newEvent.event.request_id) == Melvavio.ActionOnRequestTypeEnum.Accept
                    ||
                    newEvent.event.model == Melvavio.NotifEnum.FollowingYou) {
                // Reached for an accepted Request or for FollowingYou, because && binds tighter
                // than || in the condition above. isFollowing is checked before isRequested, and
                // both show the requested button with different labels. With no owners, every
                // button hides.
                if (newEvent.event.owners != null && newEvent.event.owners.size() > 0) {
                    acceptButton.setVisibility(GONE);
                    deleteButton.setVisibility(GONE);

                    if (MelvavioDataManager.getInstance(currentAccount).isFollowing(newEvent.event.owners.get(0))) {
                        followButton.setVisibility(GONE);
                        requestedButton.setVisibility(VISIBLE);
                        requestedButton.setText(StringResources.getString(R.string.melvavioIsFollowed));
                        textContainer.setPadding(AndroidUtilities.dp(136 + 8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
                    } else if (MelvavioDataManager.getInstance(currentAccount).isRequested(newEvent.event.owners.get(0))) {
                        followButton.setVisibility(GONE);
                        requestedButton.setVisibility(VISIBLE);
                        requestedButton.setText(StringResources.getString(R.string.melvavioIsRequested));
                        textContainer.setPadding(AndroidUtilities.dp(136 + 8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
                    } else {
                        followButton.setVisibility(VISIBLE);
                        requestedButton.setVisibility(GONE);
                        textContainer.setPadding(AndroidUtilities.dp(88 + 8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
                    }
                } else {
                    acceptButton.setVisibility(GONE);
                    deleteButton.setVisibility(GONE);
                    followButton.setVisibility(GONE);
                    requestedButton.setVisibility(GONE);
                    textContainer.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
                }

            } else {
                // A Request whose recorded action is anything other than Accept lands here and
                // shows no buttons.
                acceptButton.setVisibility(GONE);
                deleteButton.setVisibility(GONE);

                followButton.setVisibility(GONE);
                requestedButton.setVisibility(GONE);
                textContainer.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            }
        } else {
            acceptButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);

            followButton.setVisibility(GONE);
            requestedButton.setVisibility(GONE);
            textContainer.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        }
    }

    /**
     * Sets up the row for an activity event: up to four title lines and a 54 dp avatar with 8 dp
     * vertical margins. These values undo the 50 dp size and zero margins that bindOwnerEvent sets
     * when the same view is bound again. It also cancels this event's profile notification before
     * choosing buttons.
     */
    public void bindNewEvent(Melvavio.NewEventObject event, int position) {
        this.newEvent = event;
        type = TYPE_NEW_EVENT;

        titleText.setMaxLines(4);
        countText.setVisibility(GONE);
        plusIcon.setVisibility(GONE);
        titleText.setTypeface(ThemeUtils.getRegularTypeface());
        subtitleText.setVisibility(GONE);
        avatarView.getLayoutParams().width = AndroidUtilities.dp(54);
        avatarView.getLayoutParams().height = AndroidUtilities.dp(54);
        ((LayoutParams) avatarView.getLayoutParams()).topMargin = AndroidUtilities.dp(8);
        ((LayoutParams) avatarView.getLayoutParams()).bottomMargin = AndroidUtilities.dp(8);
        PushNotifier.getInstance(currentAccount).cancelProfileNotification(event.event.id, event.event.profile_id);

        // updateButtons runs before the thumbnail logic. For non-request events that logic then
        // overrides the left padding, 64 dp with a thumbnail and 16 dp without, and keeps the
        // right padding updateButtons set.
        updateButtons();

        if (newEvent.event.model == Melvavio.NotifEnum.Request || newEvent.event.model == Melvavio.NotifEnum.FollowingYou) {
            postThumbnail.setVisibility(GONE);
        } else if (newEvent.event.full_post_thumbnail_url != null && !newEvent.event.full_post_thumbnail_url.isEmpty()) {
            postThumbnail.setVisibility(VISIBLE);
            GlideImageHelper.loadImageWithPlaceholder(context, postThumbnail, newEvent.event.full_post_thumbnail_url, R.color.transparent);
            textContainer.setPadding(AndroidUtilities.dp(64), AndroidUtilities.dp(8), textContainer.getPaddingRight(), AndroidUtilities.dp(8));
        } else {
            postThumbnail.setVisibility(GONE);
            textContainer.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), textContainer.getPaddingRight(), AndroidUtilities.dp(8));
        }


        // spannableEvent carries the linked text that handleTextClick hit-tests. The optional time
        // span is appended after it.
        titleText.setText(newEvent.spannableEvent);
        SpannableString spannableString = newEvent.getSpannableTime();
        if (spannableString != null) {
            titleText.append(spannableString);
        }
        // With more than one owner, two avatars show the last and second-to-last entries of
        // owners, so this branch expects at least two entries. Otherwise the single avatar shows
        // the last owner.
        if (newEvent.event.count_owners > 1) {
            avatarView.setVisibility(GONE);
            avatarsContainer.setVisibility(VISIBLE);
            GlideImageHelper.loadCircleImageWithPlaceholder(context, secondAvatarView, newEvent.event.owners.get(newEvent.event.owners.size() - 1).full_thumbnail_url, R.drawable.placeholder_avatar_man);
            GlideImageHelper.loadCircleImageWithPlaceholder(context, thirdAvatarView, newEvent.event.owners.get(newEvent.event.owners.size() - 2).full_thumbnail_url, R.drawable.placeholder_avatar_man);
        } else {
            avatarsContainer.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
            GlideImageHelper.loadCircleImageWithPlaceholder(context, avatarView, newEvent.event.owners.get(newEvent.event.owners.size() - 1).full_thumbnail_url, R.drawable.placeholder_avatar_man);
        }
    }

    /**
     * Sets up a one-line user row: the first owner's username in the medium title, their name as
     * subtitle when present, and a 50 dp avatar without vertical margins. Title and subtitle are
     * cleared first. When count_owners is 0 they stay empty and the avatar stays hidden.
     */
    public void bindOwnerEvent(Melvavio.NewEventObject ownerObject, int position) {
        this.newEvent = ownerObject;
        type = TYPE_OWNER;

        titleText.setMaxLines(1);
        countText.setVisibility(GONE);
        plusIcon.setVisibility(GONE);
        postThumbnail.setVisibility(GONE);
        titleText.setTypeface(ThemeUtils.getMediumTypeface());

        avatarsContainer.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        avatarView.getLayoutParams().width = AndroidUtilities.dp(50);
        avatarView.getLayoutParams().height = AndroidUtilities.dp(50);
        ((LayoutParams) avatarView.getLayoutParams()).topMargin = AndroidUtilities.dp(0);
        ((LayoutParams) avatarView.getLayoutParams()).bottomMargin = AndroidUtilities.dp(0);

        updateButtons();

        titleText.setText("");
        subtitleText.setText("");
        if (ownerObject.event.count_owners > 0) {
            titleText.setText(ownerObject.event.owners.get(0).username != null ? ownerObject.event.owners.get(0).username : "");
            if (ownerObject.event.owners.get(0).name != null) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(ownerObject.event.owners.get(0).name);
            } else {
                subtitleText.setVisibility(View.GONE);
            }

            avatarView.setVisibility(VISIBLE);
            // The avatar image comes from the last owner while the text comes from the first; with
            // one owner these are the same entry.
            GlideImageHelper.loadCircleImageWithPlaceholder(context, avatarView, ownerObject.event.owners.get(ownerObject.event.owners.size() - 1).full_thumbnail_url, R.drawable.placeholder_avatar_man);
        }
    }

    /**
     * Sets up the follow-requests summary row. newEvent becomes null and updateButtons is skipped,
     * since it dereferences newEvent; every action button is hidden here instead. The count badge
     * shows only for counts above zero. A tinted plus icon takes the avatar's place. Taps go to
     * the TYPE_FOLLOW_REQUESTS branch of handleClick.
     */
    public void bindFollowRequests(SpannableString spannableString, int count, int position) {
        newEvent = null;
        type = TYPE_FOLLOW_REQUESTS;

        titleText.setMaxLines(4);
        titleText.setTypeface(ThemeUtils.getRegularTypeface());
        acceptButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        followButton.setVisibility(GONE);
        requestedButton.setVisibility(GONE);
        subtitleText.setVisibility(GONE);
        postThumbnail.setVisibility(GONE);

        textContainer.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        titleText.setText(spannableString);
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(NumberFormatter.formatCount(count, true));
        } else {
            countText.setVisibility(View.GONE);
        }

        avatarsContainer.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        plusIcon.setVisibility(VISIBLE);
        plusIcon.setColorFilter(ThemeUtils.getColor("melvavioBlackColor"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Account index captured once when the row is created. Every manager, preference and notifier
     * lookup in this row uses it.
     */
    int currentAccount = UserConfig.selectedAccount;
    public View container;
    /**
     * Set when a child listener or the text or owner handler consumes a tap. handleClick ignores
     * the row tap while it is true.
     */
    boolean handled = false;
    /**
     * Set when a long press reached the outside listener. It blocks the row tap in handleClick for
     * the rest of that gesture.
     */
    boolean longPressed = false;

    /**
     * Opens the first owner's profile only when an event with owners is bound and the main
     * activity exists. In follow-requests mode newEvent is null, so avatar taps do nothing.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (newEvent != null && newEvent.event != null && newEvent.event.owners != null && newEvent.event.owners.size() > 0) {

                if (ApplicationLoader.mainActivity != null) {
                    ActionHandler actionHandler = new ActionHandler();
                    actionHandler.openProfile(newEvent.event.owners.get(0));
                    handled = true;
                }

            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each new press clears both flags, so they only describe the current gesture. This runs
        // before dispatching, as children may consume the press.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            handled = false;
            longPressed = false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Forwards a long press on the inflated content to the outside listener, passing this row. It
     * returns true, consuming the press, only when a listener is set. handled is cleared either
     * way.
     */
    View.OnLongClickListener containerLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onLongClick(NewEventView.this);
                longPressed = true;
            }
            handled = false;
            return longPressed;
        }
    };

    GestureDetector gestureDetector = new GestureDetector(ApplicationLoader.mainActivity, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null && !handled) {
                longClickListener.onLongClick(container);
                longPressed = true;
            }
            handled = false;
        }
    });
    /**
     * Set through setLongClick. While it is null, long presses are not consumed and a following
     * row tap still reaches handleClick.
     */
    private View.OnLongClickListener longClickListener;

    public void setLongClick(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
