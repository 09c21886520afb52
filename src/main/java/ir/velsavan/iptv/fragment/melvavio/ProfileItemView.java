/*
 * Binds a profile or a hashtag into a row of fixed height, and draws the follow button from the
 * follow, request and block state that MelvavioDataManager reports for the row's account.
 * setProfile looks up the active page id in the account's preferences, while bind takes that id
 * from the caller. Both store the profile in the two public fields and call refreshView, which
 * redraws everything from those fields. setHashtag clears both fields, so a later refreshView
 * leaves the hashtag text as it is. A tap on the follow button passes the profile to the data
 * manager and redraws the row at once.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * A row of the photo-network profile lists (followers, likers, suggestions, search results):
 * avatar, username with the verified mark, name, and a follow button that shows and changes the
 * relation of the page in use to this profile. Search lists also show hashtags in this row.
 */
public class ProfileItemView extends FrameLayout {

    public MelvavioProfileObject profileObject;
    /** The same profile, under the name the voters list reads. */
    public MelvavioProfileObject profile;
    /** Whether the follow button is shown for profiles other than the page in use. */
    public boolean showFollowButton;
    private final boolean compact;
    private final ImageView avatarView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView followButton;
    /**
     * Starts as the selected account and is replaced by setProfile and setHashtag; bind keeps
     * whatever account was set before.
     */
    private int account = UserConfig.selectedAccount;
    /**
     * Compared in refreshView with the profile's id to hide the follow button on the page's own
     * row; null matches no id.
     */
    private String currentProfileId;

    public ProfileItemView(Context context, boolean showFollowButton, boolean compact) {
        super(context);
        this.showFollowButton = showFollowButton;
        this.compact = compact;
        // Compact rows use a 44dp avatar in a 60dp row, others a 52dp avatar in a 68dp row (see
        // onMeasure).
        int avatarSize = compact ? 44 : 52;
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, LayoutHelper.createFrame(avatarSize, avatarSize, Gravity.START | Gravity.CENTER_VERTICAL, 16, 8, 16, 8));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // The text starts 12dp past the avatar's 16dp margin, for example 52 + 28 = 80dp. The
        // 120dp right margin keeps it clear of the follow button.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, avatarSize + 28, 0, 120, 0));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(ThemeUtils.getBoldTypeface());
        titleView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        texts.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        followButton = new TextView(context);
        followButton.setGravity(Gravity.CENTER);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        followButton.setTypeface(ThemeUtils.getBoldTypeface());
        followButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        followButton.setOnClickListener(v -> {
            // Does nothing while no profile is bound, as after setHashtag.
            if (profileObject != null) {
                MelvavioDataManager.getInstance(account).getFollowDialog(profileObject);
                // Redraws at once, so the button shows whatever state the manager holds after the
                // call.
                refreshView();
            }
        });
        addView(followButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 30, Gravity.END | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
    }

    /** Shows the profile for the given account. */
    public void setProfile(MelvavioProfileObject profile, int account) {
        this.account = account;
        // Used only to learn which page is in use, so that its own row gets no follow button.
        MelvavioProfileObject active = ir.velsavan.iptv.helper.AppMelvavioPreferences.getInstance(account).getActiveProfile();
        currentProfileId = active != null ? active.id : null;
        bindProfile(profile);
    }

    /** Shows the profile, hiding the follow button for the page with id currentProfileId. */
    public void bind(MelvavioProfileObject profile, String currentProfileId) {
        this.currentProfileId = currentProfileId;
        bindProfile(profile);
    }

    private void bindProfile(MelvavioProfileObject profile) {
        this.profileObject = profile;
        this.profile = profile;
        refreshView();
    }

    /** Shows a hashtag with its post count in place of a profile. */
    public void setHashtag(Melvavio.HashtagObject hashtag, int account) {
        this.account = account;
        profileObject = null;
        profile = null;
        titleView.setText("#" + hashtag.content);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // The count text is built once and then kept on the hashtag object for later binds.
        if (hashtag.postCountString == null) {
            hashtag.createPostCountString();
        }
        subtitleView.setText(hashtag.postCountString);
        subtitleView.setVisibility(VISIBLE);
        // A hashtag row shows the grey placeholder in place of an avatar.
        avatarView.setImageResource(R.drawable.melvavio_grey_avatar_placeholder);
        followButton.setVisibility(GONE);
    }

    /** Shows the profile again, after it or the relation to it changed. */
    public void refreshView() {
        MelvavioProfileObject p = profileObject;
        if (p == null) {
            return;
        }
        // A null username shows as empty text and leaves the verified mark rule unchanged.
        titleView.setText(p.username != null ? p.username : "");
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, p.is_verified ? R.drawable.melvavio_verified_profile : 0, 0);
        boolean hasName = p.name != null && !p.name.isEmpty();
        subtitleView.setText(hasName ? p.name : "");
        subtitleView.setVisibility(hasName ? VISIBLE : GONE);
        GlideImageHelper.loadCircleImageWithPlaceholder(getContext(), avatarView, p.full_thumbnail_url, R.drawable.melvavio_grey_avatar_placeholder);
        // A profile counts as the page's own when it says so itself or its id equals
        // currentProfileId; for example, id "5" with currentProfileId "5" hides the button.
        boolean isSelf = p.isMyProfile || (p.id != null && p.id.equals(currentProfileId));
        if (!showFollowButton || isSelf) {
            followButton.setVisibility(GONE);
            return;
        }
        followButton.setVisibility(VISIBLE);
        MelvavioDataManager manager = MelvavioDataManager.getInstance(account);
        boolean following = manager.isFollowing(p);
        // Requested is only asked when not following, so a followed profile never shows the
        // requested label.
        boolean requested = !following && manager.isRequested(p);
        boolean blocked = manager.isBlocked(p);
        // A new rounded background is built on every refresh, so the colours follow the current
        // theme.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(4));
        // For the text, blocked comes first, then following, then requested; a profile that is
        // both followed and blocked shows the unblock label.
        if (following || requested || blocked) {
            background.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
            background.setStroke(AndroidUtilities.dp(1), ThemeUtils.getColor("melvavioFollowingBorderColor"));
            followButton.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            followButton.setText(StringResources.getString(blocked ? R.string.melvavioUnBlock
                    : following ? R.string.melvavioIsFollowed : R.string.melvavioIsRequested));
        } else {
            background.setColor(ThemeUtils.getColor("melvavioBlueColor"));
            followButton.setTextColor(0xffffffff);
            followButton.setText(StringResources.getString(R.string.melvavioFollowAction));
        }
        followButton.setBackground(background);
    }

    /** The same as refreshView(). */
    public void refresh() {
        refreshView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to an exact 60 or 68dp whatever the parent asks, while the width
        // follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(compact ? 60 : 68), MeasureSpec.EXACTLY));
    }
}
