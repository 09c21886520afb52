/*
 * Shows the profile screen of one chat (a user, group, channel, service or bot) as a scrolling
 * list under a collapsing header with avatar, titles and a floating button. bindChatInfo spreads a
 * MessengerManager2.ChatInfo into per-type fields and flags. updateRows then numbers the visible
 * rows, and ProfileAdapter maps each position back to a row kind by comparing it with those
 * indexes, so updateRows must run before any adapter notify. Rx results (chat info, member pages,
 * links, the melvavio lookup) update state on the main thread and re-run updateRows, while
 * NotificationCenter events trigger reloads. List scrolling sets headerOffset, which
 * updateHeaderLayout turns into header view positions.
 */
package ir.jallavan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.melvavio.main.R;
import cells.AboutLinkCell;
import cells.DividerCell;
import ir.jallavan.rghapp.EmptyCell;
import cells.InfoShadowCell;
import cells.ShadowSectionCell;
import cells.TextCell;
import cells.TextDetailCell;
import cells.UserCell;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.AvatarUpdater;
import ir.jallavan.rghapp.ChatSelectActivity;
import ir.jallavan.rghapp.LoadingCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.components.MelvavioRefreshEvent;
import ir.jallavan.rghapp.imageeditor.RGHPhotoViewer;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.AppAlertDialog;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.messanger.ChannelUsersFragment;
import ir.velsavan.iptv.fragment.messanger.ChatMemberManageFragment;
import ir.velsavan.iptv.fragment.messanger.CommonGroupsFragment;
import ir.velsavan.iptv.fragment.messanger.InviteMembersFragment;
import ir.velsavan.iptv.fragment.messanger.SharedMediaFragment;
import ir.velsavan.iptv.fragment.messanger.StoryActionEvent;
import ir.velsavan.iptv.helper.ApiSubscriber;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ReportHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.AddShortcutDataInLink;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ChildLockCheck;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.GetAvatarInput;
import ir.velsavan.iptv.model.GetAvatarOutput;
import ir.velsavan.iptv.model.GetProfileLinkItemsInput;
import ir.velsavan.iptv.model.GetProfileLinkItemsOutput;
import ir.velsavan.iptv.model.JoinChannelActionOutput;
import ir.velsavan.iptv.model.LeaveGroupOutput;
import ir.velsavan.iptv.model.Link;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.OpenChatDataObject;
import ir.velsavan.iptv.model.ProfileLinkItemObject;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.messenger.AddGroupmembersOutput;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.DeleteContactOutput;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.ServiceInfoObject;
import ir.velsavan.iptv.model.messenger.SetBlockUserInput2;
import ir.velsavan.iptv.model.messenger.SetBlockUserOutput2;
import ir.velsavan.iptv.model.messenger.StopBotOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import localization.StringResources;
import logging.ErrorLogger;
import mainthread.MainScheduler;
import model.ChatListItem;
import ir.velsavan.iptv.helper.StringUtils;
import model.UserInfoPayload;
import actions.ActionHandler;
import stats.ChannelStatsFragment;
import app.rx.IoScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jallavan.messenger.Utilities;
import org.jallavan.messenger.voip.ui.VoIPHelper;

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification gets the six chat events
 * registered in onFragmentCreate. It implements ChatSelectDelegate so that didSelectChat gets the
 * target picked after the share-contact menu entry.
 */
public class ProfileActivity extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate, ChatSelectActivity.ChatSelectDelegate {
    /**
     * Copied from chatInfo.guid by bindChatInfo; every notification is matched against this guid
     * before it is acted on.
     */
    String chatGuid;
    /**
     * Per-type views of the bound ChatInfo, all replaced together by bindChatInfo. updateRows and
     * updateTitles read only the object that belongs to the chat's type. chatHolder, the cached
     * chat list entry, carries the access set, mute, block and status flags that most menu and row
     * decisions test.
     */
    UserObject2 user;
    ChannelInfoObject channelInfo;
    GroupInfoObject groupInfo;
    ServiceInfoObject serviceInfo;
    BotInfoObject botInfo;
    ChatListItem chatHolder;
    /**
     * The bound info. loadChatInfo and refreshChatInfoIfStale also overwrite it directly on the io
     * scheduler, before applyChatInfo rebinds the same object on the main thread.
     */
    MessengerManager2.ChatInfo chatInfo;
    /**
     * Change set taken from the second argument of chatInfoDidLoad. When it is null, applyChatInfo
     * refreshes everything. applyChatInfo resets it to null once it has been used.
     */
    Set<NotificationCenter.ObjectInfoChangeEnum> pendingChangeTypes;
    /**
     * Adapter positions of the optional rows, recomputed by updateRows. Each is -1 when its row is
     * absent. Since adapter positions start at 0, a -1 row never matches a position in onRowClick,
     * isEnabled or getItemViewType.
     */
    int phoneRow;
    int usernameRow;
    int descriptionRow;
    int shareLinkRow;
    int blockedRow;
    int notificationsRow;
    int commonGroupsRow;
    int membersListRow;
    int sharedMediaRow;
    int bioRow;
    int bioEmptyRow;
    int bioSeparatorRow;
    int melvavioRow;
    int sectionDividerRow;
    int extraTextRow;
    int additionalTextRow;
    int spareTextRow;
    int infoSectionRow;
    int rowSpacerAfterInfo;
    int addMembersRow;
    int rowSpacerEnd;
    /**
     * With rowsEnd, bounds the half-open member range [membersStartRow, rowsEnd), which is filled
     * only for groups. Both are -1 otherwise, which gives an empty range.
     */
    int membersStartRow;
    int rowsEnd;
    int addMemberRow;
    int leaveRow;
    /**
     * Loading cell after the member rows while hasMoreMembers is set. The scroll listener measures
     * its paging distance from this row.
     */
    int loadMoreRow;
    /**
     * Loading cell placed before the member rows while isMembersLoading is set, that is, while
     * addMembers is running.
     */
    int pendingRow;
    /**
     * With linkItemsCount, gives the range of link rows. When both are -1 the test position < -2
     * can never hold, so the range is empty.
     */
    int linkItemsStartRow;
    /**
     * Total row count, returned by getItemCount. Only updateRows sets it.
     */
    int rowCount = 0;
    int rowHeader;
    /**
     * Id of the statistics sub-item. onItemClick compares against this field rather than a
     * literal.
     */
    private int statsMenuId = 19;

    HorizontalLayoutManager layoutManager;
    RecyclerView2 listView;
    ImageView floatingButton;
    /**
     * The floating button's running show or hide animation, replaced whenever the visibility state
     * flips in updateHeaderLayout.
     */
    AnimatorSet headerAnimator;
    ProfileAdapter adapter;
    ProfileInfoHolder avatarDrawable;
    /**
     * Index 1 holds the visible title and subtitle pair. Index 0 is created only when isEnded is
     * set, so every loop over these arrays skips null entries.
     */
    TextView[] titleViews = new TextView[2];
    SimpleTextView[] subtitleViews = new SimpleTextView[2];
    AvatarImageView avatarView;
    AvatarUpdater avatarPicker;
    FrameLayout avatarContainer;
    RadialProgressView avatarProgressView;
    /**
     * Fade of the upload spinner. setAvatarProgressVisible cancels it before starting a new one.
     */
    AnimatorSet progressAnimator;
    ProfileHeaderView actionBarBackground;
    /**
     * Filled with fixed values by initSectionStates during onFragmentCreate.
     */
    int[] sectionStates = new int[]{-1, -1, -1, -1, -1};
    SparseArray<UserInfoPayload> rowViewCache = new SparseArray<>();

    ActionBarMenuItem callMenuItem;
    boolean showHeader = true;
    /**
     * Distance in pixels from the action bar's bottom to the first row's top, as measured by
     * updateHeaderScroll. dp(88) means fully expanded and 0 means collapsed. updateHeaderLayout
     * divides it by dp(88) to get the expansion fraction.
     */
    int headerOffset;
    /**
     * Scaled by progress in setAnimationProgress to set headerOffset during the transition.
     */
    int headerMaxOffset;
    int topPadding;
    /**
     * While true, updateHeaderScroll stops tracking the list, and updateHeaderLayout leaves the
     * list margin and the floating button visibility alone.
     */
    boolean isScrolledFlag;
    boolean isEnded;

    boolean isGroup;
    boolean isUser;
    boolean isChannel;
    boolean isService;
    /**
     * Adds pendingRow in updateRows. setMembersLoading sets it and clearMemberLoading clears it.
     */
    boolean isMembersLoading;
    /**
     * Set while paused by chatInfoDidLoad or chatNeedReload; onResume then calls loadChatInfo and
     * clears it.
     */
    boolean needsReload;
    boolean isBot;
    /**
     * Set once a lookup finds a page. updateRows then adds melvavioRow, and refreshChatInfoIfStale
     * skips further lookups when it reuses cached info.
     */
    boolean hasMelvavioPage = false;
    MelvavioProfileObject melvavioProfile;
    /**
     * One-shot guards: each is set when its request starts and stops the melvavio or link lookup
     * from being sent again.
     */
    boolean isUsernameChecking = false;
    boolean isLinksLoading = false;
    /**
     * Link items in display order. Its size becomes linkItemsCount on the next updateRows.
     */
    ArrayList<ProfileLinkItemObject> profileLinks = new ArrayList<>();
    int linkItemsCount = 0;
    /**
     * Non-null and not yet disposed while an avatar request is pending. This blocks repeated taps
     * in onAvatarClick.
     */
    DisposableObserver<MessangerOutput<GetAvatarOutput>> avatarDisposable;
    /**
     * The live join, leave or leave-group request. leaveChat refuses to start another while it is
     * not disposed.
     */
    DisposableObserver leaveDisposable;
    /**
     * Shared by loadChatInfo and refreshChatInfoIfStale. Each disposes the previous request before
     * starting, so only the latest request's result is applied.
     */
    DisposableObserver<MessengerManager2.ChatInfo> membersDisposable;

    /**
     * In-flight flag of loadMembersPage. It is cleared in every terminal callback.
     */
    boolean isLoadingMembers;

    /**
     * Member guids in display order, with memberMap holding each member by guid. onFragmentCreate
     * creates both only for groups and channels, and the group rows and the member binder depend
     * on them.
     */
    ArrayList<String> memberGuids;
    HashMap<String, InChatMember> memberMap;
    /**
     * Whether another member page exists. memberSearchCursor is the start id for that page, taken
     * from the last page's nextStartId.
     */
    boolean hasMoreMembers;
    String memberSearchCursor;
    String memberSearchCursor2;

    /**
     * Passed to RGHPhotoViewer when onAvatarClick opens the avatars. getPlaceForPhoto returns null
     * for every photo, so no on-screen place is supplied for any item.
     */
    RGHPhotoViewer.PhotoViewerProvider photoViewerListener = new RGHPhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public RGHPhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageItem photoItem, int mIndex) {
            return null;
        }

        @Override
        public void willHidePhoto() {
            // Makes the header avatar's image visible again as the viewer is about to hide.
            avatarView.getImageReceiver().setVisible(true, true);
        }
    };

    /**
     * Binds the info at once so that the type flags and chatGuid are ready before
     * onFragmentCreate. That method reads chatInfo.guid, so the argument has to be non-null.
     */
    public ProfileActivity(MessengerManager2.ChatInfo chatInfo) {
        this.fragmentType = FragmentType.Messenger;
        fragmentName = "ProfileActivity";
        bindChatInfo(chatInfo);

    }

    /**
     * True only when a cached chat exists and its access set holds ChangeInfo. updateActionBarMenu
     * uses it to decide on the voice chat entry (id 15) for groups and channels.
     */
    private boolean hasChangeInfoAccess() {
        return chatHolder != null && chatHolder.chat != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo);
    }

    /**
     * Handles the single Copy item of the description dialog, where index 0 is that item. The
     * channel and bot checks run one after the other, so the bot description is copied last if
     * both are present. Any exception from copying is swallowed.
     */
    private void onCopyDescriptionChosen(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            try {
                if (channelInfo != null && channelInfo.description != null && !channelInfo.description.isEmpty()) {
                    new ActionHandler().copyToClipboard(channelInfo.description);
                }
                if (botInfo != null && botInfo.description != null && !botInfo.description.isEmpty()) {
                    new ActionHandler().copyToClipboard(botInfo.description);
                }
            } catch (Exception e) {
            }
        }
    }

    private void onCopyOrShareChosen(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            try {
                if (channelInfo != null) {
                    String link = "";
                    if (channelInfo.username != null && !channelInfo.username.isEmpty()) {
                        link = "@" + channelInfo.username;
                    } else {
                        link = channelInfo.share_url;
                    }
                    new ActionHandler().copyToClipboard(link);
                } else if (botInfo != null) {
                    String link = "";
                    if (botInfo.username != null && !botInfo.username.isEmpty()) {
                        link = "@" + botInfo.username;
                    } else {
                        link = botInfo.share_url;
                    }
                    new ActionHandler().copyToClipboard(link);
                }
            } catch (Exception e) {
            }
        }
        // Sharing builds one text from the channel alone. The title and the non-blank description
        // each get a trailing newline, then share_url is added: title "T", description "D" and url
        // U give "T\nD\nU". A description of only spaces is left out. Failures are swallowed.
        try {
            if (which == 1 && ApplicationLoader.mainActivity != null) {
                String text = "";
                if (channelInfo.channel_title != null && !channelInfo.channel_title.isEmpty()) {
                    text += channelInfo.channel_title;
                    text += "\n";
                }
                if (channelInfo.description != null && !channelInfo.description.isEmpty() && !channelInfo.description.trim().isEmpty()) {
                    text += channelInfo.description;
                    text += "\n";
                }
                text += channelInfo.share_url;
                new ActionHandler().shareText(ApplicationLoader.mainActivity, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The floating button has two roles, matching the icon chosen in createView and applyChatInfo.
     * Where canChangeAvatar holds, it offers camera (index 0) or gallery (index 1) through
     * onAvatarSourceChosen; otherwise it opens the chat itself.
     */
    private void onFloatingButtonClick(View view) {
        // Dialogs need the hosting activity, so the tap does nothing without one.
        if (getParentActivity() == null) {
            return;
        }
        if (canChangeAvatar()) {
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());
            builder.setItems(new CharSequence[]{StringResources.getStringByKey("FromCamera", R.string.FromCamera), StringResources.getStringByKey("FromGalley", R.string.FromGalley)}, (dialog, which) -> {
                onAvatarSourceChosen(dialog, which);

            });
            showDialog(builder.create());
        } else if (chatInfo != null) {
            new ActionHandler().openChat(chatInfo);
        }
    }

    /**
     * Index 0 is the only item, Copy. The bio is copied as stored, without trimming.
     */
    private void onCopyBioChosen(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            if (user != null && user.bio != null)
                new ActionHandler().copyToClipboard(user.bio);
        }
    }

    /**
     * Copies the username with an "@" prefix, the same form the long-press handler uses.
     */
    private void onCopyUsernameChosen(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            if (user != null && user.username != null)
                new ActionHandler().copyToClipboard("@" + user.username);
        }
    }

    /**
     * list is the action list that onRowClick builds in step with the dialog items, so which is
     * looked up in it instead of being used directly. With in-app calling the list is [2, 1, 0],
     * and tapping the first item yields 2 and openCall. Without it the list is [1, 0]. Code 0
     * copies, 1 dials, 2 starts an in-app call.
     */
    private void onCallOptionChosen(ArrayList list, DialogInterface dialogInterface, int which) {
        int value = (int) list.get(which);
        if (value == 0) {
            // A formatted number that begins with "98" gets a leading "+", so "98912..." becomes
            // "+98912...". Other numbers are copied as formatted.
            String phone = NumberFormatter.formatPhone(user.phone);
            if (phone.startsWith("98")) {
                phone = "+" + phone;
            }
            new ActionHandler().copyToClipboard(phone);
        }
        if (value == 1) {
            callUser();
        }
        if (value == 2) {
            openCall();
        }
    }

    /**
     * Dispatches a tap by comparing the position with the row indexes from updateRows. Absent rows
     * hold -1 and never match, so each branch fires only for rows present in the current layout.
     * The melvavio row and the link range are tested first, and the UserCell test comes before
     * membersListRow.
     */
    private void onRowClick(View view, int position) {
        if (getParentActivity() == null) {
            return;
        }
        if (position == melvavioRow) {
            if (melvavioProfile != null) {
                if (!ChildLockCheck.canOpenMelvavioWithAlert()) return;
                new ActionHandler().openMelvavioProfile(melvavioProfile);
            }
        } else if (position >= linkItemsStartRow && position < linkItemsCount + linkItemsStartRow) {
            int linkIndex = position - linkItemsStartRow;
            if (profileLinks != null && profileLinks.size() > linkIndex) {
                ProfileLinkItemObject linkItem = profileLinks.get(linkIndex);
                new ActionHandler().openLink(linkItem.link);
            }
        } else if (position == sharedMediaRow) {
            // The flags end as {1, 1, 1, 0, 1}: the first loop sets indexes 0 to 2, the second
            // clears 3 and 4, and index 4 is then set again.
            int[] postType = new int[5];

            for (int i = 0; i < 3; i++) {
                postType[i] = 1;
            }
            for (int i = 3; i < postType.length; i++) {
                postType[i] = 0;
            }

            postType[4] = 1;

            SharedMediaFragment fragment = new SharedMediaFragment(postType, chatInfo);

            presentFragment(fragment);

        } else if (position == commonGroupsRow) {
            // Common groups open only for another user. updateRows never adds this row for the
            // signed-in user's own profile.
            if (isUser && !isSelfUser()) {

                CommonGroupsFragment fragment2 = new CommonGroupsFragment(chatInfo.guid);
                presentFragment(fragment2);
            }

        } else if (position == notificationsRow) {
            // The mute state lives on the cached chat, so without one there is nothing to toggle.
            if (chatHolder == null) {
                return;
            }

            // On a choice, the new state goes to the messenger manager and is copied onto the
            // cached chat so the row text matches at once. Only the notifications row is rebound.
            showNotificationsDialog(this, new MuteChangeListener() {
                @Override
                public void onMuteChanged(boolean isMuteChecked) {
                    getMessengerManager().setMute(chatGuid, isMuteChecked);
                    chatHolder.chat.is_mute = isMuteChecked;
                    chatHolder.refreshDisplay();
                    adapter.notifyItemChanged(notificationsRow);

                }
            });

        } else if (position == addMembersRow) {

            openInviteLink();
        } else if (position == descriptionRow) {
            // Offers one Copy item; onCopyDescriptionChosen copies whichever description exists.
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());

            builder.setItems(new CharSequence[]{StringResources.getString(R.string.Copy)}, (dialog, which) -> {
                onCopyDescriptionChosen(dialog, which);

            });
            showDialog(builder.create());

        } else if (position == shareLinkRow) {
            // The empty branches are guards only. The dialog appears when the channel, or failing
            // that the bot, has a non-empty share_url; otherwise the tap is ignored.
            if (channelInfo != null && channelInfo.share_url != null && !channelInfo.share_url.isEmpty()) {

            } else if (botInfo != null && botInfo.share_url != null && !botInfo.share_url.isEmpty()) {

            } else {
                return;
            }

            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());
            builder.setItems(new CharSequence[]{StringResources.getString(R.string.Copy), StringResources.getString(R.string.Share)}, (dialog, which) -> {

                onCopyOrShareChosen(dialog, which);

            });
            showDialog(builder.create());

        } else if (position == bioRow || position == bioEmptyRow) {
            // Bios of only spaces get no dialog. This matches updateRows, which adds a bio row
            // only for non-blank text.
            if (user != null && user.bio != null && !user.bio.isEmpty() && !user.bio.trim().isEmpty()) {

                AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());
                builder.setItems(new CharSequence[]{StringResources.getString(R.string.Copy)}, (dialog, which) -> {

                    onCopyBioChosen(dialog, which);

                });
                showDialog(builder.create());
            }
        } else if (position == usernameRow) {
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());
            builder.setItems(new CharSequence[]{StringResources.getString(R.string.Copy)}, (dialog, which) -> {
                onCopyUsernameChosen(dialog, which);

            });
            showDialog(builder.create());
        } else if (position == phoneRow) {
            // items and actions grow in step, so dialog index i maps to actions.get(i) in
            // onCallOptionChosen. The in-app call entry comes first and exists only when the user
            // can receive calls.
            final ArrayList items = new ArrayList();
            final ArrayList<Integer> actions = new ArrayList<>();
            if (user != null && user.can_receive_call) {
                items.add(StringResources.formatString(R.string.CallViaAppp, StringResources.getString(R.string.AppNameFarsi)));
                actions.add(2);
            }
            items.add(StringResources.getStringByKey("Call", R.string.Call));
            actions.add(1);
            items.add(StringResources.getStringByKey("Copy", R.string.Copy));
            actions.add(0);
            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());

            // Converts the raw list into the CharSequence array the builder expects.
            CharSequence[] charSequenceItems = (CharSequence[]) items.toArray(new CharSequence[items.size()]);

            builder.setItems(charSequenceItems, (dialog, which) -> {
                onCallOptionChosen(actions, dialog, which);

            });
            showDialog(builder.create());
        } else if (position == leaveRow) {
            onLeaveOrDeletePressed();
        } else if (view instanceof UserCell) {
            try {
                final InChatMember pointedItem = (InChatMember) view.getTag(R.id.viewTag2);
                getMessengerManager().openUserProfile(pointedItem.member_guid, pointedItem.member_type, null, null, null, null, null, pointedItem.getAbsObject(), false);

            } catch (Exception exception) {

            }

        } else if (position == membersListRow) {

            presentFragment(new ChannelUsersFragment(chatInfo, 2, 0, false));

        }
    }

    private boolean onRowLongClick(final View view, int position) {
        if (position == shareLinkRow) {
            if (channelInfo != null && channelInfo.share_url != null) {

                new ActionHandler().copyToClipboard(channelInfo.share_url);
                return true;
            } else if (botInfo != null && botInfo.share_url != null) {

                new ActionHandler().copyToClipboard(botInfo.share_url);
                return true;
            }

        } else if (position == usernameRow) {

            if (user != null && user.username != null) {
                new ActionHandler().copyToClipboard("@" + user.username);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the avatar gallery. A tap is ignored while an earlier request is still live, so taps
     * cannot stack requests. Every callback disposes the observer, so the next tap can start a new
     * one.
     */
    private void onAvatarClick(View v) {
        GetAvatarInput input = new GetAvatarInput();
        input.object_guid = chatInfo.guid;
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            return;
        }
        avatarDisposable = getApi()
                .getAvatars(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetAvatarOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetAvatarOutput> getAvatarOutputMessangerOutput) {
                        if (ApplicationLoader.mainActivity != null) {
                            // The viewer opens only when the server returned at least one avatar
                            // and the main activity exists. An empty list leaves the screen
                            // unchanged.
                            if (getAvatarOutputMessangerOutput.data.avatars.size() > 0) {
                                RGHPhotoViewer.getInstance().setParentActivity(ApplicationLoader.mainActivity);
                                RGHPhotoViewer.getInstance().openAvatars(getAvatarOutputMessangerOutput.data.avatars, photoViewerListener, chatInfo);
                            }
                        }
                        avatarDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        avatarDisposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        avatarDisposable.dispose();
                    }
                });
        // Also registered in compositeDisposable next to the host's other subscriptions.
        compositeDisposable.add(avatarDisposable);

    }

    /**
     * Index 0 is camera and 1 is gallery, the order of the items built in onFloatingButtonClick.
     * The picker's delegate, set in onFragmentCreate, then drives the spinner and the new
     * thumbnail.
     */
    private void onAvatarSourceChosen(DialogInterface d, int i) {
        if (i == 0) {
            avatarPicker.openCamera();
        } else if (i == 1) {
            avatarPicker.openGallery();
        }

    }

    /**
     * Confirm button of showBlockDialog. toggleBlockUser chooses block or unblock from the current
     * state.
     */
    private void onBlockConfirmed(DialogInterface d, int i) {
        toggleBlockUser();

    }

    /**
     * Static, so it keeps no reference to this fragment beyond its arguments. The tag is the row
     * index set in showNotificationsDialog: tag 0 (turn on) gives mute false and tag 1 (turn off)
     * gives mute true. The dialog is dismissed through the host after the listener runs.
     */
    private static void onNotificationOptionClick(final MuteChangeListener muteListener, final ActionBarHost host, View v) {
        int which = (int) v.getTag();
        boolean muteEnabled = which != 0;

        if (muteListener != null) {
            muteListener.onMuteChanged(muteEnabled);
        }
        host.dismissCurrentDialog();
    }

    private void onLeaveConfirmed(DialogInterface d, int i) {
        leaveChat();

    }

    /**
     * Callback of showNotificationsDialog; true means notifications were turned off.
     */
    public interface MuteChangeListener {
        void onMuteChanged(boolean isMuteChecked);
    }

    /**
     * The user object is refreshed from chatInfo first, so a call uses the latest can_video_call
     * flag after a reload.
     */
    private void openCall() {
        user = chatInfo.userInfo;
        if (user != null) {
            VoIPHelper.startCall(currentAccount, user.getAbsObject(), false, user.can_video_call, getParentActivity(), user);

        }
    }

    /**
     * Adds the chosen members to the group. A pending row is shown first. On success, a member
     * count change is announced and the new members are moved to the top of the list.
     */
    void addMembers(String selectedMemberGuids) {
        setMembersLoading();

        compositeDisposable.add(getMessengerManager()
                .addGroupMembers(chatGuid, selectedMemberGuids)
                .subscribeWith(new DisposableObserver<MessangerOutput<AddGroupmembersOutput>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(MessangerOutput<AddGroupmembersOutput> addGroupmembersOutputMessangerOutput) {

                        // This screen also observes chatInfoDidLoad, so this post makes it reload
                        // its own info. applyChatInfo then refreshes titles, since memberCount is
                        // the only change type.
                        Set<NotificationCenter.ObjectInfoChangeEnum> infoChangeEnumSet = new HashSet<>();
                        infoChangeEnumSet.add(NotificationCenter.ObjectInfoChangeEnum.memberCount);
                        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatGuid, infoChangeEnumSet);

                        // Each added member goes to index 0, after any existing entry for it is
                        // removed. From [a, b, c], adding [b, d] removes and reinserts b to give
                        // [b, a, c], then d gives [d, b, a, c]. The last member added ends up
                        // first.
                        for (InChatMember member : addGroupmembersOutputMessangerOutput.data.added_in_chat_members) {
                            if (memberMap.get(member.member_guid) != null) {
                                memberGuids.remove(member.member_guid);
                            }

                            memberGuids.add(0, member.member_guid);
                            memberMap.put(member.member_guid, member);
                        }
                        // Both outcomes clear the pending flag and renumber the rows, so the
                        // pending row disappears even when the request fails.
                        clearMemberLoading();

                        updateRows();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        clearMemberLoading();

                        updateRows();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                })

        );
    }

    /**
     * Runs only for a user whose object is loaded. On success the app navigates back to its main
     * page; errors are ignored.
     */
    void deleteContact() {
        if (isUser && user != null) {
            compositeDisposable.add(getContactsManager().deleteContact(new DeleteContactInput(user.user_guid))
                    .subscribeWith(new DisposableObserver<MessangerOutput<DeleteContactOutput>>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(MessangerOutput<DeleteContactOutput> deleteContactOutputMessangerOutput) {
                            new ActionHandler().closeToMainPage();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }));
        }
    }

    /**
     * After a configuration change, header offset and positions are recomputed once before the
     * next frame is drawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        addPreDrawListener();
    }

    /**
     * Loads chat info through getChatInfo and applies it. It returns early when nothing is bound.
     * Any earlier request in membersDisposable is disposed first, so an older result cannot
     * overwrite a newer one.
     */
    void loadChatInfo() {
        if (chatInfo == null) {
            return;
        }

        if (membersDisposable != null) {
            membersDisposable.dispose();
        }

        // A one-element array lets the anonymous classes share a mutable flag. doOnNext sets it
        // for each item before that same item reaches onNext.
        final Boolean[] isUpdated = {false};
        membersDisposable = getMessengerManager().getChatInfo(chatInfo.guid, chatInfo.type, null, null, null, null, null, null)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<MessengerManager2.ChatInfo>() {
                    @Override
                    public void accept(MessengerManager2.ChatInfo chatInfo2) throws Exception {
                        // Runs on the io scheduler and replaces the field before the main-thread
                        // observer applies the same object.
                        chatInfo = chatInfo2;
                        isUpdated[0] = true;

                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(MessengerManager2.ChatInfo chatInfo2) {

                        if (isUpdated[0]) {
                            // applyChatInfo rebinds every field, rebuilds menu, titles and rows as
                            // pendingChangeTypes allows, and then clears pendingChangeTypes.
                            applyChatInfo(chatInfo2);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
        compositeDisposable.add(membersDisposable);
    }

    /**
     * Decides whether to fetch full chat info or to reuse what is cached. A fetch happens only
     * when the cached info is at least 60,000 ms old. Either way, the melvavio and profile-link
     * lookups follow.
     */
    void refreshChatInfoIfStale() {
        long now = System.currentTimeMillis();
        // the full info is fetched again only when the cached one is at least a minute old
        if (chatInfo != null && now - chatInfo.timestamp >= 60 * 1000L) {

            // loadChatInfo uses the same disposable, so whichever starts later cancels the other's
            // pending request.
            if (membersDisposable != null) {
                membersDisposable.dispose();
            }

            final Boolean[] isUpdated = {false};
            membersDisposable =
                    getMessengerManager().fetchChatInfo(chatInfo.guid, chatInfo.type)
                            .observeOn(IoScheduler.io())
                            .doOnNext(new Consumer<MessengerManager2.ChatInfo>() {
                                @Override
                                public void accept(MessengerManager2.ChatInfo info) throws Exception {
                                    chatInfo = info;

                                    isUpdated[0] = true;

                                }
                            })
                            .observeOn(MainScheduler.mainThread())
                            .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onNext(MessengerManager2.ChatInfo info) {

                                    if (isUpdated[0]) {
                                        applyChatInfo(info);
                                        // The observer is removed around its own post, so this
                                        // screen does not react to the event by calling
                                        // loadChatInfo again while other screens still receive it.
                                        // The post carries only the guid, with no change set.
                                        getNotificationCenter().removeObserver(ProfileActivity.this, NotificationCenter.chatInfoDidLoad);
                                        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, info.guid);
                                        getNotificationCenter().addObserver(ProfileActivity.this, NotificationCenter.chatInfoDidLoad);
                                    }
                                    // The melvavio lookup is tried only for users and channels,
                                    // because loadMelvavioProfile only reads a username for those
                                    // two types.
                                    if (info.type == ChatObject.ChatType.User || info.type == ChatObject.ChatType.Channel) {
                                        loadMelvavioProfile();
                                    }
                                    loadProfileLinks();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
            compositeDisposable.add(membersDisposable);
        } else {
            if (chatInfo != null) {
                ChatObject.ChatType type = chatInfo.type;
                // When cached info is used, the melvavio lookup is skipped once a page has already
                // been found.
                if ((type == ChatObject.ChatType.User || type == ChatObject.ChatType.Channel) && !hasMelvavioPage) {
                    loadMelvavioProfile();
                }
            }
            // Cached info still leads to a link request; loadProfileLinks lets only its first call
            // through.
            loadProfileLinks();
        }
    }

    /**
     * Hides the list's selector whenever a dialog closes.
     */
    @Override
    protected void onDialogDismissed(Dialog dialog) {
        if (listView != null) {
            listView.hideSelector();
        }
    }

    /**
     * Leaves a group, or joins or leaves a channel, with at most one such request in flight. A
     * call made while leaveDisposable is live is logged and dropped.
     */
    void leaveChat() {
        if (leaveDisposable != null && !leaveDisposable.isDisposed()) {

            ErrorLogger.log("ProfileActivity", "leaveChatPressed return");
            return;
        }
        if (isChannel) {

            // True when the cached channel status is NotExist, the state in which the menu and the
            // leave row offer joining. The flag is passed to joinOrLeaveChannel and also chooses
            // what happens after success.
            boolean joinedBefore;
            joinedBefore = chatHolder != null
                    && chatHolder.chat != null
                    && chatHolder.chat.status == ChatObject.ChatStatusEnum.NotExist;

            leaveDisposable = getMessengerManager()
                    .joinOrLeaveChannel(
                            chatInfo.guid,
                            joinedBefore,
                            new DisposableObserver<MessangerOutput<JoinChannelActionOutput>>() {
                                @Override
                                public void onNext(MessangerOutput<JoinChannelActionOutput> data) {

                                    // When the flag is set, the screen stays open and a
                                    // chatInfoDidLoad with change type chat forces a full refresh
                                    // of menu, titles and rows. Otherwise the app returns to its
                                    // main page.
                                    if (joinedBefore) {
                                        Set<NotificationCenter.ObjectInfoChangeEnum> info = new HashSet<>();
                                        info.add(NotificationCenter.ObjectInfoChangeEnum.chat);
                                        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatGuid, info);
                                    } else {
                                        new ActionHandler().closeToMainPage();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Both terminal callbacks dispose the request so the next tap
                                    // can start a new one.
                                    leaveDisposable.dispose();
                                }

                                @Override
                                public void onComplete() {
                                    leaveDisposable.dispose();
                                }
                            }
                    );
            compositeDisposable.add(leaveDisposable);
        } else if (isGroup) {
            // Groups can only be left here; success returns to the main page.
            leaveDisposable = getMessengerManager()
                    .leaveGroup(chatInfo.guid, new DisposableObserver<MessangerOutput<LeaveGroupOutput>>() {
                                @Override
                                public void onNext(MessangerOutput<LeaveGroupOutput> data) {
                                    new ActionHandler().closeToMainPage();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    leaveDisposable.dispose();
                                }

                                @Override
                                public void onComplete() {
                                    leaveDisposable.dispose();
                                }
                            }
                    );
            compositeDisposable.add(leaveDisposable);
        }
    }

    /**
     * Prepares the screen before its view exists: section states, the avatar uploader, member
     * containers, a first info refresh, six observers and a first row layout. It returns false,
     * refusing creation, when the bound chat has none of the five handled types.
     */
    @Override
    public boolean onFragmentCreate() {

        super.onFragmentCreate();

        initSectionStates();

        // The uploader is bound to this chat's guid, so camera and gallery results are applied to
        // this chat's avatar.
        avatarPicker = new AvatarUpdater(currentAccount, chatInfo.guid);

        avatarPicker.delegate = new AvatarUpdater.AvatarUpdaterDelegate() {
            @Override
            public void onUploadStarted() {
                // Upload events only toggle the spinner over the avatar and show the uploaded
                // thumbnail. The set and error callbacks change nothing here.
                setAvatarProgressVisible(true, true);
            }

            @Override
            public void onFileUploaded(FileInlineObject fileInlineObject) {
                avatarView.setImage(fileInlineObject, "50_50", null);
                setAvatarProgressVisible(false, true);
            }

            @Override
            public void onAvatarSet(AvatarObject avatarObject) {

            }

            @Override
            public void onUploadCanceled() {
                setAvatarProgressVisible(false, true);
            }

            @Override
            public void onUploadError(String s) {

            }
        };
        avatarPicker.parentFragment = this;

        // Every type refreshes its info when a guid is known. Groups and channels also get fresh
        // member containers, which updateRows and the member binder read. Groups also enable
        // paging and call updateTitlesForMembers, which loads the first member page when
        // ViewMembers access is present.
        if (isUser) {
            if (chatGuid != null) {
                refreshChatInfoIfStale();
            }
        } else if (isChannel) {
            memberGuids = new ArrayList<>();
            memberMap = new HashMap<>();
            if (chatGuid != null) {
                refreshChatInfoIfStale();
            }
        } else if (isService) {
            if (chatGuid != null) {
                refreshChatInfoIfStale();
            }
        } else if (isGroup) {
            memberGuids = new ArrayList<>();
            memberMap = new HashMap<>();
            if (chatGuid != null) {
                refreshChatInfoIfStale();
                hasMoreMembers = true;
                updateTitlesForMembers();
            }
        } else if (isBot) {
            if (chatGuid != null) {
                refreshChatInfoIfStale();
            }
        } else {
            return false;
        }
        // onFragmentDestroy removes these six registrations one for one, so a new event added here
        // needs a matching removal there.
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidDelete);
        getNotificationCenter().addObserver(this, NotificationCenter.chatMemberDidRemove);
        getNotificationCenter().addObserver(this, NotificationCenter.chatMemberDidChange);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDidLeave);
        getNotificationCenter().addObserver(this, NotificationCenter.chatNeedReload);

        // Rows are counted now so the adapter created later in createView starts with a valid
        // rowCount.
        updateRows();

        return true;
    }

    /**
     * Flips this user's block state; with no cached chat the action defaults to Block. The
     * server's chat_update goes to processChatUpdate on the computation scheduler before the main
     * thread reloads the info. A toast for the action that was sent follows.
     */
    void toggleBlockUser() {

        SetBlockUserInput2.BlockActionEnum blockAction;
        if (chatHolder != null && chatHolder.chat.is_blocked) {
            blockAction = SetBlockUserInput2.BlockActionEnum.Unblock;

        } else {
            blockAction = SetBlockUserInput2.BlockActionEnum.Block;
        }
        SetBlockUserInput2.BlockActionEnum finalBlockAction = blockAction;

        compositeDisposable.add(getApi().setBlockUser(new SetBlockUserInput2(chatInfo.guid, blockAction))
                .observeOn(IoScheduler.computation())
                .doOnNext(new Consumer<MessangerOutput<SetBlockUserOutput2>>() {
                    @Override
                    public void accept(MessangerOutput<SetBlockUserOutput2> setBlockUserOutput2MessangerOutput) throws Exception {
                        if (setBlockUserOutput2MessangerOutput != null && setBlockUserOutput2MessangerOutput.data != null && setBlockUserOutput2MessangerOutput.data.chat_update != null) {
                            getMessengerManager().processChatUpdate(setBlockUserOutput2MessangerOutput.data.chat_update);
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<SetBlockUserOutput2>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(MessangerOutput<SetBlockUserOutput2> setBlockUserOutput2MessangerOutput) {
                        // reloadChatInfo reapplies the info through applyChatInfo, so the menu's
                        // block entry can follow the new state.
                        reloadChatInfo();
                        if (finalBlockAction == SetBlockUserInput2.BlockActionEnum.Block)
                            ToastHelper.show("کاربر مسدود شد");
                        else if (finalBlockAction == SetBlockUserInput2.BlockActionEnum.Unblock)
                            ToastHelper.show("کاربر از لیست مسدود شده ها حذف شد");

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);

                    }
                }));
    }

    /**
     * Removes exactly the six observers added in onFragmentCreate.
     */
    @Override
    public void onFragmentDestroy() {

        super.onFragmentDestroy();

        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidDelete);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatMemberDidRemove);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatMemberDidChange);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDidLeave);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatNeedReload);

    }

    /**
     * True for the signed-in user's own profile, and for a group or channel whose cached access
     * holds ChangeInfo. The result picks the floating button's icon and what a tap on it does.
     */
    boolean canChangeAvatar() {
        if (isSelfUser()) {
            return true;
        }
        if (isGroup || isChannel) {
            if (chatHolder != null && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the profile link items once. isLinksLoading is set here and cleared nowhere in this
     * class, so later calls return at once. On success the list replaces profileLinks and the rows
     * are renumbered.
     */
    void loadProfileLinks() {
        if (isLinksLoading) {
            return;
        }
        isLinksLoading = true;

        GetProfileLinkItemsInput input = new GetProfileLinkItemsInput();
        input.object_guid = chatInfo.guid;
        compositeDisposable.add(getApi()
                .getProfileLinkItems(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetProfileLinkItemsOutput>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(MessangerOutput<GetProfileLinkItemsOutput> linkItemsMessangerOutput) {
                        // The new list sets linkItemsCount on the next updateRows, so renumbering
                        // has to come before the notify.
                        profileLinks = linkItemsMessangerOutput.data.link_items;
                        updateRows();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * Looks up a page for this chat's username, for users and channels only.
     */
    void loadMelvavioProfile() {

        // isUsernameChecking is never cleared in this class either, so the melvavio lookup runs at
        // most once per instance.
        if (isUsernameChecking) {
            return;
        }
        // Other types, or a missing info object, leave the username null or empty, and no request
        // is made.
        String username = null;
        if (chatInfo.type == ChatObject.ChatType.User && chatInfo.userInfo != null) {
            username = chatInfo.userInfo.username;
        } else if (chatInfo.type == ChatObject.ChatType.Channel && chatInfo.channelInfo != null) {
            username = chatInfo.channelInfo.username;
        } else {
            username = "";
        }

        if (username != null && !username.isEmpty()) {
            // Every "@" is removed, so "@name" becomes "name".
            username = username.replace("@", "");

            isUsernameChecking = true;
            Melvavio.IsExistUsernameInput input = new Melvavio.IsExistUsernameInput(username);

            compositeDisposable.add(getApi()
                    .isExistUsername(input)
                    .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.IsExistUsernameOutput>>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(MessangerOutput<Melvavio.IsExistUsernameOutput> usernameOutputMessangerOutput) {
                            // Only a reply with exist set and a profile present adds the row. A
                            // miss leaves hasMelvavioPage false.
                            if (usernameOutputMessangerOutput.data.exist && usernameOutputMessangerOutput.data.profile != null) {
                                melvavioProfile = usernameOutputMessangerOutput.data.profile;
                                hasMelvavioPage = true;
                                updateRows();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }));
        }
    }

    /**
     * A pause that is not a stop freezes header tracking, but only when isEnded is set and the
     * header is showing. While isScrolledFlag is set, updateHeaderScroll and updateHeaderLayout
     * stop moving the header.
     */
    @Override
    protected void onPauseOrStop(boolean pause, boolean stop) {
        if (!stop && isEnded && showHeader) {
            isScrolledFlag = true;
        }
    }

    /**
     * The action bar is not added to the container automatically and does not reserve status bar
     * space. createView adds it to its own frame, above the header background.
     */
    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setItemsColor(ThemeUtils.getColor("actionBarDefaultIcon"), false);
        actionBar.setItemsColor(ThemeUtils.getColor("actionBarActionModeDefaultIcon"), true);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        actionBar.setOccupyStatusBar(false);
        return actionBar;
    }

    /**
     * Fetches the next page of members and appends it. It stops when paging is over, for chats
     * other than groups and channels, without a guid, or while a page is already in flight.
     */
    void loadMembersPage() {
        if (!hasMoreMembers) {
            return;
        }
        if (!isGroup && !isChannel) {
            return;
        }

        String guid = chatGuid;
        if (guid == null) {
            return;
        }
        if (isLoadingMembers) {
            return;
        }

        isLoadingMembers = true;
        final Boolean[] isDataChanged = {false};
        // memberSearchCursor advances from each page's nextStartId, while memberSearchCursor2 is
        // passed as it stands.
        compositeDisposable.add(getContactsManager().getMembers(isGroup, guid, memberSearchCursor, memberSearchCursor2)
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                    @Override
                    public void accept(ContactsManager.MembersPage page) throws Exception {
                        if (page != null) {
                            memberSearchCursor = page.nextStartId;
                            // A false hasContinue ends paging, and the next updateRows leaves
                            // loadMoreRow at -1.
                            hasMoreMembers = page.hasContinue;
                            if (page.inChatMembers != null && page.inChatMembers.size() > 0) {
                                for (InChatMember member : page.inChatMembers) {
                                    // Members are appended in page order after those already
                                    // listed.
                                    memberGuids.add(member.member_guid);
                                    memberMap.put(member.member_guid, member);
                                }
                                isDataChanged[0] = true;
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())

                .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                    @Override
                    public void onNext(ContactsManager.MembersPage page) {
                        if (isDataChanged[0]) {
                            updateRows();
                            if (adapter != null) {
                                // Rows are renumbered first so that membersStartRow and rowsEnd
                                // cover the appended members.
                                adapter.notifyItemRangeChanged(membersStartRow, memberGuids.size());

                            }
                        }
                        // The in-flight flag is cleared in every terminal callback, so paging can
                        // resume after success or failure alike.
                        isLoadingMembers = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMembers = false;
                    }

                    @Override
                    public void onComplete() {
                        isLoadingMembers = false;
                    }
                }));

    }

    /**
     * Builds the view tree in one frame: list, header background, action bar, avatar, title pairs
     * and floating button. They are added in that order, so later views draw above earlier ones.
     */
    @Override
    public View createView(Context context) {
        ThemeUtils.createCommonResources(context);
        ThemeUtils.createChatResources(context, false);

        hasOwnBackground = true;
        // Starts fully expanded. dp(88) equals the list's top padding, so the first measurement
        // from the unscrolled list agrees with it.
        headerOffset = AndroidUtilities.dp(88);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Menu ids: -1 back, 2 block toggle, 18 bot start or stop, 14 home-screen
                // shortcut, 3 share contact, 1 and 4 StoryActionEvent, 5 delete contact, 17
                // report, 7 leave or join, 8 and 12 management, statsMenuId statistics, 10 share
                // username, 15 call, 16 member search. They match the ids added in
                // updateActionBarMenu.
                if (id == -1) {
                    finishFragment();
                } else if (id == 2) {
                    showBlockDialog();
                } else if (id == 18) {
                    // A stopped bot, or one whose chat does not exist yet, is started; any other
                    // status stops it. After a successful stop, reloadBotChat refreshes the info
                    // so the menu entry changes.
                    if (chatInfo.cachedChat.chat.status == ChatObject.ChatStatusEnum.Stopped
                            || chatInfo.cachedChat.chat.status == ChatObject.ChatStatusEnum.NotExist) {
                        getBotController().startBot(chatGuid, null, null);
                    } else {
                        getMessengerManager().stopBot(chatGuid, new ApiSubscriber<MessangerOutput<StopBotOutput>>() {
                            @Override
                            public void onNext(MessangerOutput<StopBotOutput> stopBotOutputMessangerOutput) {
                                reloadBotChat();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                } else if (id == 14) {
                    // The shortcut needs the chat title, so it is skipped without a cached chat.
                    if (chatInfo == null || chatHolder == null || chatHolder.chat == null) {
                        return;
                    }
                    Link link = new Link();
                    link.type = Link.LinkTypeEnum.addshortcut;
                    link.addshortcut_data = new AddShortcutDataInLink();
                    link.addshortcut_data.ask_create = false;
                    link.addshortcut_data.shortcut_id = chatGuid;
                    link.addshortcut_data.label = chatHolder.chat.getTitle();
                    FileInlineObject icon = chatInfo.getAvatar();
                    // A downloaded avatar file becomes the icon. Otherwise a placeholder is chosen
                    // by type, and a service without an avatar gets no shortcut at all.
                    if (icon == null || !icon.getDownloadedFile().exists()) {
                        if (isUser) {
                            link.addshortcut_data.icon_place_holder = R.drawable.book_user;
                        } else if (isGroup) {
                            link.addshortcut_data.icon_place_holder = R.drawable.book_group;
                        } else if (isChannel) {
                            link.addshortcut_data.icon_place_holder = R.drawable.book_channel;
                        } else if (isBot) {
                            link.addshortcut_data.icon_place_holder = R.drawable.book_bot;
                        } else {
                            return;
                        }
                    } else {
                        link.addshortcut_data.icon_url = icon.getDownloadedFile().getPath();
                    }
                    // The shortcut's nested link opens this chat by guid and type.
                    Link linkChild = new Link();
                    linkChild.type = Link.LinkTypeEnum.openchat;
                    linkChild.open_chat_data = new OpenChatDataObject(chatGuid, chatInfo.type);
                    link.addshortcut_data.link = linkChild;

                    new ActionHandler().handleLink(null, link);
                } else if (id == 3) {
                    // Sharing a contact needs a phone number; the picked target arrives in
                    // didSelectChat.
                    if (isUser && user != null && user.phone != null) {
                        ChatSelectActivity frag = new ChatSelectActivity(null, true, true);
                        frag.setDelegate(ProfileActivity.this);
                        ChatSelectActivity fragment = frag;
                        presentFragment(fragment);
                    }
                } else if (id == 4 || id == 1) {
                    // Ids 1 and 4, the two contact sub-items from updateActionBarMenu, both open
                    // StoryActionEvent with the user, and never for the signed-in user.
                    if (user == null || isSelfUser()) {
                        return;
                    }
                    presentFragment(new StoryActionEvent(user, false));
                } else if (id == 5) {
                    if (user == null || getParentActivity() == null) {
                        return;
                    }
                    // Deleting asks for confirmation first; OK runs deleteContact.
                    AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());
                    builder.setMessage("آیا می خواهید این کاربر را از مخاطبین حذف کنید؟");
                    builder.setTitle(StringResources.getStringByKey("AppName", R.string.AppName));
                    builder.setPositiveButton(StringResources.getStringByKey("OK", R.string.OK), (dialogInterface, i) -> {

                        deleteContact();
                    });
                    builder.setNegativeButton(StringResources.getStringByKey("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                } else if (id == 17) {
                    if (chatInfo == null) {
                        return;
                    }
                    ReportHelper.showReportDialog(getAccount(), chatInfo, reportContext, null, null);

                } else if (id == 7) {
                    onLeaveOrDeletePressed();
                } else if (id == 12 || id == 8) {
                    // Ids 12 (the settings icon) and 8 (the overflow entry) open the same
                    // management screen.
                    if ((isChannel || isGroup) && chatHolder != null) {
                        ChatMemberManageFragment fragment = new ChatMemberManageFragment(chatInfo);
                        presentFragment(fragment);
                    }
                } else if (id == statsMenuId) {
                    if (isChannel && chatHolder != null) {
                        ChannelStatsFragment fragment = new ChannelStatsFragment(chatInfo);
                        presentFragment(fragment);
                    }
                } else if (id == 10) {
                    // Both checks run, so whichever of channel or bot has a username is shared as
                    // "@name".
                    if (isChannel && channelInfo != null && channelInfo.username != null) {
                        new ActionHandler().shareText(ApplicationLoader.mainActivity, "@" + channelInfo.username);
                    }
                    if (isBot && botInfo != null && botInfo.username != null) {
                        new ActionHandler().shareText(ApplicationLoader.mainActivity, "@" + botInfo.username);
                    }
                } else if (id == 15) {
                    // A user is called directly. For other chats the group call alert is shown
                    // with the cached chat.
                    if (isUser) {
                        openCall();
                    } else {
                        VoIPHelper.showGroupCallAlert(currentAccount, ProfileActivity.this, chatHolder, null, false);
                    }
                } else if (id == 16) {
                    // Member search receives the members already loaded, the current cursor and
                    // the paging flag.
                    presentFragment(new ChannelUsersFragment(chatInfo, 2, 0, true, memberMap.values(), memberSearchCursor, hasMoreMembers));
                }
            }
        });
        // The menu is built once here; applyChatInfo rebuilds it as the info changes.
        updateActionBarMenu();

        adapter = new ProfileAdapter(context);

        avatarDrawable = new ProfileInfoHolder();
        avatarDrawable.setProfile(true);

        // Every layout pass re-reads the first row's position so the header follows the new
        // geometry.
        fragmentView = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                updateHeaderScroll();
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

        };
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        listView = new RecyclerView2(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };

        listView.setTag(6);
        listView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new HorizontalLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(1);

        listView.setLayoutManager(layoutManager);
        frameLayout.addView(listView, LayoutHelper.createFrameGravity(-1, -1, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            onRowClick(view, position);

        });
        listView.setOnItemLongClickListener((view, position) -> onRowLongClick(view, position));

        // With a non-zero topPadding, a 51dp bar with a top shadow is pinned to the bottom and the
        // list reserves dp(48) below its content. Otherwise only the top padding is applied.
        if (topPadding != 0) {
            FrameLayout placeholder = new FrameLayout(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int top = ThemeUtils.shadowDrawable.getIntrinsicHeight();
                    ThemeUtils.shadowDrawable.setBounds(0, 0, getMeasuredWidth(), top);
                    ThemeUtils.shadowDrawable.draw(canvas);
                    canvas.drawRect(0, top, getMeasuredWidth(), getMeasuredHeight(), ThemeUtils.backgroundPaint);
                }
            };
            placeholder.setWillNotDraw(false);
            frameLayout.addView(placeholder, LayoutHelper.createFrameGravity(-1, 51, Gravity.BOTTOM | Gravity.LEFT));
            placeholder.setOnClickListener(view -> {
                onEmptyClick(view);

            });

            TextView desc = new TextView(context);
            desc.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText"));
            desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            desc.setGravity(Gravity.CENTER);
            placeholder.addView(desc, LayoutHelper.createFrameMargins(-2, -2, Gravity.CENTER, 0, 1, 0, 0));
            // The dp(88) top padding leaves room for the expanded header. Because clipToPadding is
            // off, rows stay visible as they scroll through that padding.
            listView.setPadding(0, AndroidUtilities.dp(88), 0, AndroidUtilities.dp(48));
            listView.setBottomGlowOffset(AndroidUtilities.dp(48));
        } else {
            listView.setPadding(0, AndroidUtilities.dp(88), 0, 0);
        }
        // A plain view whose onDraw covers the action bar plus headerOffset, so it grows and
        // shrinks with the list.
        actionBarBackground = new ProfileHeaderView(context);
        actionBarBackground.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
        frameLayout.addView(actionBarBackground);

        frameLayout.addView(actionBar);

        // Pivot (0, 0) makes updateHeaderLayout's scaling grow from the container's top-left
        // corner, while its translations do the placing.
        avatarContainer = new FrameLayout(context);
        avatarContainer.setPivotX(0);
        avatarContainer.setPivotY(0);
        frameLayout.addView(avatarContainer, LayoutHelper.createFrameMargins(42, 42, Gravity.TOP | Gravity.RIGHT, 0, 0, 72, 0));
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(21));
        avatarContainer.addView(avatarView, LayoutHelper.createFrame(42, 42));

        avatarContainer.setOnClickListener(v -> {
            onAvatarClick(v);
        });
        // Over a loaded image, the spinner draws a translucent dark disc of radius dp(21), half
        // the 42dp avatar. Its alpha of 0x55 is scaled by the image's current alpha, so an image
        // alpha of 0.5 gives 42.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x55000000);
        avatarProgressView = new RadialProgressView(context) {

            @Override
            protected void onDraw(Canvas canvas) {
                if (avatarView != null && avatarView.getImageReceiver().hasBitmapImage()) {
                    paint.setAlpha((int) (0x55 * avatarView.getImageReceiver().getCurrentAlpha()));

                    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, AndroidUtilities.dp(21), paint);
                }
                super.onDraw(canvas);
            }
        };
        avatarProgressView.setSize(AndroidUtilities.dp(26));
        avatarProgressView.setProgressColor(0xffffffff);
        avatarContainer.addView(avatarProgressView, LayoutHelper.createFrame(42, 42));
        // The spinner starts hidden, without animation.
        setAvatarProgressVisible(false, false);

        // Index 0 is built only when isEnded is set; it starts transparent and has an extra 48dp
        // left margin. Index 1 is always built and fully opaque.
        for (int a = 0; a < 2; a++) {
            if (!isEnded && a == 0) {
                continue;
            }
            titleViews[a] = new TextView(context);

            if (a == 1) {
                titleViews[a].setTextColor(ThemeUtils.getColor("profile_title"));
            } else {
                titleViews[a].setTextColor(ThemeUtils.getColor("actionBarDefaultTitle"));
            }
            titleViews[a].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleViews[a].setGravity(Gravity.RIGHT);
            titleViews[a].setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleViews[a].setPivotX(0);
            titleViews[a].setPivotY(0);
            titleViews[a].setAlpha(a == 0 ? 0.0f : 1.0f);
            titleViews[a].setSingleLine(true);
            titleViews[a].setEllipsize(TextUtils.TruncateAt.END);
            titleViews[a].setPadding(AndroidUtilities.dp(8), 0, 0, 0);
            titleViews[a].setTextColor(ThemeUtils.getColor("profile_title"));
            frameLayout.addView(titleViews[a], LayoutHelper.createFrameMargins(-2, -2, Gravity.TOP | Gravity.RIGHT, a == 0 ? 48 : 0, 0, 122, 0));

            subtitleViews[a] = new SimpleTextView(context);
            subtitleViews[a].setTextColor(ThemeUtils.getColor("actionBarDefaultSubtitle"));
            subtitleViews[a].setTextSize(14);
            subtitleViews[a].setGravity(Gravity.RIGHT);
            subtitleViews[a].setAlpha(a == 0 ? 0.0f : 1.0f);
            subtitleViews[a].setPivotX(0);
            subtitleViews[a].setPivotY(0);

            // updateTitles runs once per pair created; by then subtitleViews[a] exists, which its
            // loop requires.
            updateTitles();
            frameLayout.addView(subtitleViews[a], LayoutHelper.createFrameMargins(-2, -2, Gravity.TOP | Gravity.RIGHT, a == 0 ? 48 : 0, 0, 122, 0));
        }

        floatingButton = new ImageView(context);

        Drawable drawable1 = ThemeUtils.createCircleSelectorDrawable(AndroidUtilities.dp(56), ThemeUtils.getColor("profile_actionBackground"), ThemeUtils.getColor("profile_actionPressedBackground"));
        // Before API 21 there is no elevation, so a shadow image is combined behind the circle and
        // the view is 60dp instead of 56dp to make room for it.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable shadowDrawable = context.getResources().getDrawable(R.drawable.floating_shadow_profile).mutate();
            shadowDrawable.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY));
            MelvavioRefreshEvent combinedDrawable = new MelvavioRefreshEvent(shadowDrawable, drawable1, 0, 0);
            combinedDrawable.setIconSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
            drawable1 = combinedDrawable;
        }
        floatingButton.setBackgroundDrawable(drawable1);
        floatingButton.setScaleType(ImageView.ScaleType.CENTER);
        floatingButton.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("profile_actionIcon"), PorterDuff.Mode.MULTIPLY));
        frameLayout.addView(floatingButton, LayoutHelper.createFrameMargins(Build.VERSION.SDK_INT >= 21 ? 56 : 60, Build.VERSION.SDK_INT >= 21 ? 56 : 60, Gravity.TOP | Gravity.LEFT, 16, 0, 0, 0));

        // From API 21 a press raises translationZ from dp(2) to dp(4) over 200 ms and lowers it on
        // release. The oval outline keeps the shadow round.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator animator = new StateListAnimator();
            animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(floatingButton, "translationZ", AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
            animator.addState(new int[]{}, ObjectAnimator.ofFloat(floatingButton, "translationZ", AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
            floatingButton.setStateListAnimator(animator);
            floatingButton.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
                }
            });
        }

        // The icon follows canChangeAvatar. applyChatInfo repeats this choice after each reload
        // because access can change.
        if (canChangeAvatar()) {
            floatingButton.setImageResource(R.drawable.floating_camera);
            floatingButton.setPadding(0, 0, 0, 0);
        } else {
            floatingButton.setImageResource(R.drawable.floating_message);
            floatingButton.setPadding(0, AndroidUtilities.dp(3), 0, 0);
        }
        floatingButton.setOnClickListener(view -> {
            onFloatingButtonClick(view);
        });

        // Places the header views once before any scroll happens.
        updateHeaderLayout();
        listView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
                updateHeaderScroll();
                // Paging is tested on every scroll: once the last visible position passes
                // loadMoreRow - 8, onScrolledToEnd is called. With loadMoreRow 12 this happens
                // when position 5 becomes visible.
                if (rowViewCache != null) {
                    if (loadMoreRow != -1) {
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        if (lastVisible > loadMoreRow - 8) {
                            onScrolledToEnd(false);
                        }
                    }
                }
            }
        });

        return fragmentView;
    }

    void onScrolledToEnd(boolean isScrollingDown) {

    }

    /**
     * Derives headerOffset from the first visible row. Only adapter position 0 with a non-negative
     * top counts; once that row scrolls off, the offset is 0. Nothing happens while isScrolledFlag
     * is set or the list has no children.
     */
    void updateHeaderScroll() {
        if (listView.getChildCount() > 0 && !isScrolledFlag) {
            View view = listView.getChildAt(0);
            RecyclerView2.Holder holder = (RecyclerView2.Holder) listView.getChildViewHolder(view);
            int newOffset = view.getTop();
            int top;
            if (newOffset >= 0 && holder != null && holder.getAdapterPosition() == 0) {
                top = newOffset;
            } else {
                top = 0;
            }
            // A change repaints the header background and moves the header views; an unchanged
            // offset does neither.
            if (headerOffset != top) {
                headerOffset = top;
                actionBarBackground.invalidate();
                if (isEnded) {
                    showHeader = headerOffset != 0;
                }
                updateHeaderLayout();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload requested while paused, by chatInfoDidLoad or chatNeedReload, runs now.
        if (needsReload) {
            loadChatInfo();
            needsReload = false;
        }
        addPreDrawListener();

    }

    /**
     * Rebuilds the action bar menu from scratch, so it can be called again after any info change.
     * Sub-items share one overflow item with id 10. The repeated item == null checks create it the
     * first time a sub-item needs it.
     */
    void updateActionBarMenu() {
        ActionBarMenu menu = actionBar.createMenu();
        menu.clearItems();

        ActionBarMenuItem item = null;

        if (isUser && user != null) {
            if (!isSelfUser()) {
                if (user != null) {
                    {
                        // For another user the call button is always added, and shown only when
                        // the user can receive calls and the device supports the call service.
                        callMenuItem = menu.addItem(15, R.drawable.ic_call_white_24dp);
                        if (user.can_receive_call && Utilities.cpuSupportCallService()) {
                            callMenuItem.setVisibility(View.VISIBLE);
                        } else {
                            callMenuItem.setVisibility(View.GONE);
                        }

                        // Contact entries need a phone number: a known contact gets ids 4 and 5,
                        // anyone else gets id 1, and id 3 shares the contact in either case.
                        if (user.phone != null && !user.phone.isEmpty()) {
                            {
                                item = menu.addItem(10, R.drawable.ic_ab_other);
                                item.addSubItem(3, "به اشتراک گذاشتن");

                                if (user.isContact()) {
                                    item.addSubItem(4, "ویرایش مخاطب");
                                    item.addSubItem(5, "حذف مخاطب");
                                } else {
                                    item.addSubItem(1, "افزودن مخاطب");

                                }
                            }
                        }
                    }

                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }

                    // Report (17) is added for every other user, with or without a phone number.
                    item.addSubItem(17, "گزارش");

                }

                if (chatHolder != null && chatHolder.chat != null) {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                    // The block entry's text follows the cached chat's is_blocked flag.
                    item.addSubItem(2, !chatHolder.chat.is_blocked ? "مسدود کردن" : "حذف از لیست مسدود شده ها");

                }
            }
        } else if (isChannel || isGroup) {

            // For groups and channels, the settings icon (12) and the management entry (8) need
            // settings access, voice chat (15) needs ChangeInfo, and statistics need stats access
            // on a channel.
            if (hasSettingsAccess())
                menu.addItem(12, R.drawable.menu_settings);

            if (hasChangeInfoAccess()) {
                item = menu.addItem(10, R.drawable.ic_ab_other);
                item.addSubItem(15, StringResources.getString(R.string.StartVoipChat));
            }
            if (hasSettingsAccess()) {
                if (item == null) {
                    item = menu.addItem(10, R.drawable.ic_ab_other);
                }
                item.addSubItem(8, isGroup ? "مدیریت گروه" : isChannel ? "مدیریت کانال" : "ویرایش");
            }

            if (hasStatsAccess() && isChannel) {
                if (item == null) {
                    item = menu.addItem(10, R.drawable.ic_ab_other);
                }
                item.addSubItem(statsMenuId, "آمار");
            }

            if (isChannel) {
                if (channelInfo != null && channelInfo.username != null) {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                    item.addSubItem(10, "اشتراک گذاری");
                }
            }
            // For channels, NotExist status offers join (7); otherwise leave (7) is offered unless
            // the access set holds RemoveObject. Report appears when the access set lacks
            // SendMessages.
            if (isChannel) {
                if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.status == ChatObject.ChatStatusEnum.NotExist) {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                    item.addSubItem(7, "پیوستن به کانال");
                } else if (chatHolder == null || chatHolder.chat == null
                        || chatHolder.chat.access == null || !chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.RemoveObject)) {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                    item.addSubItem(7, StringResources.getString(R.string.leaveChannel));

                }

                if (chatHolder != null && chatHolder.chat != null &&
                        chatHolder.chat.access != null && !chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.SendMessages)) {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                    item.addSubItem(17, StringResources.getString(R.string.report));
                }

            } else if (isGroup) {

                // For groups, leave (7) is offered unless RemoveObject access is present. The else
                // branch still creates the overflow item, so the member search entry below always
                // has an item to go into.
                if (!(chatHolder != null && chatHolder.chat != null &&
                        chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.RemoveObject))) {

                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }

                    item.addSubItem(7, StringResources.getString(R.string.leaveGroup));
                } else {
                    if (item == null) {
                        item = menu.addItem(10, R.drawable.ic_ab_other);
                    }
                }

                if (chatHolder != null && chatHolder.chat != null) {
                    if (chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers)) {
                        item.addSubItem(16, StringResources.getString(R.string.SearchMembers));
                    }
                }
                // Report is offered to group members whose access lacks ChangeInfo.
                if (chatHolder != null && chatHolder.chat != null) {
                    if (chatHolder.chat.access != null && !chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo)) {
                        if (item == null) {
                            item = menu.addItem(10, R.drawable.ic_ab_other);
                        }
                        item.addSubItem(17, StringResources.getString(R.string.report));
                    }
                }

            }
        } else if (isBot) {
            // Bots always get the overflow item. The label of the start/stop entry (18) depends on
            // status, and the entry is absent when there is no cached chat.
            item = menu.addItem(10, R.drawable.ic_ab_other);

            if (botInfo != null && botInfo.username != null) {
                item.addSubItem(10, StringResources.getString(R.string.Share));
            }
            if (chatInfo.cachedChat == null || chatInfo.cachedChat.chat == null) {
                // No stored chat yet: no start or stop entry.
            } else if (chatInfo.cachedChat.chat.status == ChatObject.ChatStatusEnum.Stopped) {
                item.addSubItem(18, StringResources.getString(R.string.RestartBot));
            } else if (chatInfo.cachedChat.chat.status == ChatObject.ChatStatusEnum.NotExist) {
                item.addSubItem(18, StringResources.getString(R.string.StartBot));

            } else if (chatInfo.cachedChat.chat.status == ChatObject.ChatStatusEnum.Active) {
                item.addSubItem(18, StringResources.getString(R.string.StopBot));
            }
            item.addSubItem(17, StringResources.getString(R.string.report));
        }

        // Every type except service gets the home-screen shortcut entry once a cached chat exists.
        if (chatHolder != null && chatHolder.chat != null && !isService) {
            if (item == null) {
                item = menu.addItem(10, R.drawable.ic_ab_other);
            }
            item.addSubItem(14, "افزودن به صفحه اصلی");
        }

    }

    /**
     * Shows or hides the spinner over the avatar, with a 180 ms fade when animated. Any running
     * fade is canceled first.
     */
    void setAvatarProgressVisible(boolean visible, boolean animated) {
        if (avatarProgressView == null) {
            return;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (animated) {
            progressAnimator = new AnimatorSet();
            if (visible) {
                avatarProgressView.setVisibility(View.VISIBLE);
                progressAnimator.playTogether(
                        ObjectAnimator.ofFloat(avatarProgressView, View.ALPHA, 1.0f));
            } else {
                progressAnimator.playTogether(
                        ObjectAnimator.ofFloat(avatarProgressView, View.ALPHA, 0.0f));
            }
            progressAnimator.setDuration(180);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                // cancel() delivers onAnimationCancel before onAnimationEnd, so nulling the field
                // here makes the end callback return early. A canceled fade-out therefore never
                // sets INVISIBLE after a newer fade-in has started.
                @Override
                public void onAnimationCancel(Animator animation) {
                    progressAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressAnimator == null || avatarProgressView == null) {
                        return;
                    }
                    // Only a completed fade-out hides the view; a fade-in made it visible before
                    // starting.
                    if (!visible) {
                        avatarProgressView.setVisibility(View.INVISIBLE);
                    }
                    progressAnimator = null;
                }
            });
            progressAnimator.start();
        } else {
            if (visible) {
                avatarProgressView.setAlpha(1.0f);
                avatarProgressView.setVisibility(View.VISIBLE);
            } else {
                avatarProgressView.setAlpha(0.0f);
                avatarProgressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected AnimatorSet createAnimatorSet(boolean isOpen, Runnable callback) {
        return null;
    }

    /**
     * Adds a one-shot pre-draw listener that recomputes the header offset and layout before the
     * next frame and then removes itself. Returning true lets that frame draw.
     */
    void addPreDrawListener() {
        if (fragmentView == null) {
            return;
        }
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    updateHeaderScroll();
                    updateHeaderLayout();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    @Keep
    public void setAnimationProgress(float progress) {

        // The list fades in and slides from dp(48) to 0; at progress 0.5 it is half transparent
        // and offset by dp(24).
        listView.setAlpha(progress);
        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * progress);

        // Each channel moves linearly from the first color toward the second and is truncated to
        // int: a red of 0 moving toward 0xf5 (245) gives 122 at progress 0.5.
        int color1 = ThemeUtils.getColor("actionBarDefault");
        int color2 = 0xfff5f5f5;
        int red = Color.red(color1);
        int green = Color.green(color1);
        int blue = Color.blue(color1);
        int alpha = Color.alpha(color1);
        int redDiff = (int) (((Color.red(color2) - red) * progress));
        int greenDiff = (int) (((Color.green(color2) - green) * progress));
        int blueDiff = (int) (((Color.blue(color2) - blue) * progress));

        actionBarBackground.setBackgroundColor(Color.rgb(red + redDiff, green + greenDiff, blue + blueDiff));

        color1 = ThemeUtils.getColor("actionBarDefaultIcon");

        red = Color.red(color1);
        green = Color.green(color1);
        blue = Color.blue(color1);

        color1 = ThemeUtils.getColor("profile_title");
        color2 = ThemeUtils.getColor("actionBarDefaultTitle");

        // Titles move from actionBarDefaultTitle at progress 0 to profile_title at progress 1,
        // alpha included.
        red = Color.red(color2);
        green = Color.green(color2);
        blue = Color.blue(color2);
        alpha = Color.alpha(color2);

        redDiff = (int) (((Color.red(color1) - red) * progress));
        greenDiff = (int) (((Color.green(color1) - green) * progress));
        blueDiff = (int) (((Color.blue(color1) - blue) * progress));
        int alphaDiff = (int) (((Color.alpha(color1) - alpha) * progress));

        for (int a = 0; a < 2; a++) {
            if (titleViews[a] == null) {
                continue;
            }
            titleViews[a].setTextColor(Color.argb(alpha + alphaDiff, red + redDiff, green + greenDiff, blue + blueDiff));
        }

        // Subtitles move from actionBarDefaultSubtitle toward 0xff212121 in the same way.
        color1 = ThemeUtils.getColor("actionBarDefaultSubtitle");
        red = Color.red(color1);
        green = Color.green(color1);
        blue = Color.blue(color1);
        alpha = Color.alpha(color1);

        redDiff = (int) (((Color.red(0xff212121) - red) * progress));
        greenDiff = (int) (((Color.green(0xff212121) - green) * progress));
        blueDiff = (int) (((Color.blue(0xff212121) - blue) * progress));
        alphaDiff = (int) (((Color.alpha(0xff212121) - alpha) * progress));

        for (int a = 0; a < 2; a++) {
            if (subtitleViews[a] == null) {
                continue;
            }
            subtitleViews[a].setTextColor(Color.argb(alpha + alphaDiff, red + redDiff, green + greenDiff, blue + blueDiff));
        }
        // The header offset follows progress, and the header views are placed again.
        headerOffset = ((int) (headerMaxOffset * progress));
        updateHeaderLayout();

    }

    /**
     * Builds a two-row dialog on the given host. Each row is tagged with its index, 0 for turn on
     * and 1 for turn off, and onNotificationOptionClick turns the tag into the mute flag. It needs
     * only an ActionBarHost that has a parent activity.
     */
    public void showNotificationsDialog(final ActionBarHost fragment, final MuteChangeListener muteListener) {
        String[] options = new String[]{
                StringResources.getString(R.string.NotificationsTurnOn).toString(),
                StringResources.getString(R.string.NotificationsTurnOff).toString()};
        int[] icons = new int[]{R.drawable.notifications_s_on, R.drawable.notifications_s_off};

        LinearLayout layout = new LinearLayout(fragment.getParentActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < 2; i++) {
            TextView textView = new TextView(fragment.getParentActivity());
            textView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLines(1);
            textView.setMaxLines(1);
            Drawable drawable = fragment.getParentActivity().getResources().getDrawable(icons[i]);
            drawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("dialogIcon"), PorterDuff.Mode.MULTIPLY));
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            textView.setTag(i);
            textView.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
            textView.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(26));
            textView.setText(options[i]);
            layout.addView(textView, LayoutHelper.createLinear(-1, 48, Gravity.TOP | Gravity.LEFT));
            textView.setOnClickListener(v -> {
                onNotificationOptionClick(muteListener, fragment, v);
            });
        }

        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(StringResources.getString(R.string.Notifications));
        builder.setView(layout);
        fragment.showDialog(builder.create());
    }

    /**
     * Asks for confirmation before leaving, with one message for channels and another for other
     * chats. OK calls leaveChat.
     */
    void showLeaveDialog() {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());

        if (isChannel) {
            builder.setMessage(StringResources.getStringByKey("ChannelLeaveAlert", R.string.ChannelLeaveAlert));
        } else {
            builder.setMessage(StringResources.getStringByKey("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit));
        }

        builder.setTitle(StringResources.getStringByKey("AppName", R.string.AppName));
        builder.setPositiveButton(StringResources.getStringByKey("OK", R.string.OK), (dialog, which) -> {
            onLeaveConfirmed(dialog, which);

        });
        builder.setNegativeButton(StringResources.getStringByKey("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Positions the header views from headerOffset. diff = headerOffset / dp(88) is the expansion
     * fraction, 1 when fully expanded and 0 when collapsed. The list's top margin is held at the
     * action bar height, and the floating button rides on the header's lower edge, showing or
     * hiding around diff 0.2. The avatar and titles move and scale with diff.
     */
    void updateHeaderLayout() {
        final int actionBarHeight = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight();
        if (listView != null && !isScrolledFlag) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            // The layout params are written only when the margin differs, since setLayoutParams
            // asks for a new layout.
            if (layoutParams.topMargin != actionBarHeight) {
                layoutParams.topMargin = actionBarHeight;
                listView.setLayoutParams(layoutParams);
            }
        }

        if (avatarView != null) {
            float diff = headerOffset / (float) AndroidUtilities.dp(88);
            listView.setTopGlowOffset(headerOffset);
            if (floatingButton != null) {
                // The button's top sits dp(29.5) above the header's bottom edge, so the 56dp
                // button straddles that edge.
                floatingButton.setTranslationY((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight() + headerOffset - AndroidUtilities.dp(29.5f));
                if (!isScrolledFlag) {
                    // The tag stores the shown state: null means shown and 0 means hidden. An
                    // animation starts only when the state implied by diff differs from the tag.
                    // diff 0.5 means shown and 0.1 means hidden, so the flip happens where
                    // headerOffset crosses about dp(17.6).
                    int newVisibility = diff > 0.2f ? 1 : 0;
                    if (newVisibility != (floatingButton.getTag() == null ? 1 : 0)) {
                        if (diff > 0.2f) {
                            floatingButton.setTag(null);
                        } else {
                            floatingButton.setTag(0);
                        }
                        // The field is cleared before cancel, so the old animator's end callback
                        // finds a different field and returns.
                        if (headerAnimator != null) {
                            AnimatorSet old = headerAnimator;
                            headerAnimator = null;
                            old.cancel();
                        }
                        headerAnimator = new AnimatorSet();
                        if (diff > 0.2f) {
                            headerAnimator.setInterpolator(new DecelerateInterpolator());
                            headerAnimator.playTogether(
                                    ObjectAnimator.ofFloat(floatingButton, "scaleX", 1.0f),
                                    ObjectAnimator.ofFloat(floatingButton, "scaleY", 1.0f),
                                    ObjectAnimator.ofFloat(floatingButton, "alpha", 1.0f));
                        } else {
                            headerAnimator.setInterpolator(new AccelerateInterpolator());
                            headerAnimator.playTogether(
                                    ObjectAnimator.ofFloat(floatingButton, "scaleX", 0.2f),
                                    ObjectAnimator.ofFloat(floatingButton, "scaleY", 0.2f),
                                    ObjectAnimator.ofFloat(floatingButton, "alpha", 0.0f));
                        }
                        headerAnimator.setDuration(150);
                        headerAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (headerAnimator == null || !headerAnimator.equals(animation)) {
                                    return;
                                }
                                headerAnimator = null;
                            }
                        });
                        headerAnimator.start();
                    }
                }
            }

            // avatarY moves from the middle of the action bar at diff 0 to its bottom at diff 1.
            // avatarScale is (42 + 18 * diff) / 42, growing from 1 to 60/42, about 1.43; at diff
            // 0.5 it is 51/42, about 1.21.
            float avatarY = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight() / 2.0f * (1.0f + diff);
            float density = AndroidUtilities.density;
            float avatarScale = (42.0f + 18.0f * diff) / 42.0f;
            avatarContainer.setScaleX(avatarScale);
            avatarContainer.setScaleY(avatarScale);
            avatarContainer.setTranslationX(AndroidUtilities.dp(36) * diff);
            // avatarTop is the centre less 21dp plus 27dp times diff. ceil for the avatar and
            // floor for the texts keep both on whole pixels.
            double avatarTop = avatarY - density * 21 + density * 27 * diff;
            avatarContainer.setTranslationY((float) Math.ceil(avatarTop));
            for (int i = 0; i < 2; i++) {
                if (titleViews[i] != null) {
                    titleViews[i].setTranslationX(density * 21 * diff);
                    titleViews[i].setTranslationY((float) Math.floor(avatarTop) + AndroidUtilities.dp(0.3f) + AndroidUtilities.dp(7) * diff);
                    subtitleViews[i].setTranslationX(density * 21 * diff);
                    subtitleViews[i].setTranslationY((float) Math.floor(avatarTop) + AndroidUtilities.dp(25) + (float) Math.floor(density * 11) * diff);

                    // Titles scale about their right edge, since the pivot is set to their width,
                    // up to 1.12 at full expansion. The left padding shrinks from dp(116) at diff
                    // 0 to dp(16) at diff 1.
                    titleViews[i].setPivotX(titleViews[i].getMeasuredWidth());

                    float scale = 1.0f + 0.12f * diff;
                    titleViews[i].setScaleX(scale);
                    titleViews[i].setScaleY(scale);
                    titleViews[i].setPadding(AndroidUtilities.dp(16) + (int) (AndroidUtilities.dp(100) * (1 - diff)), 0, 0, 0);

                    // Logs the title's left margin and left position on every call.
                    ErrorLogger.log("ProfileActivity", "nameTextView left margin" + (((FrameLayout.LayoutParams) titleViews[i].getLayoutParams()).leftMargin + " " + titleViews[i].getLeft()));

                }
            }
        }
    }

    /**
     * Sends this user as a contact message to the chat picked from the share-contact entry, with
     * "+" prefixed to the phone number.
     */
    @Override
    public void didSelectChat(ChatSelectActivity fragment, String guid, ChatObject.ChatType type, CharSequence message, boolean notify) {
        ContactMessageObject contact = new ContactMessageObject();
        contact.phone_number = "+" + user.phone;
        contact.first_name = user.first_name;
        contact.last_name = user.last_name;
        contact.contactAbsObject = user.getAbsObject();
        contact.user_guid = user.user_guid;
        getMessengerManager().sendMessage(guid, type, null, null, null, null, null, null, null, null, null, null, contact, 0L, false, false, false,
                false, null, null, false);
    }

    /**
     * Adapter over the positions numbered by updateRows. It holds no data of its own: view types,
     * tappable rows and bindings all come from the outer row indexes and info objects, so callers
     * must run updateRows before any notify.
     */
    class ProfileAdapter extends RecyclerView2.SelectionAdapter {

        Context context;

        public ProfileAdapter(Context context) {
            this.context = context;

        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // Which rows are clickable depends on the chat kind; the photo-network row and the
            // link items, which onRowClick opens, are for every kind that shows them.
            int position = holder.getAdapterPosition();
            if (position == melvavioRow || position >= linkItemsStartRow && position < linkItemsStartRow + linkItemsCount) {
                return true;
            } else if (isUser) {
                return position == phoneRow || position == extraTextRow
                        || position == additionalTextRow
                        || position == notificationsRow || position == sharedMediaRow
                        || position == blockedRow || position == usernameRow
                        || position == bioRow || position == commonGroupsRow || position == bioEmptyRow;
            } else if (isChannel || isGroup) {

                // For groups and channels, member rows count through the half-open range
                // [membersStartRow, rowsEnd).
                return position == notificationsRow || position == sharedMediaRow
                        || position >= membersStartRow && position < rowsEnd || position == addMembersRow
                        || position == shareLinkRow
                        || position == leaveRow || position == descriptionRow || position == membersListRow;
            } else if (isService) {
                return position == notificationsRow || position == sharedMediaRow
                        || position == shareLinkRow
                        || position == descriptionRow;
            } else {
                // Bots fall through to here, so apart from the melvavio and link rows none of
                // their rows respond to taps.
                return false;
            }
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new EmptyCell(context);
                    break;
                case 1:
                    view = new DividerCell(context);
                    // A right padding of dp(72) stops the divider short of the right edge.
                    view.setPadding(0, 0, AndroidUtilities.dp(72), 0);
                    break;
                case 2:
                    view = new TextDetailCell(context);
                    break;
                case 3:
                    view = new TextCell(context);

                    break;
                case 4:
                    view = new UserCell(context, 61, 0, true, false);
                    break;
                case 5:
                    view = new ShadowSectionCell(context);
                    Drawable shadowDrawable = ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow");
                    // Types 5 and 6 share a gray background with a full-size divider shadow drawn
                    // over it.
                    MelvavioRefreshEvent combinedDrawable = new MelvavioRefreshEvent(new ColorDrawable(ThemeUtils.getColor("windowBackgroundGray")), shadowDrawable);
                    combinedDrawable.setFullSize(true);

                    view.setBackgroundDrawable(combinedDrawable);

                    break;
                case 7:
                    view = new LoadingCell(context);
                    break;
                case 6:
                    view = new InfoShadowCell(context);
                    shadowDrawable = ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow");
                    combinedDrawable = new MelvavioRefreshEvent(new ColorDrawable(ThemeUtils.getColor("windowBackgroundGray")), shadowDrawable);
                    combinedDrawable.setFullSize(true);
                    view.setBackgroundDrawable(combinedDrawable);

                    break;
                case 8:
                    view = new AboutLinkCell(context);
                    ((AboutLinkCell) view).setDelegate(url -> {
                        handleLinkClick(url);

                    });
                    break;
            }
            // Every row fills the width and wraps its content's height.
            view.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
            return new RecyclerView2.Holder(view);
        }

        private static void handleLinkClick(String url) {
            if (url.startsWith("@")) {
                ActionHandler actionHandler = new ActionHandler();
                actionHandler.openUsername(url.substring(1));
            } else if (url.startsWith("#")) {

            } else if (url.startsWith("/")) {

            }
        }

        @Override
        public void onBindViewHolder(final BaseRecyclerView.ViewHolder holder, int position) {
            // Binding the last member row asks for more members. For a group with members at 9 to
            // 11, rowsEnd is 12, so binding position 11 calls updateTitlesForMembers, which loads
            // the next page when allowed. For other types rowsEnd is -1, and position -2 never
            // occurs.
            if (position == rowsEnd - 1) {
                updateTitlesForMembers();
            }
            switch (holder.getItemViewType()) {
                case 0:
                    // The two spacers are 8dp tall; the header spacer at rowHeader is 36dp.
                    if (position == rowSpacerEnd || position == rowSpacerAfterInfo) {
                        ((EmptyCell) holder.itemView).setHeight(AndroidUtilities.dp(8));
                    } else {
                        ((EmptyCell) holder.itemView).setHeight(AndroidUtilities.dp(36));
                    }
                    break;
                case 2: {
                    TextDetailCell textCell = (TextDetailCell) holder.itemView;
                    textCell.setMultiline(false);
                    // From API 17 the phone value is forced left-to-right, so digits and "+" keep
                    // their order in a right-to-left layout.
                    if (position == phoneRow) {
                        String text = NumberFormatter.formatPhone(user.phone);
                        if (text.startsWith("98")) {
                            text = "+" + text;
                        }
                        textCell.setTextAndValueAndIcon(text, "شماره موبایل", R.drawable.profile_phone, 0);
                        if (Build.VERSION.SDK_INT >= 17) {
                            textCell.valueTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                        }
                    } else if (position == usernameRow) {
                        String username = "@" + user.username;
                        // The username row carries the info icon only when it is the first detail
                        // row, that is, when no phone or bio row comes before it.
                        if (phoneRow == -1 && bioRow == -1 && bioEmptyRow == -1) {
                            textCell.setTextAndValueAndIcon(username, "نام کاربری", R.drawable.profile_info, 11);
                        } else {
                            textCell.setTextAndValue(username, "نام کاربری");
                        }
                    } else if (position == shareLinkRow) {
                        // Without a username the main text is "-". The value line shows the
                        // share_url, or empty text when it is null.
                        String usernameText = "-";
                        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.username)) {
                            usernameText = "@" + channelInfo.username;
                        } else if (botInfo != null && !TextUtils.isEmpty(botInfo.username)) {
                            usernameText = "@" + botInfo.username;
                        }
                        if (channelInfo != null) {
                            String url = channelInfo.share_url;
                            textCell.setTextAndValue(usernameText, url == null ? "" : url);
                        } else if (botInfo != null) {
                            String url = botInfo.share_url;
                            textCell.setTextAndValue(usernameText, url == null ? "" : url);
                        }
                    } else if (position == bioEmptyRow) {

                    }
                    break;
                }
                case 3: {
                    TextCell textCell = (TextCell) holder.itemView;
                    // Color and tag are reset on each bind because a recycled cell may still carry
                    // the red of the leave row.
                    textCell.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                    textCell.setTag("windowBackgroundWhiteBlackText");
                    if (position == sharedMediaRow) {
                        textCell.setTextAndValue("فایل های اشتراکی", "");
                    } else if (position == melvavioRow) {
                        textCell.setTextAndValue(StringResources.formatString(R.string.melvavioPage, StringResources.getString(R.string.MelvavioNameFarsi)).toString(), "");
                    } else if (position >= linkItemsStartRow && position < linkItemsStartRow + linkItemsCount) {
                        int linkIndex = position - linkItemsStartRow;
                        textCell.setTextAndValue(profileLinks.get(linkIndex).title, "");
                    } else if (position == commonGroupsRow) {
                        // The count shown is "0" unless the user has common groups.
                        String groupsInCommon = "0";
                        if (user != null && user.count_common_groups > 0) {
                            groupsInCommon = user.count_common_groups + "";
                        }
                        textCell.setTextAndValue(StringResources.getString(R.string.GroupsInCommon).toString(), NumberFormatter.formatNumber(groupsInCommon));
                    } else if (position == notificationsRow) {
                        // The mute state is read from the cached chat; without one the row shows
                        // the on state.
                        if (chatHolder != null) {
                            textCell.setTextAndValueAndIcon("اعلان ها", chatHolder.chat.is_mute ? "خاموش" : "روشن", R.drawable.profile_list);
                        } else {
                            textCell.setTextAndValueAndIcon("اعلان ها", "روشن", R.drawable.profile_list);
                        }
                    } else if (position == addMembersRow) {
                        textCell.setText("افزودن عضو");
                    } else if (position == leaveRow) {
                        String text = "";
                        // The leave row reads as join when the cached channel status is NotExist,
                        // and it is always red.
                        if (chatHolder != null && chatHolder.chat != null && (chatHolder.chat.status == ChatObject.ChatStatusEnum.NotExist)) {
                            text = "پیوستن به کانال";

                        } else {
                            text = StringResources.getString(R.string.leaveChannel).toString();
                        }
                        textCell.setText(text);
                        textCell.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_600));

                    } else if (position == membersListRow && isChannel) {
                        String text = "";
                        if (channelInfo != null && channelInfo.count_members > 0)
                            text = NumberFormatter.formatCount(channelInfo.count_members, false);
                        textCell.setTextAndValue("مشترکین", text);
                    }
                    break;
                }
                case 4: {
                    UserCell userCell = (UserCell) holder.itemView;
                    InChatMember member = null;
                    // The member index is position - membersStartRow: with membersStartRow 9,
                    // position 11 shows memberGuids.get(2). The first member row also gets the
                    // new-group icon.
                    if (memberGuids.size() > 0) {
                        member = memberMap.get(memberGuids.get(position - membersStartRow));
                    }
                    if (member != null) {
                        userCell.setData(member, null, null, position == membersStartRow ? R.drawable.menu_newgroup : 0);
                        // Creator (1) and admin (2) badges show only when the viewer has
                        // ViewAdmins access. Otherwise 0 clears any badge left on a recycled cell.
                        if (chatHolder != null && chatHolder.chat != null
                                && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewAdmins)) {
                            if (member.join_type == InChatMember.JoinTypeEnum.Creator) {
                                userCell.setIsAdmin(1);
                            } else if (member.join_type == InChatMember.JoinTypeEnum.Admin) {
                                userCell.setIsAdmin(2);
                            } else {
                                userCell.setIsAdmin(0);
                            }
                        } else {
                            userCell.setIsAdmin(0);
                        }
                    }
                    break;
                }
                case 8: {
                    AboutLinkCell textCell = (AboutLinkCell) holder.itemView;
                    // Bio rows show user.bio, or null when the user is not loaded.
                    if (position == bioRow || position == bioEmptyRow) {
                        textCell.setTextAndIcon(chatInfo.guid, user != null ? user.bio : null, R.drawable.profile_info, true);
                    } else if (position == descriptionRow) {
                        // The description comes from the info object of the chat's type; a missing
                        // one becomes empty text.
                        String description = null;
                        if (isChannel) {
                            description = channelInfo.description;
                        } else if (isService) {
                            if (serviceInfo != null) {
                                description = serviceInfo.description;
                            }
                        } else if (isBot) {
                            if (botInfo != null) {
                                description = botInfo.description;
                            }
                        } else if (isGroup) {
                            if (groupInfo != null) {
                                description = groupInfo.description;
                            }
                        }
                        if (description == null) {
                            description = "";
                        }
                        // Runs of three or more newlines collapse to two: four newlines become
                        // three after one pass and two after the next.
                        while (description.contains("\n\n\n")) {
                            description = description.replace("\n\n\n", "\n\n");
                        }

                        textCell.setTextAndIcon(chatInfo.guid, description, R.drawable.profile_info, true);

                    }

                    // The cell is laid out again because the new text can change its height.
                    textCell.requestLayout();
                    textCell.invalidate();
                    break;
                }

            }
        }

        /**
         * Maps a position to a view type by testing it against the row indexes in a fixed order. A
         * position matching none falls back to type 0, the spacer.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == rowHeader || i == rowSpacerEnd || i == rowSpacerAfterInfo) {
                return 0;
            } else if (i == sectionDividerRow || i == bioSeparatorRow) {
                return 1;
            } else if (i == phoneRow || i == usernameRow || i == shareLinkRow) {
                return 2;
            } else if (i == melvavioRow || (i >= linkItemsStartRow && i < linkItemsStartRow + linkItemsCount) || i == leaveRow || i == sharedMediaRow || i == blockedRow || i == notificationsRow || i == extraTextRow || i == additionalTextRow
                    || i == spareTextRow
                    || i == addMembersRow || i == commonGroupsRow || i == membersListRow) {
                return 3;

            } else if (i >= membersStartRow && i < rowsEnd) {
                return 4;
            } else if (i == addMemberRow) {
                return 5;
            } else if (i == infoSectionRow) {
                return 6;
            } else if (i == loadMoreRow || i == pendingRow) {
                return 7;
            } else if (i == bioRow || i == descriptionRow || i == bioEmptyRow) {
                return 8;

            }
            return 0;

        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    /**
     * Header background drawn by hand. It paints a rectangle from the top down to headerOffset
     * below the action bar and asks the parent layout to draw the header shadow at that edge.
     */
    class ProfileHeaderView extends View {
        int currentColor;
        Paint paint = new Paint();

        public ProfileHeaderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The view's height is the action bar, plus the status bar when occupied, plus dp(91),
            // so bottom is the action bar's lower edge. Adding headerOffset gives the header's
            // current bottom; at dp(88) the fill reaches dp(88) below the action bar.
            int bottom = getMeasuredHeight() - AndroidUtilities.dp(91);
            canvas.drawRect(0, 0, getMeasuredWidth(), headerOffset + bottom, paint);
            if (ProfileActivity.this.getParentLayout() != null) {
                ProfileActivity.this.getParentLayout().drawHeaderShadow(canvas, bottom + headerOffset);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measured tall enough for the expanded header, with dp(91) below the action bar.
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    ActionBar.getCurrentActionBarHeight()
                            + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)
                            + AndroidUtilities.dp(91));
        }

        @Override
        public void setBackgroundColor(int color) {
            if (color != currentColor) {
                paint.setColor(color);
                invalidate();
            }
        }
    }

    /**
     * Dials the user's phone with the same "+" rule as the copy action.
     */
    void callUser() {
        if (isUser && user != null && user.phone != null) {
            String phone = NumberFormatter.formatPhone(user.phone);
            if (phone.startsWith("98")) {
                phone = "+" + phone;
            }

            new ActionHandler().dialPhone(phone);
        }
    }

    /**
     * The message follows the cached is_blocked flag, the same flag toggleBlockUser reads.
     */
    void showBlockDialog() {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getParentActivity());

        if (chatHolder != null && chatHolder.chat.is_blocked) {
            builder.setMessage("آیا می خواهید این کاربر را از لیست مسدود شده ها حذف کنید؟");
        } else {
            builder.setMessage("آیا می خواهید این کاربر را مسدود کنید؟");
        }
        builder.setTitle(StringResources.getStringByKey("AppName", R.string.AppNameFarsi));
        builder.setPositiveButton(StringResources.getStringByKey("OK", R.string.OK), (dialog, which) -> {
            onBlockConfirmed(dialog, which);

        });
        builder.setNegativeButton(StringResources.getStringByKey("Cancel", R.string.Cancel), null);
        showDialog(builder.create());

    }

    /**
     * Opens the member picker for a group or channel. Adding directly is allowed only for a group
     * whose access holds both AddMember and SetJoinLink. The fragment gets the negated flag in its
     * constructor and the flag itself in canAddMembers. Only groups act on the selection, through
     * addMembers.
     */
    void openInviteLink() {
        if ((isGroup || isChannel) && chatHolder != null) {
            boolean canAdd = false;

            canAdd = chatHolder != null && chatHolder.chat != null && chatHolder.chat.getType() == ChatObject.ChatType.Group
                    && chatHolder.chat.access != null
                    && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.AddMember)
                    && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink);

            InviteMembersFragment fragment = new InviteMembersFragment(chatHolder.chat, !canAdd, new InviteMembersFragment.OnMembersSelectedListener() {
                @Override
                public void onMembersSelected(String output) {

                    if (isGroup) {
                        addMembers(output);
                    } else if (isChannel) {

                    }
                }
            }, true, true, true, false);
            fragment.canAddMembers = canAdd;
            fragment.isChannel = chatHolder.chat.getType() == ChatObject.ChatType.Channel;
            presentFragment(fragment);
        }
    }

    /**
     * Binds new info and refreshes as pendingChangeTypes allows. With no change set, or one naming
     * chat or info, it rebuilds menu, titles and rows. Otherwise it updates only what the named
     * kinds touch; a member count or name change renumbers rows only for channels.
     */
    void applyChatInfo(MessengerManager2.ChatInfo chatInfo) {
        bindChatInfo(chatInfo);

        // The floating button icon is chosen again because canChangeAvatar depends on access that
        // the new info may change.
        if (canChangeAvatar()) {
            floatingButton.setImageResource(R.drawable.floating_camera);
            floatingButton.setPadding(0, 0, 0, 0);
        } else {
            floatingButton.setImageResource(R.drawable.floating_message);
            floatingButton.setPadding(0, AndroidUtilities.dp(3), 0, 0);
        }

        if (pendingChangeTypes == null
                || pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.chat)
                || pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.info)) {
            updateActionBarMenu();
            updateTitles();
            updateRows();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (pendingChangeTypes != null) {
                if (pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.memberCount)
                        || pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.name)) {
                    updateTitles();
                    if (isChannel) {
                        updateRows();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.bio)
                        || pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.username)
                        || pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.isMuteChange)) {
                    updateRows();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (pendingChangeTypes.contains(NotificationCenter.ObjectInfoChangeEnum.isBlockedChange)) {
                    updateActionBarMenu();
                }

            }
        }
        // Clearing the set means the next apply without a change set refreshes everything.
        pendingChangeTypes = null;
    }

    /**
     * Only clears the flag; callers renumber the rows and notify the adapter themselves.
     */
    void clearMemberLoading() {

        isMembersLoading = false;
    }

    /**
     * Copies each part of the info into fields and sets the type flags, at most one of which holds
     * for any type. A null argument leaves all state unchanged.
     */
    void bindChatInfo(MessengerManager2.ChatInfo chatInfo) {
        if (chatInfo == null) {
            return;
        }
        this.chatInfo = chatInfo;
        groupInfo = chatInfo.groupInfo;
        channelInfo = chatInfo.channelInfo;
        user = chatInfo.userInfo;
        chatHolder = chatInfo.cachedChat;
        serviceInfo = chatInfo.serviceInfo;
        botInfo = chatInfo.botInfo;

        isGroup = chatInfo.type == ChatObject.ChatType.Group;
        isUser = chatInfo.type == ChatObject.ChatType.User;
        isChannel = chatInfo.type == ChatObject.ChatType.Channel;
        isService = chatInfo.type == ChatObject.ChatType.Service;
        isBot = chatInfo.type == ChatObject.ChatType.Bot;

        chatGuid = chatInfo.guid;
    }

    /**
     * Fixed starting values for the five section states, set once in onFragmentCreate.
     */
    void initSectionStates() {

        sectionStates[0] = 1;
        sectionStates[1] = 2;
        sectionStates[2] = 2;
        sectionStates[3] = 0;
        sectionStates[4] = 2;
    }

    /**
     * True only when the cached chat reports access to the settings page. It gates the settings
     * icon and the management entry.
     */
    boolean hasSettingsAccess() {
        if (chatHolder != null && chatHolder.chat != null) {
            if (chatHolder.chat.hasAccessToViewSettingPage()) {
                return true;
            }

        }

        return false;
    }

    /**
     * True only when the cached chat reports access to statistics. It gates the statistics entry
     * for channels.
     */
    boolean hasStatsAccess() {
        if (chatHolder != null && chatHolder.chat != null) {
            if (chatHolder.chat.hasAccessToViewStats()) {
                return true;
            }

        }

        return false;
    }

    /**
     * Compares the user's guid with the signed-in user's; only users can match.
     */
    boolean isSelfUser() {
        if (isUser && user != null) {
            if (StringUtils.isEqual(user.user_guid, getUserConfig().getCurrentUser().user_guid))
                return true;
        }
        return false;
    }

    /**
     * Fills titles, subtitles and the avatar from the info of the chat's type, and returns before
     * createView has built the avatar view. An empty title falls back to the cached chat's title.
     * A group or channel with no count text shows the loading text.
     */
    void updateTitles() {

        // The online color is read before the early return and used only when the user is online.
        int color = ApplicationLoader.applicationContext.getResources().getColor(R.color.colorPrimaryDark);

        if (avatarView == null || titleViews == null) {
            return;
        }

        String title = "";
        String subTitle = "";
        boolean isOnline = false;
        if (isUser) {
            if (user != null) {
                title = user.getFullName();
                subTitle = user.getLastOnlineString();
                isOnline = user.isOnline();
            }
        } else if (isGroup) {
            if (groupInfo != null) {
                title = groupInfo.group_title;
                subTitle = groupInfo.getMemberCountString(false);

            }
        } else if (isChannel) {

            if (channelInfo != null) {
                title = channelInfo.channel_title;
                subTitle = channelInfo.getMemberCountString(false);

            }
        } else if (isService) {
            if (serviceInfo != null) {
                title = serviceInfo.service_title;
                subTitle += StringResources.getString(R.string.notificationService);
            }
        } else if (isBot) {
            if (botInfo != null) {
                title = botInfo.bot_title;
            }
            subTitle += StringResources.getString(R.string.roboka);
        }

        if (title == null || title.isEmpty()) {
            if (chatHolder != null && chatHolder.chat != null) {
                title = chatHolder.chat.getTitle();
            }
        }
        if (subTitle == null || subTitle.isEmpty()) {
            if (isChannel || isGroup) {
                subTitle = "در حال بارگذاری...";
            }
        }
        if (title == null) {
            title = "";
        }

        if (subTitle == null) {
            subTitle = "";
        }

        for (int a = 0; a < 2; a++) {
            if (titleViews[a] != null) {
                // Text is set only when it differs, which avoids a new layout for an unchanged
                // title.
                if (!(titleViews[a].getText().equals(title))) {
                    titleViews[a].setText(title);
                }

                if (isOnline) {

                    subtitleViews[a].setTextColor(color);
                } else {
                    subtitleViews[a].setTextColor(ThemeUtils.getColor("actionBarDefaultSubtitle"));
                }

                subtitleViews[a].setText(subTitle);
                if (isVerified()) {
                    MelvavioRefreshEvent drawableRight = new MelvavioRefreshEvent(ThemeUtils.verifiedDrawable, ThemeUtils.verifiedCheckDrawable);
                    titleViews[a].setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    titleViews[a].setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
                }
            }
        }

        // For every type the cached chat's thumbnail is preferred over the type info's, and the
        // placeholder drawable is filled from the same source.
        AvatarFileInline avatarFileInline = null;
        if (isUser) {
            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null) {
                avatarDrawable.setChatInfo(chatHolder.chat);
                avatarFileInline = chatHolder.chat.abs_object.avatar_thumbnail;
            } else if (user != null) {
                avatarDrawable.setUserInfo(user);
                avatarFileInline = user.avatar_thumbnail;
            }

            avatarView.setImage(avatarFileInline, "50_50", avatarDrawable);
            avatarView.invalidate();

        } else if (isChannel) {
            avatarDrawable.setChatStyle(true);

            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null) {
                avatarDrawable.setChatInfo(chatHolder.chat);
                avatarFileInline = chatHolder.chat.abs_object.avatar_thumbnail;
            } else if (channelInfo != null) {
                avatarDrawable.setChannelInfo(channelInfo);
                avatarFileInline = channelInfo.avatar_thumbnail;
            }

            avatarView.setImage(avatarFileInline, "50_50", avatarDrawable);
            avatarView.invalidate();

        } else if (isService) {
            avatarDrawable.setChatStyle(true);

            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null) {
                avatarDrawable.setChatInfo(chatHolder.chat);
                avatarFileInline = chatHolder.chat.abs_object.avatar_thumbnail;
            } else if (serviceInfo != null) {
                avatarDrawable.setServiceInfo(serviceInfo);
                avatarFileInline = serviceInfo.avatar_thumbnail;
            }

            avatarView.setImage(avatarFileInline, "50_50", avatarDrawable);
            avatarView.invalidate();

        } else if (isBot) {
            avatarDrawable.setChatStyle(true);

            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null) {
                avatarDrawable.setChatInfo(chatHolder.chat);
                avatarFileInline = chatHolder.chat.abs_object.avatar_thumbnail;
            } else if (botInfo != null) {
                avatarDrawable.setBotInfo(botInfo);
                avatarFileInline = botInfo.avatar_thumbnail;
            }

            avatarView.setImage(avatarFileInline, "50_50", avatarDrawable);
            avatarView.invalidate();

        } else if (isGroup) {
            avatarDrawable.setChatStyle(true);
            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null) {
                avatarDrawable.setChatInfo(chatHolder.chat);
                avatarFileInline = chatHolder.chat.abs_object.avatar_thumbnail;

            } else if (groupInfo != null) {
                avatarDrawable.setGroupInfo(groupInfo);
                avatarFileInline = groupInfo.avatar_thumbnail;
            }

            avatarView.setImage(avatarFileInline, "50_50", avatarDrawable);
            avatarView.invalidate();
        }
    }

    /**
     * True when the cached chat, or the info object of the chat's type, is marked verified.
     */
    boolean isVerified() {
        if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.abs_object != null && chatHolder.chat.abs_object.is_verified) {
            return true;
        }
        if (isUser && user != null && user.is_verified) {

            return true;
        }
        if (isChannel && channelInfo != null && channelInfo.is_verified) {

            return true;
        }
        if (isGroup && groupInfo != null && groupInfo.is_verified) {

            return true;
        }
        if (isService && serviceInfo != null && serviceInfo.is_verified) {

            return true;
        }
        if (isBot && botInfo != null && botInfo.is_verified) {

            return true;
        }

        return false;
    }

    /**
     * Reloads chat info and applies it on the main thread.
     */
    void reloadChatInfo() {
        final ChatListItem prevChatLIst = chatInfo.cachedChat;
        compositeDisposable.add(getMessengerManager().getChatInfo(chatGuid, chatInfo.type, null, null, null, null, null, null)
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(MessengerManager2.ChatInfo chatInfo) {
                        // A result without a cached chat keeps the previous one, so block state,
                        // access and menu entries survive the reload.
                        if (chatInfo.cachedChat == null) {
                            chatInfo.cachedChat = prevChatLIst;
                        }

                        applyChatInfo(chatInfo);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /** After a stop: the bot's chat is read again, so the menu follows the status the server now gives it. */
    private void reloadBotChat() {
        // This screen observes the event it posts: didReceivedNotification records the chat change
        // type and calls loadChatInfo, and applyChatInfo then rebuilds the menu.
        Set<NotificationCenter.ObjectInfoChangeEnum> info = new HashSet<>();
        info.add(NotificationCenter.ObjectInfoChangeEnum.chat);
        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatGuid, info);
    }

    /**
     * Handles the six registered events, each filtered by this chat's guid.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            String chatGuid = (String) args[0];
            // A second argument, when present, is the change set that applyChatInfo will use.
            if (args.length > 1) {
                pendingChangeTypes = (Set<NotificationCenter.ObjectInfoChangeEnum>) args[1];
            }

            if (StringUtils.isEqual(this.chatGuid, chatGuid)) {
                // While paused, the reload waits until onResume.
                if (isPaused) {
                    needsReload = true;
                } else {
                    loadChatInfo();
                }

            }
        } else if (id == NotificationCenter.chatDidDelete || id == NotificationCenter.chatDidLeave) {
            if (!args[0].equals(chatGuid)) {
                return;
            }
            // On delete or leave the screen closes: it finishes when it is on top, and is
            // otherwise removed from the back stack.
            if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()) {
                finishFragment();
            } else {
                removeSelfFromStack();
            }
        } else if (id == NotificationCenter.chatMemberDidRemove) {
            final String chatGuid = (String) args[0];
            if (StringUtils.isEqual(this.chatGuid, chatGuid)) {
                final String memberGuid = (String) args[1];
                // Removal applies only when members were loaded, which happens for groups and
                // channels. For groups the member count is set to the list size and the titles
                // refreshed. Rows are renumbered in either case.
                if (memberMap != null) {

                    {
                        memberGuids.remove(memberGuid);
                        memberMap.remove(memberGuid);

                        if (isGroup) {
                            if (chatInfo != null && chatInfo.groupInfo != null) {
                                chatInfo.groupInfo.count_members = memberGuids.size();
                                bindChatInfo(chatInfo);
                                updateTitles();

                            }
                        }

                        updateRows();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        } else if (id == NotificationCenter.chatMemberDidChange) {
            final String chatGuid = (String) args[0];
            StringUtils.isEqual(this.chatGuid, chatGuid);
        } else if (id == NotificationCenter.chatNeedReload) {
            // chatNeedReload only marks the screen; the reload runs on the next onResume.
            String guid = (String) args[0];
            if (StringUtils.isEqual(chatGuid, guid)) {
                needsReload = true;
            }
        }
    }

    /**
     * Controls member paging. Channels are skipped, a chat without ViewMembers access stops paging
     * and drops loadMoreRow, and a group with access loads the next page.
     */
    void updateTitlesForMembers() {
        if (isChannel) {
            return;
        }

        if (chatHolder == null || chatHolder.chat == null || chatHolder.chat.access == null || !chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers)) {
            hasMoreMembers = false;
            loadMoreRow = -1;
            return;
        }

        if (isGroup) {

            loadMembersPage();
        }
    }

    /**
     * A channel in NotExist status is joined at once through leaveChat. Leaving a channel or a
     * group asks for confirmation first.
     */
    void onLeaveOrDeletePressed() {
        if (isChannel) {
            boolean joinedBefore = false;
            if (chatHolder != null && chatHolder.chat != null && chatHolder.chat.status == ChatObject.ChatStatusEnum.NotExist) {
                joinedBefore = true;
            }
            if (joinedBefore) {
                leaveChat();
            } else {
                showLeaveDialog();
            }
        } else if (isGroup) {
            showLeaveDialog();

        }
    }

    /**
     * Renumbers every row from scratch. All indexes are first reset to -1, then positions are
     * handed out in display order for the chat's type. Only rows that are present get a position,
     * and rowCount ends as the total.
     */
    void updateRows() {
        phoneRow = -1;
        bioRow = -1;
        bioEmptyRow = -1;
        bioSeparatorRow = -1;
        sectionDividerRow = -1;
        sharedMediaRow = -1;

        notificationsRow = -1;
        usernameRow = -1;
        blockedRow = -1;
        extraTextRow = -1;
        additionalTextRow = -1;
        spareTextRow = -1;
        infoSectionRow = -1;
        rowSpacerAfterInfo = -1;

        rowSpacerEnd = -1;
        addMemberRow = -1;
        leaveRow = -1;
        commonGroupsRow = -1;
        loadMoreRow = -1;
        pendingRow = -1;
        membersListRow = -1;
        shareLinkRow = -1;
        melvavioRow = -1;

        linkItemsStartRow = -1;
        linkItemsCount = -1;
        rowHeader = -1;
        rowsEnd = -1;
        rowCount = 0;
        descriptionRow = -1;

        membersStartRow = -1;
        addMembersRow = -1;

        rowCount = 0;

        // A user's rows run: header, phone, bio separator and bio, username, divider,
        // notifications, common groups, media, melvavio, links. Another user with all of these and
        // two links gets header 0, phone 1, separator 2, bio 3, username 4, divider 5,
        // notifications 6, groups 7, media 8, melvavio 9, links 10 and 11, and rowCount 12.
        if (isUser) {
            rowHeader = rowCount;
            rowCount++;

            if (user != null && !TextUtils.isEmpty(user.phone)) {
                phoneRow = rowCount++;

            }
            boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);
            // A bio counts only if its trimmed text is non-empty. With a username it takes bioRow;
            // without one it takes bioEmptyRow, and both bind and respond to taps the same way.
            if (user != null && user.bio != null && !TextUtils.isEmpty(user.bio) && !TextUtils.isEmpty(user.bio.trim())) {
                if (phoneRow != -1)
                    bioSeparatorRow = rowCount++;
                if (hasUsername) {
                    bioRow = rowCount++;
                } else {
                    bioEmptyRow = rowCount++;
                }
            }
            if (hasUsername) {
                usernameRow = rowCount++;
            }

            // The divider appears only when some info row exists and the profile is someone
            // else's.
            if ((phoneRow != -1 || bioRow != -1 || bioEmptyRow != -1 || usernameRow != -1) && !isSelfUser()) {
                sectionDividerRow = rowCount++;
            }

            if (!isSelfUser()) {

                notificationsRow = rowCount++;
                if (user != null && user.count_common_groups > 0) {
                    commonGroupsRow = rowCount++;
                }

            }

            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                sharedMediaRow = rowCount++;
            }
            if (hasMelvavioPage) {
                melvavioRow = rowCount++;
            }
            // Links always get a range; an empty list makes linkItemsCount 0 and the range empty.
            if (profileLinks != null) {
                linkItemsStartRow = rowCount;
                linkItemsCount = profileLinks.size();
                rowCount += linkItemsCount;
            }
        } else if (isChannel) {
            rowHeader = rowCount;
            rowCount++;
            if (channelInfo != null && chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewInfo)) {
                if (channelInfo.description != null && !channelInfo.description.isEmpty()) {
                    descriptionRow = rowCount++;

                }

                if (channelInfo.username != null && !channelInfo.username.isEmpty()) {
                    shareLinkRow = rowCount++;
                }

                // Since the header holds position 0, a present description or share row is at
                // least 1, so > 0 means present.
                if (descriptionRow > 0 || shareLinkRow > 0) {
                    sectionDividerRow = rowCount++;
                }
            }
            notificationsRow = rowCount++;
            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                sharedMediaRow = rowCount++;
            }
            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers)) {
                membersListRow = rowCount++;
            }
            if (hasMelvavioPage) {
                melvavioRow = rowCount++;
            }
            if (profileLinks != null) {
                linkItemsStartRow = rowCount;
                linkItemsCount = profileLinks.size();
                rowCount += linkItemsCount;
            }
            // The leave or join row is shown unless RemoveObject access is held.
            if (chatHolder == null || chatHolder.chat == null
                    || chatHolder.chat.access == null || !chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.RemoveObject)) {
                leaveRow = rowCount++;
            }
            rowSpacerEnd = rowCount++;
        } else if (isService) {
            rowHeader = rowCount;
            rowCount++;
            if (serviceInfo != null && chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewInfo)) {
                if (serviceInfo.description != null && !serviceInfo.description.isEmpty()) {
                    descriptionRow = rowCount++;

                }
            }
            notificationsRow = rowCount++;
            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                sharedMediaRow = rowCount++;
            }
            if (hasMelvavioPage) {
                melvavioRow = rowCount++;
            }
            if (profileLinks != null) {
                linkItemsStartRow = rowCount;
                linkItemsCount = profileLinks.size();
                rowCount += linkItemsCount;
            }
            rowSpacerEnd = rowCount++;
        } else if (isBot) {
            rowHeader = rowCount;
            rowCount++;
            if (botInfo != null && chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewInfo)) {
                if (botInfo.description != null && !botInfo.description.isEmpty()) {
                    descriptionRow = rowCount++;

                }
            }
            if (botInfo != null && (botInfo.username != null && !botInfo.username.isEmpty())) {
                shareLinkRow = rowCount++;
            }
            notificationsRow = rowCount++;
            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                sharedMediaRow = rowCount++;
            }
            if (hasMelvavioPage) {
                melvavioRow = rowCount++;
            }
            if (profileLinks != null) {
                linkItemsStartRow = rowCount;
                linkItemsCount = profileLinks.size();
                rowCount += linkItemsCount;
            }

            rowSpacerEnd = rowCount++;
        } else if (isGroup) {
            rowHeader = rowCount;
            rowCount++;
            if (groupInfo != null && chatHolder != null && chatHolder.chat != null &&
                    chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewInfo)) {
                if (groupInfo.description != null && !groupInfo.description.isEmpty()) {
                    descriptionRow = rowCount++;
                    sectionDividerRow = rowCount++;

                }
            }
            notificationsRow = rowCount++;
            if (chatHolder != null && chatHolder.chat != null
                    && chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                sharedMediaRow = rowCount++;
            }
            if (chatHolder != null && chatHolder.chat != null &&
                    chatHolder.chat.access != null && chatHolder.chat.access.contains(ChatObject.ChatAccessEnum.AddMember)) {
                addMembersRow = rowCount++;
            }
            if (profileLinks != null) {
                linkItemsStartRow = rowCount;
                linkItemsCount = profileLinks.size();
                rowCount += linkItemsCount;
            }

            rowSpacerEnd = rowCount++;
            addMemberRow = rowCount++;
            rowSpacerAfterInfo = rowCount++;
            // While members are being added, a loading row comes before the member list and shifts
            // every member row down by one.
            if (isMembersLoading) {
                pendingRow = rowCount++;
            }
            membersStartRow = rowCount;
            // memberGuids must exist here; onFragmentCreate creates it for groups.
            rowCount += memberGuids.size();
            rowsEnd = rowCount;
            if (hasMoreMembers) {
                loadMoreRow = rowCount++;

            } else {
                loadMoreRow = -1;
            }

        }
    }

    /**
     * Activity results are forwarded unchanged to avatarPicker, which handles camera and gallery
     * picks.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onTransitionAnimationEnd(boolean backward, boolean startedTracking) {

    }

    /**
     * A second call while loading does nothing. Otherwise it sets the flag, renumbers rows to
     * insert the pending row and refreshes the list.
     */
    void setMembersLoading() {
        if (isMembersLoading) {
            return;
        }
        isMembersLoading = true;

        updateRows();
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }

    private static void onEmptyClick(View view) {

    }

}
