/*
 * Edits a group's or channel's title, description, avatar, link and options, and can delete the
 * chat. createView builds one scrolling form whose sections depend on the chat type and the chat's
 * access flags. Text watchers and click listeners only record edits, in boolean flags and in
 * fields such as isPrivateChannel or signMessages. The Done menu item (id 1) reads those flags and
 * calls saveGroupChanges or saveChannelChanges, which run RxJava requests, store results off the
 * main thread, post chatInfoChanged and close the page. Observers added in onFragmentCreate
 * trigger invite-link and chat-info reloads, deferred to onResume while the page is paused.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.melvavio.main.R;

import com.jakewharton.rxbinding2.widget.RxTextView;

import ir.velsavan.iptv.helper.StringUtils;

import cells.ShadowSectionCell;
import cells.TextInfoPrivacyCell;

import io.reactivex.Observable;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.AvatarPicker;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.rghapp.components.EditTextBoldCursor;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.CheckUsernameInput;
import ir.velsavan.iptv.model.CheckUsernameOutput;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.EditChannelInfoInput2;
import ir.velsavan.iptv.model.messenger.EditChannelInfoOutput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetChannelLinkInput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkOutput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkInput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkOutput;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.RemoveChannelInput;
import ir.velsavan.iptv.model.messenger.RemoveGroupInput;
import ir.velsavan.iptv.model.messenger.RemoveGroupOrChannelOutput;
import ir.velsavan.iptv.model.messenger.UpdateChannelUsernameInput;
import ir.velsavan.iptv.model.messenger.UpdateChannelUsernameOutput;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import logging.ErrorLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import localization.StringResources;

/**
 * Acts as the AvatarPicker listener for uploads and as a NotificationCenter observer for link,
 * removal, close and info-change events; onFragmentCreate sets up both, and onFragmentDestroy
 * removes the observers.
 */
public class ChannelEditInfoFragment extends ActionBarHost implements AvatarPicker.Listener, NotificationCenter.Observer {

    LinearLayout headerLayout;
    AvatarImageView avatarView;
    RadialProgressView avatarProgressView;
    ProfileInfoHolder avatarPlaceholder;
    CheckProgressView doneSpinner;
    AlertDialog activeDialog;
    EditTextBoldCursor titleEditText;
    View topDivider;
    LinearLayout descriptionLayout;
    EditTextBoldCursor descriptionEditText;
    LinearLayout chatHistoryOptions;
    ShadowSectionCell historyDivider;
    HeaderCell linkTitleView;
    /**
     * Shown only for private channels by updateLinkSection; its text is joinLink or a loading
     * text, and a tap opens InviteLinkFragment only with SetJoinLink access.
     */
    private TextButtonCell inviteLinkView;

    LinearLayout usernameRow;
    /**
     * Built only in the super-admin channel section; its current text is what saveChannelChanges
     * sends when isUsernameChanged is set.
     */
    EditTextBoldCursor usernameEditText;
    EditText atSignEditText;
    /**
     * Shows local validation errors and server availability results from checkUsername;
     * updateLinkSection hides it for private channels or when it holds no text.
     */
    TextView usernameStatusView;
    TextInfoPrivacyCell linkHelpText;
    ShadowSectionCell linkInfoView;
    LinearLayout linkSection;
    /**
     * Built only for groups whose access includes SetJoinLink; loadGroupInviteLink fills it when
     * its request returns.
     */
    TextButtonCell groupInviteLinkView;
    /**
     * Null until loadChannelInviteLink returns; while it is null, updateLinkSection shows a
     * loading text in the invite row.
     */
    private String joinLink;

    /**
     * Taken from editInfoInput.cachedChat in the constructor and null when there is no cached
     * chat, which is why createView guards most of its uses.
     */
    ChatObject chat;
    ActionBarMenuItem doneButton;

    /**
     * The avatar currently shown: the chat's thumbnail at first, then each uploaded file passed to
     * applyAvatar.
     */
    FileInlineObject selectedAvatar;
    AnimatorSet doneAnimator;
    AnimatorSet progressAnimator;
    /**
     * Recomputed on every title edit by comparing the trimmed text with the stored title, so
     * undoing an edit clears it; a successful channel save also clears it.
     */
    boolean isTitleChanged;
    /**
     * Recomputed on every description edit against the stored description of the matching info
     * object; a successful channel save also clears it.
     */
    boolean isDescriptionChanged;
    /**
     * Set when the public/private radios actually switch and not cleared afterwards, so switching
     * there and back still sends channel_type on save.
     */
    private boolean isChannelTypeChanged;
    private boolean isHistoryChanged;
    boolean canEditLink = true;
    /**
     * Blocks repeated Done taps while a save is running; cleared when a save ends with the
     * blank-title toast, a reply or an error.
     */
    boolean isSaving;
    private boolean isEventMessagesEnabled;

    RadioCell privateOption;
    RadioCell publicOption;
    RadioCell historyHiddenOption;
    RadioCell historyVisibleOption;
    TextButtonCell deleteButton;
    /**
     * Group setting read from groupInfo.chat_history_for_new_members and flipped by the two
     * history radios; saveGroupChanges maps it back to Hidden or Visible.
     */
    boolean isHistoryHidden;
    /**
     * Holds the current resolveChat subscription so reloadChatInfo can dispose it before starting
     * another.
     */
    io.reactivex.observers.DisposableObserver chatInfoDisposable;

    AvatarPicker imagePicker;
    /**
     * Read from channel_type in the constructor and switched by the visibility radios; it decides
     * which link row updateLinkSection shows and which channel_type is sent on save.
     */
    private boolean isPrivateChannel;
    /**
     * Set by any tap on the sign switch, even one that toggles it back to its first value.
     */
    private boolean isSignMessagesChanged;
    FrameLayout signMessagesLayout;
    TextSwitchCell signMessagesSwitch;
    TextInfoPrivacyCell signMessagesInfoText;
    View signDivider;
    ShadowSectionCell linkDivider;
    ShadowSectionCell groupBottomDivider;
    TextInfoPrivacyCell deleteInfoText;
    FrameLayout deleteLayout;
    private ShadowSectionCell glassDivider;
    /**
     * Means the username should be sent on save, not just that it was edited: checkUsername sets
     * it only for an empty field or a name the server reports as free, and clears it on every
     * other result.
     */
    boolean isUsernameChanged;
    boolean isGlassMessageChanged;
    private HeaderCell glassMessageTitle;
    private CheckBoxCell glassMessageSwitch;
    boolean isWaitingForImage;
    ShadowSectionCell publicOptionDivider;
    /**
     * The pending server username check; each new checkUsername call disposes it so only the
     * latest text can update the status.
     */
    Disposable usernameCheckDisposable;
    /**
     * Set by joinLinkChanged for this chat and consumed in onResume, so the link is refetched when
     * the page is shown again rather than at once.
     */
    boolean needsLinkReload;
    private HeaderCell chatHistoryTitleView;
    /**
     * Set when chatInfoChanged arrives while the page is paused; onResume then runs the deferred
     * reloadChatInfo.
     */
    boolean isPendingReload;
    LinearLayout contentLayout;
    LinearLayout visibilityLayout;
    boolean isPublicLinkShown;
    LinearLayout privateLinkSection;
    /**
     * Source data for the form; reloadChatInfo replaces it with a freshly resolved ChatInfo.
     */
    MessengerManager2.ChatInfo editInfoInput;


    /**
     * Copies the cached chat and, for channels, the sign-messages and private/public settings
     * before any view exists, because createView reads these fields to set up its rows. If chat or
     * channelInfo is missing, the lookup throws, the error is logged, and signMessages and
     * isPrivateChannel keep their default false.
     */
    public ChannelEditInfoFragment(MessengerManager2.ChatInfo editInfoInput) {
        new ArrayList<>();
        this.fragmentType = FragmentType.Messenger;
        fragmentName = "ChannelEditInfoActivity";

        if (editInfoInput.cachedChat != null)
            chat = editInfoInput.cachedChat.chat;
        try {
            if (chat.isChannel()) {
                ChannelInfoObject channelInfo = editInfoInput.channelInfo;
                signMessages = channelInfo.sign_messages;
                isPrivateChannel = channelInfo.channel_type == ChannelInfoObject.ChannelTypeEnum.Private;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        this.editInfoInput = editInfoInput;
        avatarPlaceholder = new ProfileInfoHolder();
        // The picker is bound to the chat guid here; its delegate and fragment are attached later
        // in onFragmentCreate.
        imagePicker = new AvatarPicker(ApplicationLoader.applicationContext, editInfoInput.guid);
    }


    /**
     * Maps the tapped dialog row to a picker action: row 0 opens the camera and row 1 the gallery,
     * in the same order as the items built in showAvatarPicker.
     */
    private void onAvatarDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            imagePicker.openCamera();
        } else if (which == 1) {
            imagePicker.openGallery();
        } else if (which == 2) {
            selectedAvatar = null;
            avatarView.setImage((FileInlineObject) null, "50_50", avatarPlaceholder);
        }
    }

    /**
     * Shows the camera/gallery chooser when the avatar is tapped; without a parent activity or
     * without ChangeInfo access the tap does nothing.
     */
    private void showAvatarPicker(View v) {
        if (getParentActivity() == null) return;
        if (!hasChangeInfoAccess())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        CharSequence[] items = new CharSequence[]{StringResources.getString(R.string.FromCamera), StringResources.getString(R.string.FromGalley)};
        builder.setItems(items, (dialog, which) -> onAvatarDialogClick(dialog, which));
        AlertDialog dialog = builder.create();
        showDialog(dialog);
    }

    /**
     * Treats the keyboard's Done key in the description as a tap on the Done menu item, so it runs
     * the same validation and save path; for other actions, or before the menu item exists, it
     * returns false and default handling goes on.
     */
    private boolean onDescriptionEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (doneButton != null) {
                doneButton.performClick();
                return true;
            }
        }
        return false;
    }


    /**
     * Flips signMessages and updates the switch to match; because the changed flag stays set, save
     * sends sign_messages whenever the switch was touched at all.
     */
    private void onSignMessagesClick(View view) {
        isSignMessagesChanged = true;
        signMessages = !signMessages;
        ((TextSwitchCell) view).setChecked(signMessages);
    }


    /**
     * Hides the upload spinner with a fade and shows the uploaded file in the avatar view, with
     * the same "50_50" argument the other avatar calls use.
     */
    private void applyAvatar(FileInlineObject fileInlineObject) {
        setProgressVisible(false, true);

        selectedAvatar = fileInlineObject;
        avatarView.setImage(selectedAvatar, "50_50", avatarPlaceholder);

        if (isWaitingForImage) {
            try {
                if (activeDialog != null && activeDialog.isShowing()) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            isSaving = false;
            doneButton.performClick();
        }
    }

    @Override
    public void onFileUploaded(FileInlineObject fileInlineObject) {
        // Posts to the UI thread because applyAvatar changes views and starts an animation.
        AndroidUtilities.runOnUIThread(() -> applyAvatar(fileInlineObject));
    }

    @Override
    public void onAvatarReady(AvatarObject photoThumb) {

    }

    @Override
    public void onImageSelected(String path) {

    }

    /**
     * Fades the upload spinner out; the avatar shown before the upload stays in place.
     */
    @Override
    public void onUploadFailed() {
        setProgressVisible(false, true);

    }

    /**
     * Checks a username typed into the username field. Empty text hides the status and marks the
     * username as changed, so saving sends an empty username. Text shorter than 5 characters shows
     * an error and clears the flag. Any other text is checked locally and then against
     * the server. Each call disposes the previous check so that an older reply cannot overwrite a
     * newer status.
     */
    private void checkUsername(Object text) throws Exception {
        // Cancels the earlier server check first, even when the new text fails locally, so a late
        // reply for older text cannot change the status or isUsernameChanged.
        if (usernameCheckDisposable != null) usernameCheckDisposable.dispose();
        // Checked on trimmed text, so a field of only spaces counts as empty.
        if (text.toString().trim().length() == 0) {
            usernameStatusView.setVisibility(View.GONE);
            isUsernameChanged = true;
            return;
        }
        // Length uses the untrimmed text: "abcd" (4 characters) stops here with the error, while
        // "abcde" (5) goes on to the character checks.
        if (text.toString().length() < 5) {
            usernameStatusView.setVisibility(View.VISIBLE);
            usernameStatusView.setText("حداقل طول مجاز ۵ کاراکتر است");
            usernameStatusView.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_600));
            isUsernameChanged = false;
            return;
        }

        // Validate the characters locally before asking the server
        boolean match = true;
        if (text.toString().length() == 0 || text.toString().trim().length() == 0)
            match = false;


        // A leading or trailing underscore is rejected, for example "_news" or "news_"; the loop
        // below can still overwrite this message.
        if (text.toString().startsWith("_") || text.toString().endsWith("_")) {
            usernameStatusView.setText(StringResources.getStringByKey("UsernameInvalid", R.string.UsernameInvalid));
            usernameStatusView.setTag("windowBackgroundWhiteRedText4");
            usernameStatusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText4"));
            match = false;
        }
        // Stops at the first bad character: a leading digit gets its own message, as in "9news",
        // and any character outside ASCII letters, digits and underscore, such as the dash in
        // "news-tv", gets the general invalid message.
        for (int i = 0; i < text.toString().length(); i++) {
            char ch = text.toString().charAt(i);
            if (i == 0 && ch >= '0' && ch <= '9') {
                usernameStatusView.setText(StringResources.getStringByKey("UsernameInvalidStartNumber", R.string.UsernameInvalidStartNumber));
                usernameStatusView.setTag("windowBackgroundWhiteRedText4");
                usernameStatusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText4"));
                match = false;
                break;
            }
            if (!(ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == '_')) {
                usernameStatusView.setText(StringResources.getStringByKey("UsernameInvalid", R.string.UsernameInvalid));
                usernameStatusView.setTag("windowBackgroundWhiteRedText4");
                usernameStatusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText4"));
                match = false;
                break;
            }
        }
        // Cleared before the server answers, so a save started meanwhile does not send an
        // unconfirmed name; only the availability reply can set it again.
        isUsernameChanged = false;
        if (match) {
            usernameStatusView.setVisibility(View.VISIBLE);
            usernameStatusView.setText("در حال بررسی نام ...");
            usernameStatusView.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.grey_500));
            // The text arriving here was lowercased by bindUsernameDebounce before the debounce.
            usernameCheckDisposable = getMessengerApi().checkUsername(new CheckUsernameInput(text.toString()))
                    .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<CheckUsernameOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<CheckUsernameOutput> output) {
                            // Only data.exist marks the name as taken; a null output or missing
                            // data falls into the available branch.
                            if (output != null && (output.data != null && output.data.exist)) {
                                usernameStatusView.setVisibility(View.VISIBLE);
                                usernameStatusView.setText("این نام قبلا استفاده شده است");
                                usernameStatusView.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_600));
                                isUsernameChanged = false;
                            } else {
                                usernameStatusView.setVisibility(View.VISIBLE);
                                usernameStatusView.setText("این نام قابل استفاده است");
                                usernameStatusView.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.green_400));
                                isUsernameChanged = true;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request the status text is emptied and isUsernameChanged
                            // stays false, so the username is not sent on save.
                            usernameStatusView.setVisibility(View.VISIBLE);
                            usernameStatusView.setText("");
                            usernameStatusView.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.grey_500));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Runs from the positive button of showDeleteConfirm; the dialog and button index are not
     * used.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteGroupOrChannel();
    }

    private void updateLinkSection() {
        // publicOptionDivider exists only when the super-admin channel section was built, so for
        // groups and other channels this method does nothing.
        if (publicOptionDivider == null) {
            return;
        }
        if (!isPrivateChannel && !canEditLink) {
            linkHelpText.setText(StringResources.getStringByKey("ChangePublicLimitReached", R.string.ChangePublicLimitReached));
            linkHelpText.setTag("windowBackgroundWhiteRedText4");
            linkHelpText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText4"));
            linkSection.setVisibility(View.GONE);
            publicOptionDivider.setVisibility(View.GONE);
            linkDivider.setVisibility(View.VISIBLE);
            if (isPublicLinkShown) {
                linkInfoView.setVisibility(View.VISIBLE);
                privateLinkSection.setVisibility(View.GONE);
                linkHelpText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(linkHelpText.getContext(), R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                linkDivider.setBackgroundDrawable(null);
            } else {
                linkDivider.setBackgroundDrawable(ThemeUtils.getThemedDrawable(linkDivider.getContext(), R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                linkHelpText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(linkHelpText.getContext(), R.drawable.greydivider, "windowBackgroundGrayShadow"));
                linkInfoView.setVisibility(View.GONE);
                privateLinkSection.setVisibility(View.VISIBLE);
            }
            if (chatHistoryTitleView != null) {
                chatHistoryTitleView.setVisibility(View.GONE);
                chatHistoryOptions.setVisibility(View.GONE);
                historyDivider.setVisibility(View.GONE);
            }
        } else {
            // The branch taken while canEditLink is true: colours, dividers and texts are switched
            // between the invite-link and username variants.
            linkHelpText.setTag("windowBackgroundWhiteGrayText4");
            linkHelpText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText4"));
            publicOptionDivider.setVisibility(View.VISIBLE);
            linkDivider.setVisibility(View.GONE);
            linkHelpText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(linkHelpText.getContext(), R.drawable.greydivider, "windowBackgroundGrayShadow"));
            privateLinkSection.setVisibility(View.GONE);
            linkSection.setVisibility(View.VISIBLE);
            linkInfoView.setVisibility(View.GONE);
            // For public channels the help text is formatted with the localized app name.
            linkHelpText.setText(isPrivateChannel ? StringResources.getStringByKey("ChannelPrivateLinkHelp", R.string.ChannelPrivateLinkHelp) : StringResources.formatString(R.string.ChannelUsernameHelp, StringResources.getString(R.string.AppNameFarsi)));
            linkTitleView.setText(isPrivateChannel ? StringResources.getStringByKey("ChannelInviteLinkTitle", R.string.ChannelInviteLinkTitle) : StringResources.getStringByKey("ChannelLinkTitle", R.string.ChannelLinkTitle));
            usernameRow.setVisibility(isPrivateChannel ? View.GONE : View.VISIBLE);
            inviteLinkView.setVisibility(isPrivateChannel ? View.VISIBLE : View.GONE);
            linkSection.setPadding(0, 0, 0, isPrivateChannel ? 0 : AndroidUtilities.dp(7));
            // Reads joinLink, so when loadChannelInviteLink calls this method after the link
            // arrives, the loading text is replaced.
            inviteLinkView.setText(joinLink != null ? "" + joinLink : StringResources.getStringByKey("Loading", R.string.Loading), false);
            // length() counts the status text, so an empty status stays hidden even for a public
            // channel.
            usernameStatusView.setVisibility((!isPrivateChannel && usernameStatusView.length() != 0) ? View.VISIBLE : View.GONE);
            if (chatHistoryTitleView != null) {
                chatHistoryTitleView.setVisibility(isPrivateChannel ? View.VISIBLE : View.GONE);
                chatHistoryOptions.setVisibility(isPrivateChannel ? View.VISIBLE : View.GONE);
                historyDivider.setVisibility(isPrivateChannel ? View.VISIBLE : View.GONE);
            }
        }

        // Both radios are set from the same field, so exactly one of them is checked after each
        // switch.
        publicOption.setChecked(!isPrivateChannel, true);
        privateOption.setChecked(isPrivateChannel, true);

        // Removes focus from the username field, which may have just been hidden, and closes the
        // keyboard.
        usernameEditText.clearFocus();
        AndroidUtilities.hideKeyboard(titleEditText);
    }

    /**
     * Fetches the channel's join link and stores it in joinLink, then refreshes the link area. An
     * empty or missing link is replaced by a fixed placeholder text. Errors are ignored, so the
     * loading text remains. The subscription joins compositeDisposable like the other requests.
     */
    void loadChannelInviteLink() {
        GetChannelLinkInput getChannelLinkInput = new GetChannelLinkInput(chat.object_guid);

        Disposable disposable = getMessengerApi().getChannelLink(getChannelLinkInput).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<GetChannelLinkOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetChannelLinkOutput> getChannelInviteLinkOutputMessangerOutput) {
                if (getChannelInviteLinkOutputMessangerOutput.data.join_link != null && !getChannelInviteLinkOutputMessangerOutput.data.join_link.isEmpty())
                    joinLink = getChannelInviteLinkOutputMessangerOutput.data.join_link;
                else
                    joinLink = "ایجاد لینک دعوت";
                updateLinkSection();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Fetches the group's join link; a missing output, data or link becomes a fixed placeholder
     * text. With SetJoinLink access the row shows the text and opens InviteLinkFragment on tap;
     * without it the row shows a different fixed text. Errors are ignored.
     */
    void loadGroupInviteLink() {
        GetGroupLinkInput getGroupInviteLinkInput = new GetGroupLinkInput(chat.object_guid);
        Disposable disposable = getMessengerApi().getGroupLink(getGroupInviteLinkInput)
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<GetGroupLinkOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetGroupLinkOutput> getGroupLinkOutputMessangerOutput) {
                        String str;
                        if (getGroupLinkOutputMessangerOutput == null || getGroupLinkOutputMessangerOutput.data == null || getGroupLinkOutputMessangerOutput.data.join_link == null) {
                            str = "ایجاد لینک دعوت";
                        } else {
                            str = getGroupLinkOutputMessangerOutput.data.join_link;
                        }
                        // onResume can start this request for any group after joinLinkChanged,
                        // including one whose link row was never built, so a missing row ends the
                        // callback here.
                        if (groupInviteLinkView == null) {
                            return;
                        }
                        if (chat != null && chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink)) {
                            groupInviteLinkView.setText(str, false);
                            groupInviteLinkView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presentFragment(new InviteLinkFragment(chat));
                                }
                            });
                        } else {
                            groupInviteLinkView.setText("هنوز ایجاد نشده", false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(disposable);
    }


    /**
     * Re-resolves the chat by guid and type, stores the new ChatInfo on a computation thread, then
     * on the main thread calls openSettingsPage, which closes the page if settings access is gone.
     * Errors are ignored.
     */
    void reloadChatInfo() {

        if (editInfoInput == null) {
            return;
        }
        // Disposing the previous resolve stops two reloads from racing, so only the latest reaches
        // openSettingsPage.
        if(chatInfoDisposable!=null)
            chatInfoDisposable.dispose();
        chatInfoDisposable = getMessengerManager().resolveChat(editInfoInput.guid, editInfoInput.type, null, null, null, null, null, null)
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnNext(new Consumer<MessengerManager2.ChatInfo>() {
                    @Override
                    public void accept(MessengerManager2.ChatInfo chatInfo) throws Exception {
                        ChannelEditInfoFragment.this.editInfoInput = chatInfo;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessengerManager2.ChatInfo>() {
                    @Override
                    public void onNext(MessengerManager2.ChatInfo chatInfo) {
                        openSettingsPage();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(chatInfoDisposable);
    }

    /**
     * Sends removeGroup or removeChannel according to the chat type; other types return without a
     * request. The reply's chat_update is applied on an IO thread, then on the main thread
     * chatRemoved is posted with the guid and the page closes. Errors are ignored and the page
     * stays open.
     */
    void deleteGroupOrChannel() {
        Disposable disposable = null;
        // The guid is captured up front because the main-thread callback posts it after the
        // request completes.
        String group_guid = chat.object_guid;
        Observable removeObservable = null;
        if (chat.isGroup()) {
            removeObservable = getMessengerApi().removeGroup(new RemoveGroupInput(group_guid));
        } else if (chat.isChannel()) {
            removeObservable = getMessengerApi().removeChannel(new RemoveChannelInput(group_guid));
        }
        if (removeObservable == null) return;
        disposable = (Disposable) removeObservable
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<MessangerOutput<RemoveGroupOrChannelOutput>>() {
                    @Override
                    public void accept(MessangerOutput<RemoveGroupOrChannelOutput> removeGroupOutputMessangerOutput) throws Exception {
                        if (removeGroupOutputMessangerOutput != null && removeGroupOutputMessangerOutput.data != null && removeGroupOutputMessangerOutput.data.chat_update != null) {
                            getMessengerManager().processChatUpdate(removeGroupOutputMessangerOutput.data.chat_update);
                        }
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<RemoveGroupOrChannelOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<RemoveGroupOrChannelOutput> removeGroupOutputMessangerOutput) {
                        getNotificationCenter().postNotification(NotificationCenter.chatRemoved, group_guid);
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * False when chat or its access list is missing; gates editing of the title and description
     * and opening the avatar picker.
     */
    boolean hasChangeInfoAccess() {
        return chat != null &&
                (chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo));
    }

    /**
     * Connects the picker back to this fragment and subscribes to four notifications;
     * onFragmentDestroy removes the same four, so the two lists must change together.
     */
    @Override
    public boolean onFragmentCreate() {
        imagePicker.delegate = this;
        imagePicker.fragment = this;

        getNotificationCenter().addObserver(this, NotificationCenter.joinLinkChanged);

        getNotificationCenter().addObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.chatClosed);
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoChanged);

        return super.onFragmentCreate();
    }

    /**
     * Closes this page unless the cached chat reports access to the settings page. The page also
     * closes when editInfoInput, its cached chat or the access list is missing, because openChat
     * starts as true.
     */
    void openSettingsPage() {
        boolean openChat = true;
        if (editInfoInput != null)
            if (editInfoInput.cachedChat != null)
                if (editInfoInput.cachedChat.chat != null)
                    if (editInfoInput.cachedChat.chat.access != null)
                        openChat = !editInfoInput.cachedChat.chat.hasAccessToViewSettingPage();

        if (openChat) {
            // Finishes normally when this page is the top fragment, otherwise removes it from the
            // back stack without closing the page on top.
            if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()) {
                finishFragment();
            } else {
                removeSelfFromStack();
            }
        }

    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (imagePicker != null) {
            imagePicker.destroy();
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.joinLinkChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatClosed);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoChanged);
        // Undoes the adjust-resize request that onResume makes under this fragment's classGuid.
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
    }

    /**
     * Requests adjust-resize input handling under classGuid, then runs work deferred while paused:
     * a link refetch after joinLinkChanged and a chat reload after chatInfoChanged. Each flag is
     * cleared right after its request starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);

        if (needsLinkReload) {
            // Every non-group chat, channels included, takes the channel link request.
            if (chat.isGroup()) {
                loadGroupInviteLink();
            } else {
                loadChannelInviteLink();
            }
            needsLinkReload = false;
        }

        if (isPendingReload) {
            reloadChatInfo();
            isPendingReload = false;
        }
    }


    /**
     * Feeds username edits into checkUsername; the subscription lives in compositeDisposable with
     * the other requests.
     */
    void bindUsernameDebounce(final EditText editText, final int delay) {
        // RxTextView emits the current text on subscribe, and skip(1) drops it so the prefilled
        // username is not checked when the page opens. Later values are lowercased and passed on
        // only after delay ms without further typing; for example, with delay 400, typing "Chan"
        // and then "Channel1" within 400 ms checks only "channel1". debounce emits on a background
        // scheduler, so observeOn moves the result to the main thread before checkUsername updates
        // views.
        Disposable dis = RxTextView.textChanges(editText).skip(1).map(new Function<CharSequence, Object>() {
            @Override
            public Object apply(CharSequence charSequence) throws Exception {
                return charSequence.toString().toLowerCase();
            }
        }).debounce(delay, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> checkUsername(value));
        compositeDisposable.add(dis);
    }

    /**
     * Builds the action bar and the whole form once. Sections are added in order: header with
     * avatar and title, description, then link, visibility, history, glass-message, sign and
     * delete sections chosen by chat type and access. Initial values are written after the text
     * watchers exist, so the watchers recompute the change flags from the stored data.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow; 1 is the Done item created below with addItemWithWidth.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (isSaving) {
                        return;
                    }
                    // An empty title is refused with a 200 ms vibration and a shake of the field;
                    // a title of only spaces passes here and is caught by the save methods.
                    if (titleEditText.length() == 0) {
                        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(200);
                        }
                        AndroidUtilities.shakeView(titleEditText, 2.0F, 0);
                        return;
                    }
                    // Groups and channels look at different flags: username, sign-messages and
                    // type changes count only for channels, history and glass-message changes only
                    // for groups. When nothing relevant changed, Done just closes the page.
                    if (chat.isGroup() && (isTitleChanged || isDescriptionChanged || isHistoryChanged || isGlassMessageChanged) ||
                            chat.isChannel() && (isTitleChanged || isDescriptionChanged || isUsernameChanged || isSignMessagesChanged || isChannelTypeChanged)) {
                        isSaving = true;
                        if (chat.isGroup()) {
                            saveGroupChanges();
                        } else if (chat.isChannel()) {
                            saveChannelChanges();
                        }
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        // Id 1 routes taps on this 56 dp wide item to the save branch in onItemClick.
        doneButton = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));

        // The spinner sits inside the Done item and starts invisible; setSavingState cross-fades
        // between it and the check icon.
        doneSpinner = new CheckProgressView(context, 1);
        doneButton.addView(doneSpinner, LayoutHelper.createFrame(-1, -1));
        doneSpinner.setVisibility(View.INVISIBLE);

        // fillViewport stretches the form to the screen height when it is short, and the
        // ScrollView scrolls it when it is long.
        this.fragmentView = new ScrollView(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        ScrollView scrollView = (ScrollView) fragmentView;
        scrollView.setFillViewport(true);

        contentLayout = new LinearLayout(context);
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(-1, -2));

        contentLayout.setOrientation(LinearLayout.VERTICAL);

        actionBar.setTitle(StringResources.getString(R.string.ChannelEdit));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        contentLayout.addView(headerLayout, LayoutHelper.createLinear(-1, -2));

        FrameLayout frameLayout = new FrameLayout(context);
        headerLayout.addView(frameLayout, LayoutHelper.createLinear(-1, -2));

        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(32));
        // The placeholder starts with no name; the title watcher passes it the current title on
        // each edit.
        avatarPlaceholder.setInfo(5, null, null, false);
        avatarPlaceholder.setPlaceholderMode(true);
        // Gravity and side margins are mirrored for RTL, placing the 64 dp avatar 16 dp from the
        // leading edge and 12 dp from the top and bottom.
        frameLayout.addView(avatarView, LayoutHelper.createFrameWithGravity(64, 64, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 0 : 16, 12, StringResources.isRTL ? 16 : 0, 12));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x55000000);
        // When an avatar image is loaded, a dark circle is drawn under the spinner. The paint
        // alpha 85 matches the 0x55 alpha of its colour and is scaled by the image's current
        // alpha; an image at alpha 0.5 gives (int)(85 × 0.5) = 42.
        avatarProgressView = new RadialProgressView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (avatarView != null && avatarView.getImageReceiver().hasImage()) {
                    paint.setAlpha((int) (85.0f * avatarView.getImageReceiver().getCurrentAlpha()));
                    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, AndroidUtilities.dp(32), paint);
                }
                super.onDraw(canvas);
            }
        };
        avatarProgressView.setSize(AndroidUtilities.dp(32));
        avatarProgressView.setProgressColor(-1);
        frameLayout.addView(avatarProgressView, LayoutHelper.createFrameWithGravity(64, 64, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 0 : 16, 12, StringResources.isRTL ? 16 : 0, 12));
        // Starts hidden at alpha 0 without animation; onUploadStarted fades it in.
        setProgressVisible(false, false);

        avatarView.setOnClickListener(this::showAvatarPicker);

        titleEditText = new EditTextBoldCursor(context);
        if (chat != null && chat.isGroup()) {
            titleEditText.setHint(StringResources.getString(R.string.GroupName));
        } else {
            titleEditText.setHint(StringResources.getString(R.string.EnterChannelName));
        }
        titleEditText.setMaxLines(4);
        titleEditText.setGravity(Gravity.CENTER_VERTICAL | (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleEditText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        titleEditText.setBackgroundDrawable(ThemeUtils.getEditTextDrawable(context, false));
        titleEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleEditText.setPadding(0, 0, 0, AndroidUtilities.dp(8));
        // Editable only with ChangeInfo access; focusability follows, so a read-only field cannot
        // take focus.
        titleEditText.setEnabled(hasChangeInfoAccess());
        titleEditText.setFocusable(titleEditText.isEnabled());
        InputFilter[] inputFilters = InputFilterHelper.createFilters(60, 1, titleEditText);
        titleEditText.setFilters(inputFilters);

        titleEditText.setSingleLine(true);
        titleEditText.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleEditText.setCursorSize(AndroidUtilities.dp(20));
        titleEditText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleEditText.setCursorWidth(1.5f);

        // The 96 dp margin on the avatar side clears the 16 dp margin plus 64 dp avatar plus a 16
        // dp gap (16 + 64 + 16 = 96), mirrored for RTL.
        frameLayout.addView(titleEditText, LayoutHelper.createFrameWithGravity(-1, -2, 16, StringResources.isRTL ? 16 : 96, 0, StringResources.isRTL ? 96 : 16, 0));

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The placeholder gets the title, or null when the field is empty. The comparison
                // uses trimmed text, so "News " against a stored "News" counts as unchanged;
                // without a chat or its base object, any text counts as changed.
                avatarPlaceholder.setInfo(5, titleEditText.length() > 0 ? titleEditText.getText().toString() : null, null, false);
                avatarView.invalidate();
                String name = titleEditText.getText().toString().trim();
                if (chat != null && chat.abs_object != null) {
                    isTitleChanged = !StringUtils.isEqual(name, chat.abs_object.title);
                } else {
                    isTitleChanged = chat == null || chat.abs_object == null;
                }
            }
        });

        topDivider = new View(context);
        topDivider.setBackgroundColor(ThemeUtils.getColor("divider"));
        // chat may be null here when there was no cached chat.
        if (chat != null && chat.isChannel())
            contentLayout.addView(topDivider, new LinearLayout.LayoutParams(-1, 1));

        descriptionLayout = new LinearLayout(context);
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // The description block is attached only for channels and groups, though its editor is
        // built for every chat.
        if (chat != null && (chat.isChannel() || chat.isGroup()))
            contentLayout.addView(descriptionLayout, LayoutHelper.createLinear(-1, -2));

        descriptionEditText = new EditTextBoldCursor(context);
        descriptionEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descriptionEditText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        descriptionEditText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        descriptionEditText.setPadding(0, 0, 0, AndroidUtilities.dp(6));

        descriptionEditText.setBackgroundDrawable(null);
        descriptionEditText.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        descriptionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionEditText.setEnabled(hasChangeInfoAccess());
        descriptionEditText.setFocusable(descriptionEditText.isEnabled());
        InputFilter[] inputFilters2 = InputFilterHelper.createFilters(300, 15, descriptionEditText);
        descriptionEditText.setFilters(inputFilters2);
        descriptionEditText.setHint(StringResources.getString(R.string.DescriptionOptionalPlaceholder));
        descriptionEditText.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        descriptionEditText.setCursorSize(AndroidUtilities.dp(20));
        descriptionEditText.setCursorWidth(1.5f);
        descriptionLayout.addView(descriptionEditText, LayoutHelper.createLinearWithMargins(-1, -2, 17, 12, 17, 6));

        descriptionEditText.setOnEditorActionListener((v, actionId, event) -> onDescriptionEditorAction(v, actionId, event));

        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares the raw text with the description of the matching info object. A
                // missing info object means unchanged, a missing editInfoInput means changed, and
                // other chat types keep the flag as it was. Trailing spaces count as a change here
                // even though save trims them.
                String desc = descriptionEditText.getText().toString();
                if (editInfoInput == null)
                    isDescriptionChanged = true;

                else if (editInfoInput.type == ChatObject.ChatType.Channel) {
                    isDescriptionChanged = editInfoInput.channelInfo != null && !StringUtils.isEqual(desc, editInfoInput.channelInfo.description);
                } else if (editInfoInput.type == ChatObject.ChatType.Group) {
                    isDescriptionChanged = editInfoInput.groupInfo != null && !StringUtils.isEqual(desc, editInfoInput.groupInfo.description);
                }
            }
        });

        // Setting the stored text fires the watcher above, which finds it equal and leaves
        // isDescriptionChanged false.
        if (editInfoInput != null && editInfoInput.channelInfo != null && editInfoInput.channelInfo.description != null) {
            descriptionEditText.setText(editInfoInput.channelInfo.description);
        }

        if (editInfoInput != null && editInfoInput.groupInfo != null && editInfoInput.groupInfo.description != null) {
            descriptionEditText.setText(editInfoInput.groupInfo.description);
        }

        // Separates the header block from the sections below; groups that get history options
        // reuse this field for the divider after those options.
        historyDivider = new ShadowSectionCell(context);
        contentLayout.addView(historyDivider, LayoutHelper.createLinear(-1, -2));

        // The link area requires SetJoinLink for groups and ChangeInfo for channels; within it,
        // channels get the visibility and username controls only with SuperAdmin access.
        if (chat != null && chat.access != null && (chat.isGroup() && chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink) || chat.isChannel() && chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo))) {

            if (chat.isGroup()) {
                linkSection = new LinearLayout(context);
                linkSection.setOrientation(LinearLayout.VERTICAL);
                linkSection.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(linkSection, LayoutHelper.createLinear(-1, -2));

                linkTitleView = new HeaderCell(context);
                linkSection.addView(linkTitleView);
                linkTitleView.setText(StringResources.getString(R.string.ChannelInviteLinkTitle).toString());

                groupInviteLinkView = new TextButtonCell(context);
                groupInviteLinkView.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                groupInviteLinkView.setText(StringResources.getString(R.string.Loading).toString(), false);

                loadGroupInviteLink();
                linkSection.addView(groupInviteLinkView);

                groupBottomDivider = new ShadowSectionCell(context);
                contentLayout.addView(groupBottomDivider, LayoutHelper.createLinear(-1, -2));
            } else if (chat.isChannel()) {

            }

            if (chat.isChannel() && chat.access.contains(ChatObject.ChatAccessEnum.SuperAdmin)) {
                visibilityLayout = new LinearLayout(context);
                visibilityLayout.setOrientation(LinearLayout.VERTICAL);
                visibilityLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(visibilityLayout, LayoutHelper.createLinear(-1, -2));

                publicOption = new RadioCell(context);
                publicOption.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                publicOption.setTextAndValue(StringResources.getStringByKey("ChannelPublic", R.string.ChannelPublic), StringResources.getStringByKey("ChannelPublicInfo", R.string.ChannelPublicInfo), !isPrivateChannel);
                visibilityLayout.addView(publicOption, LayoutHelper.createLinear(-1, -2));
                publicOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the option that is already selected are ignored, so only a real
                        // switch marks the type as changed and relays out the link area.
                        if (!isPrivateChannel) return;
                        isChannelTypeChanged = true;
                        isPrivateChannel = false;
                        updateLinkSection();
                    }
                });

                privateOption = new RadioCell(context);
                privateOption.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                privateOption.setTextAndValue(StringResources.getStringByKey("ChannelPrivate", R.string.ChannelPrivate), StringResources.getStringByKey("ChannelPrivateInfo", R.string.ChannelPrivateInfo), isPrivateChannel);
                visibilityLayout.addView(privateOption, LayoutHelper.createLinear(-1, -2));
                privateOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPrivateChannel) return;
                        isChannelTypeChanged = true;
                        isPrivateChannel = true;
                        updateLinkSection();
                    }
                });

                publicOptionDivider = new ShadowSectionCell(context);
                contentLayout.addView(publicOptionDivider, LayoutHelper.createLinear(-1, -2));

                linkSection = new LinearLayout(context);
                linkSection.setOrientation(LinearLayout.VERTICAL);
                linkSection.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(linkSection, LayoutHelper.createLinear(-1, -2));

                linkTitleView = new HeaderCell(context);
                linkSection.addView(linkTitleView);

                usernameRow = new LinearLayout(context);
                // The username row is forced left-to-right on API 17 and later so the @ sign stays
                // before the name in RTL layouts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    usernameRow.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                }
                usernameRow.setOrientation(LinearLayout.HORIZONTAL);
                linkSection.addView(usernameRow, LayoutHelper.createLinearWithMargins(-1, 36, 17, 7, 17, 0));

                // A disabled EditText that only displays @ in front of the username field.
                atSignEditText = new EditText(context);
                atSignEditText.setText("@");
                atSignEditText.setGravity(Gravity.LEFT);
                atSignEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                atSignEditText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
                atSignEditText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                atSignEditText.setMaxLines(1);
                atSignEditText.setLines(1);
                atSignEditText.setEnabled(false);
                atSignEditText.setBackgroundDrawable(null);
                atSignEditText.setPadding(0, 0, 0, 0);
                atSignEditText.setSingleLine(true);
                atSignEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                atSignEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                usernameRow.addView(atSignEditText, LayoutHelper.createLinear(-2, 36));

                usernameEditText = new EditTextBoldCursor(context);
                usernameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                // Prefilled only for public channels. This happens before bindUsernameDebounce
                // subscribes, so skip(1) drops this text and opening the page starts no check.
                if (!isPrivateChannel && editInfoInput.channelInfo != null && editInfoInput.channelInfo.username != null) {
                    usernameEditText.setText(editInfoInput.channelInfo.username);
                }
                usernameEditText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
                usernameEditText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                usernameEditText.setMaxLines(1);
                usernameEditText.setLines(1);
                usernameEditText.setBackgroundDrawable(null);
                usernameEditText.setPadding(0, 0, 0, 0);
                usernameEditText.setSingleLine(true);
                usernameEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                usernameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                usernameEditText.setGravity(Gravity.LEFT);
                usernameEditText.setHint(StringResources.getStringByKey("ChannelUsernamePlaceholder", R.string.ChannelUsernamePlaceholder));
                usernameEditText.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                usernameEditText.setCursorSize(AndroidUtilities.dp(20));
                usernameEditText.setCursorWidth(1.5f);
                usernameRow.addView(usernameEditText, LayoutHelper.createLinear(-1, 36));
                // Lowercased username edits reach checkUsername after 400 ms without typing.
                bindUsernameDebounce(usernameEditText, 400);

                inviteLinkView = new TextButtonCell(context);
                inviteLinkView.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));

                linkSection.addView(inviteLinkView);
                inviteLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Private-channel invite link editing needs SetJoinLink as well as the
                        // SuperAdmin access that built this row.
                        if (chat == null || chat.access == null || !chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink))
                            return;

                        presentFragment(new InviteLinkFragment(chat));
                    }
                });

                usernameStatusView = new TextView(context);
                usernameStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                usernameStatusView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
                usernameStatusView.setVisibility(View.GONE);
                linkSection.addView(usernameStatusView, LayoutHelper.createLinearWithGravity(-2, -2, StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT, 17, 3, 17, 7));

                linkHelpText = new TextInfoPrivacyCell(context);
                linkHelpText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                contentLayout.addView(linkHelpText, LayoutHelper.createLinear(-1, -2));

                linkInfoView = new ShadowSectionCell(context);
                contentLayout.addView(linkInfoView, LayoutHelper.createLinear(-1, -2));


                privateLinkSection = new LinearLayout(context);
                privateLinkSection.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                privateLinkSection.setOrientation(LinearLayout.VERTICAL);
                contentLayout.addView(privateLinkSection, LayoutHelper.createLinear(-1, -2));

                linkDivider = new ShadowSectionCell(context);
                contentLayout.addView(linkDivider, LayoutHelper.createLinear(-1, -2));

                // Runs only after every view it touches exists, hiding the rows that do not fit
                // the current channel type; the link request then fills inviteLinkView through
                // another updateLinkSection call.
                updateLinkSection();
                loadChannelInviteLink();
            }

            // Reads the group's history and event-message settings before building the controls
            // that show them; a missing groupInfo means visible history and event messages off.
            if (chat.isGroup()) {
                GroupInfoObject groupInfo = editInfoInput.groupInfo;
                isHistoryHidden = groupInfo != null && groupInfo.chat_history_for_new_members == GroupInfoObject.ChatHistoryForNewMembers.Hidden;
                isEventMessagesEnabled = groupInfo != null && groupInfo.event_messages;
                chatHistoryTitleView = new HeaderCell(context);
                chatHistoryTitleView.setText(StringResources.getStringByKey("ChatHistory", R.string.ChatHistory));
                chatHistoryTitleView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(chatHistoryTitleView);

                chatHistoryOptions = new LinearLayout(context);
                chatHistoryOptions.setOrientation(LinearLayout.VERTICAL);
                chatHistoryOptions.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(chatHistoryOptions, LayoutHelper.createLinear(-1, -2));

                historyVisibleOption = new RadioCell(context);
                historyVisibleOption.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                historyVisibleOption.setTextAndValue(StringResources.getStringByKey("ChatHistoryVisible", R.string.ChatHistoryVisible), StringResources.getStringByKey("ChatHistoryVisibleInfo", R.string.ChatHistoryVisibleInfo), !isHistoryHidden);
                chatHistoryOptions.addView(historyVisibleOption, LayoutHelper.createLinear(-1, -2));
                historyVisibleOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The two radios are separate cells, so both are set by hand; the changed
                        // flag is set even when the already selected option is tapped again.
                        historyVisibleOption.setChecked(true, true);
                        historyHiddenOption.setChecked(false, true);
                        isHistoryChanged = true;
                        isHistoryHidden = false;
                    }
                });

                historyHiddenOption = new RadioCell(context);
                historyHiddenOption.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                historyHiddenOption.setTextAndValue(StringResources.getStringByKey("ChatHistoryHidden", R.string.ChatHistoryHidden), StringResources.getStringByKey("ChatHistoryHiddenInfo", R.string.ChatHistoryHiddenInfo), isHistoryHidden);
                chatHistoryOptions.addView(historyHiddenOption, LayoutHelper.createLinear(-1, -2));
                historyHiddenOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        historyVisibleOption.setChecked(false, true);
                        historyHiddenOption.setChecked(true, true);
                        isHistoryHidden = true;
                        isHistoryChanged = true;
                    }
                });

                // From here on historyDivider refers to this divider below the history options.
                historyDivider = new ShadowSectionCell(context);
                contentLayout.addView(historyDivider, LayoutHelper.createLinear(-1, -2));

                //glass messages
                glassMessageTitle = new HeaderCell(context);
                glassMessageTitle.setText(StringResources.getString(R.string.GlassMessageHeader));
                glassMessageTitle.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(glassMessageTitle, LayoutHelper.createLinear(-1, -2));

                glassMessageSwitch = new CheckBoxCell(context);
                glassMessageSwitch.setTextAndCheck(StringResources.getString(R.string.GlassMessage), isEventMessagesEnabled, false);
                glassMessageSwitch.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                glassMessageSwitch.setEnabled(true);
                glassMessageSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips isEventMessagesEnabled, which saveGroupChanges sends as
                        // event_messages, and updates the checkbox to match.
                        isGlassMessageChanged = true;
                        isEventMessagesEnabled = !isEventMessagesEnabled;
                        glassMessageSwitch.setChecked(isEventMessagesEnabled);
                    }
                });
                contentLayout.addView(glassMessageSwitch, LayoutHelper.createLinear(-1, -2));

                glassDivider = new ShadowSectionCell(context);
                contentLayout.addView(glassDivider, LayoutHelper.createLinear(-1, -2));
            }
        }

        if (chat != null && chat.access != null) {
            // The sign-messages switch is built only for channels whose access includes
            // ChangeInfo.
            if (chat.access.contains(ChatObject.ChatAccessEnum.ChangeInfo) && chat.isChannel()) {
                signDivider = new View(context);
                signDivider.setBackgroundColor(ThemeUtils.getColor("divider"));
                contentLayout.addView(signDivider, new LinearLayout.LayoutParams(-1, 1));

                signMessagesLayout = new FrameLayout(context);
                signMessagesLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                contentLayout.addView(signMessagesLayout, LayoutHelper.createLinear(-1, -2));

                signMessagesSwitch = new TextSwitchCell(context);
                signMessagesSwitch.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
                // The switch starts from signMessages, which the constructor read from the channel
                // info.
                signMessagesSwitch.bind(StringResources.getStringByKey("ChannelSignMessages", R.string.ChannelSignMessages), signMessages, false);
                signMessagesLayout.addView(signMessagesSwitch, LayoutHelper.createFrame(-1, -2));
                signMessagesSwitch.setOnClickListener(view -> onSignMessagesClick(view));

                signMessagesInfoText = new TextInfoPrivacyCell(context);
                signMessagesInfoText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                signMessagesInfoText.setText(StringResources.getStringByKey("ChannelSignMessagesInfo", R.string.ChannelSignMessagesInfo));
                contentLayout.addView(signMessagesInfoText, LayoutHelper.createLinear(-1, -2));
            }
        }

        // The delete section appears only with RemoveObject access; its texts depend on whether
        // the chat is a group.
        if (chat != null && chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.RemoveObject)) {
            deleteLayout = new FrameLayout(context);
            deleteLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
            contentLayout.addView(deleteLayout, LayoutHelper.createLinear(-1, -2));

            deleteButton = new TextButtonCell(context);
            deleteButton.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteRedText5"));
            deleteButton.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));

            if (chat.isGroup())
                deleteButton.setText(StringResources.getString(R.string.DeleteMega).toString(), false);
            else
                deleteButton.setText(StringResources.getString(R.string.ChannelDelete).toString(), false);

            deleteLayout.addView(deleteButton, LayoutHelper.createFrame(-1, -2));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the chat's base object is known, and only groups and
                    // channels get the confirmation dialog.
                    if (chat == null || chat.abs_object == null)
                        return;
                    if (chat.isGroup() || chat.isChannel()) {
                        showDeleteConfirm();
                    }
                }
            });

            deleteInfoText = new TextInfoPrivacyCell(context);
            deleteInfoText.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
            if (chat.isGroup())
                deleteInfoText.setText(StringResources.getString(R.string.MegaDeleteInfo));
            else
                deleteInfoText.setText(StringResources.getString(R.string.ChannelDeleteInfo));
            contentLayout.addView(deleteInfoText, LayoutHelper.createLinear(-1, -2));
        }

        // Setting the title fires the title watcher, which recomputes isTitleChanged against
        // chat.abs_object.title; the cursor then moves to the end of the text.
        titleEditText.setText(chat != null ? chat.getTitle() : null);
        titleEditText.setSelection(titleEditText.length());

        if (chat != null && chat.abs_object != null) {
            // The chat's thumbnail becomes selectedAvatar; without chat data only the placeholder
            // drawable is shown.
            selectedAvatar = (FileInlineObject) (chat.abs_object.avatar_thumbnail);
            avatarView.setImage((AvatarFileInline) selectedAvatar, "50_50", avatarPlaceholder);
        } else {
            avatarView.setImageDrawable(avatarPlaceholder);
        }

        return fragmentView;
    }


    /**
     * Shows or hides the avatar upload spinner, either at once or with a 180 ms alpha fade. Before
     * createView has built the view it returns early.
     */
    void setProgressVisible(boolean progressVisible, boolean animated) {
        if (avatarProgressView == null) {
            return;
        }
        // A running fade is cancelled first so two fades never fight over the alpha.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (animated) {
            progressAnimator = new AnimatorSet();
            if (progressVisible) {
                avatarProgressView.setVisibility(View.VISIBLE);
                progressAnimator.playTogether(ObjectAnimator.ofFloat(avatarProgressView, View.ALPHA, 1.0f));
            } else {
                progressAnimator.playTogether(ObjectAnimator.ofFloat(avatarProgressView, View.ALPHA, 0.0f));
            }
            progressAnimator.setDuration(180);
            // The cancel callback nulls progressAnimator, so the end callback that Android also
            // sends after a cancel skips the hide; only a fade-out that runs to its end sets the
            // view INVISIBLE.
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    progressAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressAnimator != null && avatarProgressView != null) {
                        if (!progressVisible) {
                            avatarProgressView.setVisibility(View.INVISIBLE);
                        }
                        progressAnimator = null;
                    }
                }
            });
            progressAnimator.start();
        } else {
            if (progressVisible) {
                avatarProgressView.setAlpha(1.0F);
                avatarProgressView.setVisibility(View.VISIBLE);
            } else {
                avatarProgressView.setAlpha(0.0F);
                avatarProgressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Cross-fades the Done check icon and the spinner over 150 ms. Saving shrinks the icon to
     * scale 0.1 and alpha 0 while the spinner grows to full size, and disables the button; false
     * reverses this and enables it again. The outgoing view is made invisible only when its
     * animation ends.
     */
    void setSavingState(boolean save) {
        if (doneButton == null) {
            return;
        }
        // Cancelling the old animator runs its callbacks while the field still points at it: its
        // cancel callback nulls the field, so its end callback then hides nothing.
        if (doneAnimator != null) {
            doneAnimator.cancel();
        }
        doneAnimator = new AnimatorSet();
        if (save) {
            doneSpinner.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            doneAnimator.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1F),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1F),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0F),
                    ObjectAnimator.ofFloat(doneSpinner, "scaleX", 1.0F),
                    ObjectAnimator.ofFloat(doneSpinner, "scaleY", 1.0F),
                    ObjectAnimator.ofFloat(doneSpinner, "alpha", 1.0F));
        } else {
            doneButton.getImageView().setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            doneAnimator.playTogether(
                    ObjectAnimator.ofFloat(doneSpinner, "scaleX", 0.1F),
                    ObjectAnimator.ofFloat(doneSpinner, "scaleY", 0.1F),
                    ObjectAnimator.ofFloat(doneSpinner, "alpha", 0.0F),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0F),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0F),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0F)
            );
        }
        // The equals checks make callbacks from a replaced animator do nothing once a newer one is
        // stored in doneAnimator.
        doneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (doneAnimator != null && doneAnimator.equals(animation)) {
                    doneAnimator = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (doneAnimator != null && doneAnimator.equals(animation)) {
                    if (!save) {
                        doneSpinner.setVisibility(View.INVISIBLE);
                    } else {
                        doneButton.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        doneAnimator.setDuration(150);
        doneAnimator.start();
    }

    /**
     * Asks for confirmation with a group- or channel-specific message; the positive button leads
     * to deleteGroupOrChannel and the negative one just closes the dialog.
     */
    void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        if (chat.isGroup()) {
            builder.setMessage(StringResources.getString(R.string.MegaDeleteAlert));
        } else {
            builder.setMessage(StringResources.getString(R.string.ChannelDeleteAlert));
        }
        builder.setTitle(StringResources.getString(R.string.AppName));
        builder.setPositiveButton(StringResources.getString(R.string.OK), (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.setNegativeButton(StringResources.getString(R.string.Cancel), null);
        AlertDialog alertDialog = builder.create();
        showDialog(alertDialog);
    }

    @Override
    public void onUploadStarted() {
        setProgressVisible(true, true);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Without a chat there is nothing to match against, so every notification is ignored.
        if (chat == null) return;

        // In each branch args[0] is a chat guid, and events for other chats are ignored.
        // joinLinkChanged only marks the link for refetch in onResume.
        if (id == NotificationCenter.joinLinkChanged) {
            String objectGuid = (String) args[0];
            if (objectGuid.equals(chat.object_guid)) {
                needsLinkReload = true;
            }
        } else if (id == NotificationCenter.chatClosed || id == NotificationCenter.chatRemoved) {
            String objectGuid = (String) args[0];
            if (objectGuid.equals(chat.object_guid)) {
                if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()) {
                    finishFragment();
                } else {
                    removeSelfFromStack();
                }
            }
        } else if (id == NotificationCenter.chatInfoChanged) {
            String chatGuid = (String) args[0];
            // Matched against editInfoInput.guid; while the page is paused the reload waits for
            // onResume, otherwise it runs at once.
            if (StringUtils.isEqual(editInfoInput.guid, chatGuid)) {
                if (isPaused) {
                    isPendingReload = true;
                } else {
                    reloadChatInfo();
                }
            }
        }
    }

    /**
     * Passes every activity result to the picker, which started the camera or gallery request.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves channel edits as two chained requests: editChannelInfo for title, description,
     * sign_messages and channel_type, then updateChannelUsername. A step with nothing to send
     * becomes Observable.just(0), so the chain still reaches the final observer. Success posts
     * chatInfoChanged and closes the page; an error from either step ends the chain, restores the
     * Done button and keeps the page open.
     */
    void saveChannelChanges() {
        String channelName = titleEditText.getText().toString().trim();
        // A blank title is refused only when it was edited; an unchanged title is not sent at all.
        if (isTitleChanged && channelName.length() == 0) {
            ToastHelper.show(StringResources.getString(R.string.invalidName).toString());
            isSaving = false;
            return;
        }
        String about = descriptionEditText.getText().toString().trim();
        isSaving = true;
        // The spinner appears only after the title check, so a refused title never leaves the Done
        // button disabled.
        setSavingState(true);

        Observable changeChatInfoObservable;
        if (isTitleChanged || isDescriptionChanged || isSignMessagesChanged || isChannelTypeChanged) {
            EditChannelInfoInput2 editChannelInfoInput = new EditChannelInfoInput2();
            editChannelInfoInput.channel_guid = chat.object_guid;
            // updated_parameters lists only the fields that changed; editing the title and
            // toggling signing, for example, sends title and sign_messages.
            editChannelInfoInput.updated_parameters = new ArrayList<>();
            if (isTitleChanged) {
                if (channelName.length() > 0) {
                    editChannelInfoInput.title = channelName;
                    editChannelInfoInput.updated_parameters.add("title");
                }
            }
            if (isSignMessagesChanged) {
                editChannelInfoInput.sign_messages = signMessages;
                editChannelInfoInput.updated_parameters.add("sign_messages");
            }
            if (isDescriptionChanged) {
                // A description that trims to empty leaves the field null but still names
                // description in updated_parameters.
                if (about.length() > 0 && !about.replace("\n", "").isEmpty())
                    editChannelInfoInput.description = about;
                editChannelInfoInput.updated_parameters.add("description");
            }
            if (isChannelTypeChanged) {
                if (isPrivateChannel) {
                    editChannelInfoInput.channel_type = ChannelInfoObject.ChannelTypeEnum.Private;
                } else {
                    editChannelInfoInput.channel_type = ChannelInfoObject.ChannelTypeEnum.Public;
                }
                editChannelInfoInput.updated_parameters.add("channel_type");
            }

            changeChatInfoObservable = getMessengerApi().editChannelInfo(editChannelInfoInput)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(new Consumer<MessangerOutput<EditChannelInfoOutput2>>() {
                        @Override
                        public void accept(MessangerOutput<EditChannelInfoOutput2> editGroupInfoOutputMessangerOutput) throws Exception {
                            // Runs on an IO thread: stores the returned channel in the local
                            // database and applies chat and message updates before the main-thread
                            // steps run.
                            if (editGroupInfoOutputMessangerOutput != null && editGroupInfoOutputMessangerOutput.data != null) {
                                if (editGroupInfoOutputMessangerOutput.data.channel != null)
                                    ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.getInstance(currentAccount).saveChannelInfo(editGroupInfoOutputMessangerOutput.data.channel);
                                if (editGroupInfoOutputMessangerOutput.data.chat_update != null) {
                                    getMessengerManager().processChatUpdate(editGroupInfoOutputMessangerOutput.data.chat_update);
                                }
                                if (editGroupInfoOutputMessangerOutput != null && editGroupInfoOutputMessangerOutput.data != null && editGroupInfoOutputMessangerOutput.data.message_update != null) {
                                    getMessengerManager().processMessageUpdate(editGroupInfoOutputMessangerOutput.data.message_update, false);
                                }
                                isTitleChanged = false;
                                isDescriptionChanged = false;
                            }
                        }
                    }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(new Function<MessangerOutput<EditChannelInfoOutput2>, Observable<Integer>>() {
                        // Maps the reply to 1 so both steps have the same Integer type for the
                        // chain below.
                        @Override
                        public Observable<Integer> apply(MessangerOutput<EditChannelInfoOutput2> editChannelNameOutputMessangerOutput) throws Exception {
                            return Observable.just(1);
                        }
                    });

        } else {
            // 0 stands for a skipped step; it still emits, so the username step below runs.
            changeChatInfoObservable = Observable.just(0);
        }

        Observable changeUsernameObservable;
        if (isUsernameChanged) {
            // Runs only when checkUsername last found the field empty or the name free, since only
            // those results set isUsernameChanged.
            changeUsernameObservable = getMessengerApi().updateChannelUsername(new UpdateChannelUsernameInput(chat.object_guid, usernameEditText.getText().toString()))
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(new Consumer<MessangerOutput<UpdateChannelUsernameOutput>>() {
                        @Override
                        public void accept(MessangerOutput<UpdateChannelUsernameOutput> updateChannelUsernameOutputMessangerOutput) throws Exception {
                            if (updateChannelUsernameOutputMessangerOutput != null && updateChannelUsernameOutputMessangerOutput.data != null) {
                                // Only an OK status with channel data is stored locally and clears
                                // the flag; any other reply still emits and lets the chain finish.
                                if (updateChannelUsernameOutputMessangerOutput.data.status == UpdateChannelUsernameOutput.StatusEnum.OK && updateChannelUsernameOutputMessangerOutput.data.channel != null) {
                                    ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.getInstance(currentAccount).saveChannelInfo(updateChannelUsernameOutputMessangerOutput.data.channel);
                                    isUsernameChanged = false;
                                }
                            }
                        }
                    }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(new Function<MessangerOutput<UpdateChannelUsernameOutput>, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> apply(MessangerOutput<UpdateChannelUsernameOutput> updateChannelUsernameOutputMessangerOutput) throws Exception {
                            return Observable.just(1);
                        }
                    });
        } else {
            changeUsernameObservable = Observable.just(0);
        }

        // flatMap makes the username request wait for the info step to emit; the observer then
        // gets one onNext per username-step emission.
        Disposable disposable = (Disposable) changeChatInfoObservable
                .flatMap(new Function<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(Integer editGroupOutputResponse) throws Exception {
                        return changeUsernameObservable;
                    }
                })
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer channelUpdateMessangerOutput) {
                        // The notification also reaches this page's own observer, since
                        // chatInfoChanged is registered with this chat's guid.
                        getNotificationCenter().postNotification(NotificationCenter.chatInfoChanged, chat.object_guid);
                        isSaving = false;
                        setSavingState(false);
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isSaving = false;
                        setSavingState(false);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Sends a single editGroupInfo request that carries all four fields, title, description,
     * history visibility and event messages, whichever subset changed, so the server receives the
     * whole current form.
     */
    void saveGroupChanges() {

        if (!(isTitleChanged || isDescriptionChanged || isHistoryChanged || isGlassMessageChanged)) return;
        String groupName = titleEditText.getText().toString().trim();
        String about = descriptionEditText.getText().toString().trim();
        // A blank title returns here (clearing isSaving so Save works again). It is caught earlier
        // only when the text is empty rather than whitespace.
        if (groupName.length() == 0) {
            ToastHelper.show(StringResources.getString(R.string.invalidName).toString());
            isSaving = false;
            return;
        }

        // The title has already been trimmed and checked non-empty above, and the description is
        // trimmed the same way.
        EditGroupInfoInput2 editGroupInfoInput = new EditGroupInfoInput2();
        editGroupInfoInput.group_guid = chat.object_guid;
        editGroupInfoInput.title = groupName;
        // An empty trimmed description is sent as null.
        editGroupInfoInput.description = about.isEmpty() ? null : about;
        editGroupInfoInput.chat_history_for_new_members = isHistoryHidden ? GroupInfoObject.ChatHistoryForNewMembers.Hidden : GroupInfoObject.ChatHistoryForNewMembers.Visible;
        editGroupInfoInput.event_messages = isEventMessagesEnabled;
        if (editGroupInfoInput.updated_parameters == null)
            editGroupInfoInput.updated_parameters = new ArrayList<>();
        editGroupInfoInput.updated_parameters.add("title");
        editGroupInfoInput.updated_parameters.add("description");
        editGroupInfoInput.updated_parameters.add("chat_history_for_new_members");
        editGroupInfoInput.updated_parameters.add("event_messages");

        // The spinner appears only after the title check, so a refused title leaves the Done
        // button usable.
        setSavingState(true);
        isSaving = true;
        Disposable disposable = getMessengerApi().editGroupInfo(editGroupInfoInput)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<MessangerOutput<EditGroupInfoOutput2>>() {
                    @Override
                    public void accept(MessangerOutput<EditGroupInfoOutput2> output) throws Exception {
                        // Runs on an IO thread: stores the returned group in the local database
                        // and applies the chat and message updates from the reply.
                        if (output != null && output.data != null) {
                            if (output.data.group != null)
                                ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.getInstance(currentAccount).saveGroupInfo(output.data.group);
                            if (output.data.chat_update != null) {
                                getMessengerManager().processChatUpdate(output.data.chat_update);
                            }
                            if (output != null && output.data != null && output.data.message_update != null)
                                getMessengerManager().processMessageUpdate(output.data.message_update, false);
                        }
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<EditGroupInfoOutput2>>() {
                    @Override
                    public void onNext(MessangerOutput<EditGroupInfoOutput2> getGroupOutputResponseMessangerOutput) {
                        HashSet<NotificationCenter.ObjectInfoChangeEnum> changes = new HashSet<>();
                        changes.add(NotificationCenter.ObjectInfoChangeEnum.name);

                        // Announces the change for this chat, restores the Done button and closes
                        // the page.
                        getNotificationCenter().postNotification(NotificationCenter.chatInfoChanged, chat.object_guid);
                        isSaving = false;
                        setSavingState(false);
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the page stays open with the user's edits, and Done becomes
                        // usable again.
                        isSaving = false;
                        setSavingState(false);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(disposable);
    }


    /**
     * Channel message-signing setting: read from channel info in the constructor, shown by the
     * sign switch, flipped by onSignMessagesClick and sent by saveChannelChanges when
     * isSignMessagesChanged is set.
     */
    boolean signMessages;
}
