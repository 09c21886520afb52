/*
 * Shows one profile in a story strip as an avatar with a story-ring state and a username label.
 * setProfile stores the profile and calls bindProfile, which loads the avatar, sets the name and
 * badge, then runs updateStatus. updateStatus picks the ring state and text color from the story
 * controller of the account selected when the cell was created. profile must be set before
 * bindProfile or updateStatus, and updateStatus can be called again on its own to refresh the
 * ring.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.UIView.InsStoryAvatarView;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;

import org.jallavan.messenger.voip.ui.UserConfig;

import localization.StringResources;

public class StoryProfileCell extends FrameLayout {
    private int accountId = UserConfig.selectedAccount;
    public Context context;
    public StoryListOfAProfileObject profile;
    public InsStoryAvatarView avatarView;
    public TextView usernameView;

    public StoryProfileCell(Context context) {
        super(context);
        this.context = context;
        // The inflated layout is added as the only child, and the fields take its text and avatar
        // views by id.
        ViewGroup viewGroup=(ViewGroup)LayoutInflater.from(context).inflate(R.layout.stroy_profile_cell_2, null, false);
        addView(viewGroup);
        usernameView= viewGroup.findViewById(R.id.textView1);
        avatarView=viewGroup.findViewById(R.id.imageView);
        viewGroup.findViewById(R.id.linearLayout);

        usernameView.setTypeface(ThemeUtils.getTypeface());
        usernameView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
    }

    private void updateUsernameAndBadge() {
        usernameView.setText(profile.getProfileTryFromMap().getUsername());
        // sale_permission takes precedence over is_verified when both are set. With neither flag
        // the drawables are cleared, so an earlier badge does not remain.
        if (profile.getProfileTryFromMap().is_verified || profile.getProfileTryFromMap().sale_permission) {
            usernameView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
            if (profile.getProfileTryFromMap().sale_permission) {
                usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sale_permission_small, 0);
            } else {
                usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insta_verified_small, 0);
            }
        } else {
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void bindProfile() {
        // Without a thumbnail a fixed placeholder is shown; otherwise the image loads through
        // Glide as a circle, with a gray placeholder meanwhile.
        if (profile.getProfileTryFromMap().hasThumbnail()) {
            GlideImageHelper.loadCircleImageWithPlaceholder(context, avatarView, profile.getProfileTryFromMap().full_thumbnail_url, R.drawable.melvavio_grey_avatar_placeholder);
        } else {
            avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_avatar_man));
        }
        updateUsernameAndBadge();
        updateStatus();
    }

    public void updateStatus() {
        // Resets the label to black first because only the seen branches turn it gray, and this
        // method may run repeatedly.
        usernameView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        StoryController.ProfileStoryStatusEnum profileStoryStatusEnum = StoryController.getInstance(accountId).getProfileStoryStatus(profile.profileObject.id);
        // Seen and unseen stories both count as having a story; any other status counts as none.
        boolean hasStory = profileStoryStatusEnum == StoryController.ProfileStoryStatusEnum.NotSeenStory || profileStoryStatusEnum == StoryController.ProfileStoryStatusEnum.SeenStory;
        boolean isLive = profile.isLive;

        // A null id never counts as loading.
        boolean isProfileLoading = profile.profileObject.id != null && profile.profileObject.id.equals(StoryController.getInstance(accountId).loadingProfileId);

        // Handles the account's current profile, compared by id. With no story and no live, the
        // ring offers adding a story and the label reads your story. Otherwise the username is
        // restored and the state is chosen in this order: live, send error, sending, then seen
        // with a gray label. For example, a non-live profile whose story is still sending shows
        // SENDINGSTORY.
        if (profile.profileObject.id != null && profile.profileObject.id.equals(AppMelvavioPreferences.getInstance(accountId).getCurrentProfile().id)) {

            if (!hasStory && !isLive) {
                avatarView.setStatus(InsStoryAvatarView.Status.ADDSTORY);
                usernameView.setText(StringResources.getString(R.string.melvavioYourStory));
            } else {
                updateUsernameAndBadge();
                StoryController.ProfileStorySendingStatusEnum profileSendingStatusEnum = StoryController.getInstance(accountId).getSendingStatus();
                if (isLive) {
                    avatarView.setStatus(InsStoryAvatarView.Status.LIVE);
                } else if (profileSendingStatusEnum == StoryController.ProfileStorySendingStatusEnum.ERRORSENDING) {
                    avatarView.setStatus(InsStoryAvatarView.Status.ERRORSENDING);
                } else if (profileSendingStatusEnum == StoryController.ProfileStorySendingStatusEnum.SENDINGSTORY) {
                    avatarView.setStatus(InsStoryAvatarView.Status.SENDINGSTORY);
                } else {
                    avatarView.setStatus(InsStoryAvatarView.Status.CLICKED);
                    usernameView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
                }
            }
        } else {
            // For other profiles, live takes precedence, a seen story grays the label, and
            // anything else, including no story, shows as unclicked.
            if (isLive) {
                avatarView.setStatus(InsStoryAvatarView.Status.LIVE);
            } else if (profileStoryStatusEnum == StoryController.ProfileStoryStatusEnum.SeenStory) {
                avatarView.setStatus(InsStoryAvatarView.Status.CLICKED);
                usernameView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
            } else {
                avatarView.setStatus(InsStoryAvatarView.Status.UNCLICKED);
            }
        }

        // Checked last so loading overrides every state above except live: a seen story on the
        // profile being loaded ends as LOADING, while a live profile stays LIVE.
        if (isProfileLoading && !isLive) {
            avatarView.setStatus(InsStoryAvatarView.Status.LOADING);
        }
    }

    public void setProfile(StoryListOfAProfileObject profile) {
        this.profile = profile;
        bindProfile();
    }
}
