/*
 * Runs a profile editing screen for either the user's own page or another page, working on a copy
 * of the stored current page in profileObject. initView builds a toolbar, an avatar header and one
 * ProfileRow per field; the changed flags of seven rows, plus avatarChanged, decide what a save
 * sends. saveChanges posts the changed fields through MessangerApi.updateProfile and, for the own
 * page, chains a messenger profile update for first name, last name and bio before leaving the
 * screen. Avatar upload progress arrives both through ProfilePhotoUploader callbacks and through
 * NotificationCenter events. The changed field lets a save or a discard leave the screen without
 * the back-press confirm dialog appearing again.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.melvavio.main.R;

import dialogs.ConfirmDialog;

import io.reactivex.functions.Consumer;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ProfilePhotoUploader;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.ProfileRow;
import ir.velsavan.iptv.UserInfoHeader;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.fragment.messanger.ChangeUsernameFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.insta.InstaDraftManager;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.messangerUploaderV2.MessengerDraftManagerV2;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.SendingMediaInfo;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import actions.ActionHandler;

import localization.StringResources;

import mainthread.MainScheduler;

import retrofit2.Call;

import app.rx.IoScheduler;

import app.toolbar.ToolbarImageButton;
import app.toolbar.ToolbarProgress;
import app.toolbar.ToolbarText;

/**
 * Registers as a NotificationCenter delegate in onFragmentCreate. The row fields are null until
 * setupFields runs from initView, and hasAnyChanges, saveChanges and setUsername read them without
 * null checks, so those methods need initView to have built the rows first.
 */
public class InstaEditProfileFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate {

    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Used with matches(), which needs the whole string to fit, so it accepts only strings made
     * entirely of one or more ASCII digits.
     */
    private static final Pattern DIGITS_AT_END_PATTERN = Pattern.compile("\\d+$");

    /**
     * Text save button; updateProfile hides it along with the check button while the messenger
     * request runs, and shows it again afterwards.
     */
    ToolbarText saveButton;


    private ProfileRow melvavioLinkRow;
    private ProfileRow usernameRow;
    private ProfileRow firstNameRow;
    private ProfileRow lastNameRow;
    private ProfileRow emailRow;
    private ProfileRow bioRow;
    private ProfileRow websiteRow;
    private ProfileRow phoneRow;
    private UserInfoHeader avatarView;
    private ToolbarProgress progressView;
    private ToolbarImageButton checkButton;
    /**
     * Starts as a copy of the stored current page. After a successful save it is replaced by the
     * profile the server returns, and setUsername writes its username for the own page.
     */
    private InstaProfileObject profileObject;
    private SendingMediaInfo sendingMediaInfo;
    /**
     * Starts true so that a back press with pending edits asks whether to save. saveChanges and
     * the dialog's negative button set it to false so the back press they trigger themselves goes
     * straight to the base handling.
     */
    public boolean changed = true;
    /**
     * Decides which fields are shown and sent: the own page edits separate first and last names
     * and sends username changes to another screen, while another page edits a single name field
     * plus phone and website and sends its profile_id.
     */
    public boolean isMyProfile = true;
    /**
     * Index into both draft managers' sendingProfilePhotos; nothing in this class changes it from
     * 0.
     */
    private int draftIndex = 0;
    /**
     * Takes the own-page flag from the caller instead of from the page's default mark, but still
     * edits the stored current page. The uploader is built after the flag is set, so it receives
     * the final value.
     */
    public InstaEditProfileFragment(boolean isMyProfile) {
        this.isMyProfile = isMyProfile;
        profileObject = toInstaProfile(AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile());
        photoPicker = new ProfilePhotoUploader(currentAccount, profileObject.id, isMyProfile);
        fragmentName = "InstaEditProfileFragment";
    }

    @Override
    public boolean onFragmentCreate() {
        // Listens for upload start, failure and completion from both the Melvavio and the messenger
        // avatar pipelines.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioAvatarUploadCompleted);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioAvatarUploadFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioAvatarUploadStarted);
        getNotificationCenter().addObserver(this, NotificationCenter.messengerAvatarUploadCompleted);
        getNotificationCenter().addObserver(this, NotificationCenter.messengerAvatarUploadFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.messengerAvatarUploadStarted);
        return super.onFragmentCreate();
    }


    /**
     * Counted by hasAnyChanges and reported as the avatar parameter after a successful save;
     * unlike the rows, it adds no field to InstaUpdateProfileInput.
     */
    private boolean avatarChanged = false;

    /**
     * The own page opens ChangeUsernameFragment; another page opens SetUserNameFragment seeded
     * with that page's current username. It is set on the username row view and on its root.
     */
    View.OnClickListener usernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionBarHost fragment;
            if (isMyProfile) {
                fragment = new ChangeUsernameFragment();
            } else {
                fragment = new SetUserNameFragment(profileObject.username);
            }
            presentFragment(fragment);
        }
    };

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionHandler actionHandler = new ActionHandler();
            if (isMyProfile) {
                actionHandler.openLink("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + getUserConfig().getCurrentUser().username);
            } else {
                actionHandler.openLink("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + profileObject.username);
            }
        }
    };

    /**
     * Edits whichever Melvavio profile is currently selected. It counts as the own profile only when
     * that profile is the default one.
     */
    public InstaEditProfileFragment() {
        profileObject = toInstaProfile(AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile());
        isMyProfile = profileObject.isDefault();
        // Built after isMyProfile is known, so the uploader gets the page id and the final
        // own-page flag.
        photoPicker = new ProfilePhotoUploader(currentAccount, profileObject.id, isMyProfile);
        fragmentName = "InstaEditProfileFragment";
    }


    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == 0) {
                }
            }
        }
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_presenter_base_with_just_header_linear;
    }


    /**
     * Empty hook. initView calls it last, and only for the own page, after the toolbar, avatar and
     * fields exist.
     */
    public void onOwnProfileReady() {
    }

    /**
     * Sends first name, last name and bio to the messenger profile, always marking all three as
     * updated even if only one changed. Its only callers run after the page request, either on
     * success for the own page or from the USERNAME_NOT_EXIST fallback. It leaves the screen
     * whether the request succeeds or fails.
     */
    private void updateProfile(String firstname, String lastname, String bio) {
        // Swaps the check and save buttons for the toolbar spinner, so neither save button can be
        // tapped while this request runs.
        progressView.view.setVisibility(View.VISIBLE);
        checkButton.view.setVisibility(View.GONE);
        saveButton.view.setVisibility(View.GONE);
        UpdateProfileInput input = new UpdateProfileInput();
        input.updated_parameters = new HashSet<>();
        input.updated_parameters.add("first_name");
        input.first_name = firstname;
        input.updated_parameters.add("last_name");
        input.last_name = lastname;
        input.updated_parameters.add("bio");
        input.bio = bio;
        // The first observeOn moves the response onto the IO scheduler, so doOnNext's database
        // write and chat update run off the main thread. The second observeOn moves delivery back
        // to the main thread for the view changes. The subscription joins the others in
        // compositeDisposable.
        compositeDisposable.add(getApi().updateProfile(input).observeOn(IoScheduler.io()).doOnNext(new Consumer<MessangerOutput<UpdateProfileOutput>>() {
            @Override
            public void accept(MessangerOutput<UpdateProfileOutput> messangerOutput) throws Exception {
                // A null response or null data skips local storage, but onNext still runs and
                // closes the screen.
                if (messangerOutput == null || messangerOutput.data == null) {
                    return;
                }

                if (messangerOutput.data.chat_update != null) {
                    getMessengerManager().processChatUpdate(messangerOutput.data.chat_update);
                }
                // The returned user is saved to the database and made the current user here,
                // before the main-thread step, so the stored user is already replaced when
                // userUpdated is posted.
                if (messangerOutput.data.user != null) {
                    DatabaseHelper.getInstance(currentAccount).saveUser(messangerOutput.data.user, false, true, true);
                    getUserConfig().setCurrentUser(messangerOutput.data.user);
                }
            }
        }).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<MessangerOutput<UpdateProfileOutput>>() {
            @Override
            public void onNext(MessangerOutput<UpdateProfileOutput> messangerOutput) {
                // Checked again because onNext receives the same output even when doOnNext
                // returned early on missing data.
                if (messangerOutput != null && messangerOutput.data != null && messangerOutput.data.user != null) {
                    getNotificationCenter().postNotification(NotificationCenter.userUpdated, messangerOutput.data.user.user_guid);
                }

                progressBar.setVisibility(View.INVISIBLE);
                progressView.view.setVisibility(View.GONE);
                checkButton.view.setVisibility(View.VISIBLE);
                saveButton.view.setVisibility(View.VISIBLE);
                // Leaves the screen. saveChanges already cleared changed, so onBackPressed does
                // not ask again.
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.INVISIBLE);
                progressView.view.setVisibility(View.GONE);
                checkButton.view.setVisibility(View.VISIBLE);
                saveButton.view.setVisibility(View.VISIBLE);
                // On error the screen is still left. The Melvavio part of the save has already gone
                // through by this point.
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Example: once digits are normalized, "+98 912-345 6789" loses its spaces, dashes and plus
     * and becomes "989123456789". That is 12 characters, so it passes the length test and is all
     * digits. "12" fails on length, and "021 5555 x" becomes "0215555x", which fails the digit
     * match.
     */
    private boolean isValidPhone(String s) {
        s = NumberFormatter.normalizeDigits(s);
        String s2 = s.replace(" ", "");
        String s3 = s2.replace("-", "");
        String s4 = s3.replace("+", "");
        // Accepts 3 to 14 characters after stripping; 15 or more, or 2 or fewer, are rejected.
        if (s4.length() >= 15 || s4.length() <= 2) {
            return false;
        } else {
            return DIGITS_AT_END_PATTERN.matcher(s4).matches();
        }
    }

    /**
     * Validates the changed rows into an InstaUpdateProfileInput and sends it. Any validation
     * failure shows a toast and returns before a request is made, leaving the toolbar as it was.
     * With no changes, it just leaves the screen.
     */
    private void saveChanges() {
        // Cleared first, so each screen exit triggered from here skips the confirm dialog. It also
        // stays false when validation below returns early, so a later back press closes without
        // asking.
        changed = false;
        if (!hasAnyChanges()) {
            if (ApplicationLoader.mainActivity != null) {
                changed = false;
                ApplicationLoader.mainActivity.onBackPressed();
            }
        } else {
            // The own page needs a non-blank first or last name: first "  " and last "" trim to ""
            // and reach the toast in the else branch. Other pages skip this check here.
            if (!isMyProfile ||
                    (!(firstNameRow.editText.getText().toString().trim() + lastNameRow.editText.getText().toString().trim()).trim().isEmpty())) {

                InstaUpdateProfileInput input = new InstaUpdateProfileInput();
                // Only another page sends its id; the own page is addressed without profile_id.
                if (!isMyProfile) {
                    input.profile_id = profileObject.id;
                }

                // The username row shows its value in valueText and keeps editText hidden, so the
                // new name is read from valueText. setUsername puts the name there and sets the
                // flag.
                if (usernameRow.changed) {
                    input.username = usernameRow.valueText.getText().toString();
                }

                if (emailRow.changed) {
                    // An empty field is sent as-is, clearing the email. Anything else must pass
                    // isValidEmail, which is checked against the row's currentText.
                    if (emailRow.editText.getText().toString().equals("") || isValidEmail(emailRow.currentText)) {
                        input.email = emailRow.editText.getText().toString();
                    } else {
                        ToastHelper.show(context, "آدرس ایمیل صحیح نیست");
                        return;
                    }
                }
                if (bioRow.changed) {
                    input.bio = bioRow.editText.getText().toString();
                }
                if (firstNameRow.changed || lastNameRow.changed) {
                    if (isMyProfile) {
                        // The own page joins both trimmed names with one space and trims the
                        // result: first "Jo" with an empty last name gives "Jo", not "Jo ".
                        // Another page sends its single name field only when that row changed.
                        input.name = (firstNameRow.editText.getText().toString().trim() + " " + lastNameRow.editText.getText().toString().trim()).trim();
                    } else {
                        if (firstNameRow.changed) {
                            input.name = firstNameRow.editText.getText().toString().trim();
                        }
                    }

                    // Only another page can reach this with a blank name, since the own page was
                    // checked above; a blank name stops the save with the invalid-name toast.
                    if (input.name.trim().length() == 0) {
                        ToastHelper.show(context, StringResources.getString(R.string.invalidNameAndLastName).toString());
                        return;
                    }
                }

                if (websiteRow.changed) {
                    input.website = (websiteRow.editText.getText().toString().trim());
                }

                if (phoneRow.changed) {
                    // As with email, an empty phone is allowed. Otherwise isValidPhone must accept
                    // the raw text, and the trimmed text is sent.
                    if (phoneRow.editText.getText().toString().equals("") || isValidPhone(phoneRow.editText.getText().toString())) {
                        input.phone = phoneRow.editText.getText().toString().trim();
                    } else {
                        ToastHelper.show(context, "شماره تلفن صحیح نیست");
                        return;
                    }
                }
                // The text save button stays visible on this path; only the check button is
                // swapped for the spinner.
                progressView.view.setVisibility(View.VISIBLE);
                checkButton.view.setVisibility(View.GONE);

                // Three outcomes follow: the server rejects the request (onApiError), it succeeds
                // (onSuccess), or the call itself fails (onFailure). Only success and the
                // USERNAME_NOT_EXIST case go on to updateProfile.
                MessangerApi.getInstance(currentAccount).updateProfile(input, new MessangerApi.MessangerCallback() {
                    @Override
                    public void onApiError(MessangerOutput messangerOutput) {
                        // The Melvavio profile cannot be found, so only the messenger profile is
                        // updated. That path shows its own progress and closes the screen.
                        if (isMyProfile && messangerOutput.status == MessangerOutput.EnumStatus.ERROR_ACTION && messangerOutput.status_det == MessangerOutput.EnumStatusDet.USERNAME_NOT_EXIST) {
                            // Fall back to updating the messenger profile only
                            updateProfile(firstNameRow.editText.getText().toString().trim(), lastNameRow.editText.getText().toString().trim(), bioRow.editText.getText().toString().trim());
                        } else {
                            // Any other API error keeps the screen open with the toolbar restored,
                            // so the user can edit and save again.
                            progressBar.setVisibility(View.INVISIBLE);
                            progressView.view.setVisibility(View.GONE);
                            checkButton.view.setVisibility(View.VISIBLE);
                            ToastHelper.show(context, "خطا در ویرایش مشخصات");
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Object response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressView.view.setVisibility(View.GONE);
                        checkButton.view.setVisibility(View.VISIBLE);
                        // The refreshed profile replaces profileObject, and is pushed to the data
                        // manager, only when the response carries one. The own-page messenger
                        // update and the exit below run either way.
                        InstaGetProfileInfoOutput profileOutput = (InstaGetProfileInfoOutput) response;
                        if (profileOutput != null && profileOutput.profile != null) {
                            profileObject = profileOutput.profile;


                            // Uses the same row flags that chose the request fields, so the data
                            // manager learns which fields changed. A change to either the first or
                            // the last name maps to name.
                            Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameters = new HashSet<>();
                            if (firstNameRow.changed || lastNameRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.name);
                            }
                            if (usernameRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.username);
                            }
                            if (bioRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.bio);
                            }
                            if (emailRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.email);
                            }
                            if (phoneRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.phone);
                            }
                            if (websiteRow.changed) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.website);
                            }
                            if (avatarChanged) {
                                updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.avatar);
                            }

                            getMelvavioDataManager().updateProfile(MelvavioProfileObject.createFromOldObject(profileObject),updatedParameters);

                        }
                        // The own page continues to the messenger update, which shows the spinner
                        // again and closes the screen when it is done. Another page closes right
                        // away.
                        if (isMyProfile) {
                            updateProfile(firstNameRow.editText.getText().toString().trim(), lastNameRow.editText.getText().toString().trim(), bioRow.editText.getText().toString().trim());
                        } else {
                            if (ApplicationLoader.mainActivity != null) {
                                ApplicationLoader.mainActivity.onBackPressed();
                            }
                        }
                    }

                    // The call itself failed: there is no fallback, and the screen stays open with
                    // an error toast.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        progressView.view.setVisibility(View.GONE);
                        checkButton.view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                        ToastHelper.show(context, "خطا در ویرایش مشخصات");
                    }
                });

            } else {
                ToastHelper.show(context, StringResources.getString(R.string.invalidNameAndLastName).toString());
            }
        }
    }

    /**
     * True if any of the seven editable rows or the avatar is marked changed. Both saveChanges and
     * the back-press prompt use it.
     */
    public boolean hasAnyChanges() {
        return usernameRow.changed || firstNameRow.changed || lastNameRow.changed || bioRow.changed || emailRow.changed || websiteRow.changed || phoneRow.changed|| avatarChanged;
    }

    private void setupToolbar() {
        // Removes any views already in the menu, so only the buttons added below remain.
        actionBar.createMenu().removeAllViews();
        actionBar.setBackgroundColor(context.getResources().getColor(R.color.grey_100));

        saveButton = new ToolbarText();
        saveButton.createTitleWithColor((Activity) context, "ذخیره", R.color.grey_900);
        saveButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text save button and the check icon both start the same save.
                saveChanges();
            }
        });

        progressView = new ToolbarProgress();
        progressView.createProgressBar((Activity) context);
        progressView.view.setVisibility(View.GONE);
        checkButton = new ToolbarImageButton();
        checkButton.createButton((Activity) context, R.drawable.ic_check_grey);
        checkButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChanges();
            }
        });


        ToolbarImageButton closeButton = new ToolbarImageButton();
        closeButton.createButton((Activity) context, R.drawable.ic_close_grey);
        closeButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            }
        });

        // The check, spinner and save views are appended in that order, then the close button is
        // inserted at index 0 so it comes first. The spinner starts hidden and swaps places with
        // the check button during a save.
        actionBar.createMenu().addView(checkButton.view);
        actionBar.createMenu().addView(progressView.view);
        actionBar.createMenu().addView(saveButton.view);
        actionBar.createMenu().addView(closeButton.view, 0);
    }

    /**
     * Builds the avatar header from the page thumbnail. A tap lets the user choose camera (item 0)
     * or gallery (item 1) through photoPicker, whose callback shows progress while uploading and
     * shows the saved local photo once it is ready.
     */
    private void setupAvatar() {

        avatarView = new UserInfoHeader();
        avatarView.createView((Activity) context);
        GlideImageHelper.loadCircleImageWithPlaceholder(context, avatarView.imageView, profileObject.full_thumbnail_url, R.drawable.placeholder_avatar_man);

        avatarView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setItems(new CharSequence[]{StringResources.getLocalizedString("FromCamera", R.string.FromCamera), StringResources.getLocalizedString("FromGalley", R.string.FromGalley)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            photoPicker.takePhoto();
                        } else if (which == 1) {
                            photoPicker.pickFromGallery();
                        }
                    }
                });
                showDialog(builder.create());
            }
        });
        photoPicker.callback = new ProfilePhotoUploader.UploadCallback() {
            @Override
            public void onAvatarUploaded(AvatarObject avatarObject) {

            }

            @Override
            public void onThumbnailReady(FileInlineObject fileInlineObject) {

            }

            @Override
            public void onUploadStarted() {
                avatarView.progressFrame.setVisibility(View.VISIBLE);

            }

            @Override
            public void onUploadFailed() {
                avatarView.progressFrame.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMainPhotoSaved(String photoPath) {

                // Shows the saved local file in place of the server thumbnail and hides the
                // progress overlay.
                GlideImageHelper.loadFileWithPlaceholder(context, avatarView.imageView, photoPath, R.drawable.placeholder_avatar_man);
                avatarView.progressFrame.setVisibility(View.INVISIBLE);
            }

        };
        photoPicker.fragment = this;


        // The header is added only when the base layout provides one. The avatar views exist
        // either way, so the notification handlers can still update them.
        if (headerLayout != null) {
            headerLayout.addView(avatarView.root);
        }
    }

    /**
     * Shows the retry controls if the pending photo at draftIndex failed in either the Melvavio or
     * the messenger draft manager. Retry only resets the views.
     */
    void loadDraftPhoto() {
        // Both draft managers are checked, each looked up by draftIndex. A failure in either shows
        // the same retry views; when both failed, the second listener replaces the first.
        InstaDraftManager.SendingProfilePhoto instaPhoto;
        instaPhoto = InstaDraftManager.getInstance(currentAccount).sendingProfilePhotos.get(draftIndex);

        if (instaPhoto != null && instaPhoto.hasError) {
            avatarView.retryButton.setVisibility(View.VISIBLE);
            avatarView.retryDescription.setVisibility(View.VISIBLE);
            avatarView.progressFrame.setVisibility(View.INVISIBLE);
            avatarView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarView.retryButton.setVisibility(View.GONE);
                    avatarView.retryDescription.setVisibility(View.GONE);
                    avatarView.progressFrame.setVisibility(View.VISIBLE);
                }
            });
        }

        MessengerDraftManagerV2.SendingProfilePhoto messengerPhoto;
        messengerPhoto = MessengerDraftManagerV2.getInstance(currentAccount).sendingProfilePhotos.get(draftIndex);
        if (messengerPhoto != null && messengerPhoto.hasError) {
            avatarView.retryButton.setVisibility(View.VISIBLE);
            avatarView.retryDescription.setVisibility(View.VISIBLE);
            avatarView.progressFrame.setVisibility(View.INVISIBLE);
            avatarView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarView.retryButton.setVisibility(View.GONE);
                    avatarView.retryDescription.setVisibility(View.GONE);
                    avatarView.progressFrame.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * An upload-started event from either pipeline shows the avatar progress. Failures go to
     * loadDraftPhoto, which shows the retry controls.
     */
    @Override
    public void didReceivedNotification(int id, int account,final Object... args) {
        if (id == NotificationCenter.melvavioAvatarUploadStarted) {

            avatarView.progressFrame.setVisibility(View.VISIBLE);

        } else if (id == NotificationCenter.melvavioAvatarUploadFailed) {
            loadDraftPhoto();
        } else if (id == NotificationCenter.melvavioAvatarUploadCompleted) {
            // Melvavio completion hides progress only for another profile with media being sent.
            // Messenger completion always hides it.
            if (sendingMediaInfo != null && !isMyProfile) {
                avatarView.progressFrame.setVisibility(View.INVISIBLE);
            }
        }else if (id == NotificationCenter.messengerAvatarUploadStarted) {

            avatarView.progressFrame.setVisibility(View.VISIBLE);

        } else if (id == NotificationCenter.messengerAvatarUploadFailed) {
            loadDraftPhoto();
        } else if (id == NotificationCenter.messengerAvatarUploadCompleted) {
            avatarView.progressFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates every row and fills it from the logged-in user for the own page, or from
     * profileObject for another page. The rows are added to contentLayout in a fixed order, with
     * spacer rows between groups.
     */
    private void setupFields() {
        // Returning here leaves every row null, so the methods that read the rows depend on both
        // values being present.
        if (contentLayout == null || profileObject == null) {
            return;
        }

        usernameRow = new ProfileRow();
        // The own page cannot edit the username inline; taps open the username screens through
        // usernameClickListener.
        usernameRow.editable = !isMyProfile;
        usernameRow.createView((Activity) context, "نام کاربری", "", true, usernameClickListener);
        usernameRow.editText.setVisibility(View.INVISIBLE);
        usernameRow.valueText.setVisibility(View.VISIBLE);

        if (isMyProfile) {
            usernameRow.valueText.setText(getUserConfig().getCurrentUser().username);
        } else {
            usernameRow.valueText.setText(profileObject.username);
        }
        // An empty username shows a prompt text instead. That text is only for display, and
        // setUsername replaces it.
        if (usernameRow.valueText.getText().toString().isEmpty()) {
            usernameRow.valueText.setText("تنظیم شناسه کاربری");
        }
        usernameRow.root.setOnClickListener(usernameClickListener);


        // Not editable; both the row and its text open the page link.
        melvavioLinkRow = new ProfileRow();
        melvavioLinkRow.editable = false;
        melvavioLinkRow.createView((Activity) context, StringResources.formatString(R.string.MelvavioLink, StringResources.getString(R.string.MelvavioNameFarsi)).toString(), "", false, linkClickListener);
        melvavioLinkRow.root.setOnClickListener(linkClickListener);
        melvavioLinkRow.editText.setVisibility(View.INVISIBLE);

        if (isMyProfile) {
            melvavioLinkRow.valueText.setText("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + getUserConfig().getCurrentUser().username);
        } else {
            melvavioLinkRow.valueText.setText("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + profileObject.username);
        }
        melvavioLinkRow.valueText.setVisibility(View.VISIBLE);
        melvavioLinkRow.valueText.setOnClickListener(linkClickListener);
        melvavioLinkRow.valueText.setGravity(Gravity.RIGHT);



        // The own page fills this row with the user's first name. Another page puts its whole name
        // here and hides the row's dividers, since it has no last-name row.
        firstNameRow = new ProfileRow();
        firstNameRow.lineVerticalVisible = true;
        firstNameRow.lineHorizontalVisible = true;
        if (isMyProfile) {
            firstNameRow.lineVerticalVisible = true;
            firstNameRow.lineHorizontalVisible = true;
            firstNameRow.createView((Activity) context, "نام", getUserConfig().getCurrentUser().first_name, false, null);
        } else {
            firstNameRow.lineVerticalVisible = false;
            firstNameRow.lineHorizontalVisible = false;
            firstNameRow.createView((Activity) context, "نام", profileObject.name, false, null);
        }

        firstNameRow.editText.setFilters(InputFilterHelper.createFilters(30, 1, firstNameRow.root));

        lastNameRow = new ProfileRow();
        lastNameRow.lineVerticalVisible = true;
        // Always filled from the logged-in user, but the row is added to the layout only for the
        // own page.
        lastNameRow.createView((Activity) context, "نام خانوادگی", getUserConfig().getCurrentUser().last_name, false, null);
        lastNameRow.editText.setFilters(InputFilterHelper.createFilters(50, 1, lastNameRow.root));

        bioRow = new ProfileRow();
        if (isMyProfile) {
            bioRow.createView((Activity) context, "بیوگرافی", getUserConfig().getCurrentUser().bio, false, null);
        } else {
            bioRow.createView((Activity) context, "بیوگرافی", profileObject.bio, false, null);
        }
        // A multi-line field showing 2 to 15 lines. IME_FLAG_NO_ENTER_ACTION keeps the enter key
        // from turning into an editor action, so it can break lines.
        bioRow.editText.setMinLines(2);
        bioRow.editText.setFilters(InputFilterHelper.createFilters(150, 15, bioRow.root));
        bioRow.editText.setMaxLines(15);
        bioRow.editText.setSingleLine(false);
        bioRow.editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);


        emailRow = new ProfileRow();
        if (isMyProfile) {
            emailRow.createView((Activity) context, "آدرس ایمیل", profileObject.email, false, null);
        } else {
            emailRow.createView((Activity) context, "آدرس ایمیل", profileObject.email, false, null);
        }


        phoneRow = new ProfileRow();
        // Phone and website start empty; for another page with a stored value, the row is created
        // again with that value. The rows also exist on the own page, so hasAnyChanges and
        // saveChanges can read their flags, but they are added to the layout only for other pages.
        phoneRow.createView((Activity) context, "شماره تلفن", "", false, null);
        if (!isMyProfile) {
            if (profileObject.phone != null) {
                phoneRow.createView((Activity) context, "شماره تلفن", profileObject.phone, false, null);
            }
        }

        websiteRow = new ProfileRow();
        websiteRow.createView((Activity) context, "وبسایت", "", false, null);
        if (!isMyProfile) {
            if (profileObject.website != null) {
                websiteRow.createView((Activity) context, "وبسایت", profileObject.website, false, null);
            }
        }




        // Seven separate spacer views are inflated because an Android view can have only one
        // parent. space and space6 are used only in the conditional branches below.
        View space=View.inflate(context, R.layout.row_space, null);
        View space2=View.inflate(context, R.layout.row_space, null);
        View space3 =View.inflate(context, R.layout.row_space, null);
        View space4 =View.inflate(context, R.layout.row_space, null);
        View space5 =View.inflate(context, R.layout.row_space, null);
        View space6 = View.inflate(context, R.layout.row_space, null);
        View space7 = View.inflate(context, R.layout.row_space, null);
        contentLayout.addView(space5);
        contentLayout.addView(usernameRow.root);
        contentLayout.addView(space3);
        // The link row appears only when the logged-in user has a username and the stored current
        // page has a non-empty id. The username tested is the logged-in user's, even when another
        // page is being edited.
        if (getUserConfig().getCurrentUser().username != null && !getUserConfig().getCurrentUser().username.isEmpty() && AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile() != null && AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id != null && !AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile().id.isEmpty()) {
            contentLayout.addView(melvavioLinkRow.root);
            contentLayout.addView(space);
        }

        contentLayout.addView(firstNameRow.root);
        if (isMyProfile) {
            contentLayout.addView(lastNameRow.root);
        }
        contentLayout.addView(space2);

        contentLayout.addView(bioRow.root);
        contentLayout.addView(space7);
        contentLayout.addView(emailRow.root);
        contentLayout.addView(space4);

        if (!isMyProfile) {
            contentLayout.addView(phoneRow.root);
            contentLayout.addView(space6);
            contentLayout.addView(websiteRow.root);
        }

    }

    /**
     * Created in the constructors with the page id. setupAvatar wires its callback and fragment,
     * and onActivityResultFragment passes it results.
     */
    ProfilePhotoUploader photoPicker;

    /**
     * The base initView and setupHeader run first, so the header and content layouts exist before
     * the toolbar, avatar and rows are built into them.
     */
    @Override
    protected void initView() {
        super.initView();
        super.setupHeader();

        // When a collapsing toolbar is present, it gets a transparent content scrim.
        CollapsingToolbarLayout layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        if (layout != null) {
            layout.setContentScrimResource(R.drawable.transparent);
        }

        // The inherited progress bar starts hidden, and each save outcome hides it again.
        progressBar.setVisibility(View.INVISIBLE);
        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.white));

        setupToolbar();
        setupAvatar();
        setupFields();


        if (isMyProfile) {
            onOwnProfileReady();
        }
    }


    /** The page in the older form this screen edits, made from the stored current page. */
    private static InstaProfileObject toInstaProfile(MelvavioProfileObject page) {
        // page must not be null, since its fields are read directly. InstaProfileObject fields not
        // copied here keep their constructor values.
        InstaProfileObject profile = new InstaProfileObject(page.id);
        profile.username = page.username;
        profile.name = page.name;
        profile.bio = page.bio;
        profile.email = page.email;
        profile.phone = page.phone;
        profile.website = page.website;
        profile.full_thumbnail_url = page.full_thumbnail_url;
        profile.full_photo_url = page.full_photo_url;
        profile.is_default = page.is_default;
        profile.is_verified = page.is_verified;
        profile.profile_status = page.profile_status;
        return profile;
    }

    public static boolean isValidEmail(String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.find();
    }

    /**
     * Shows the new username and marks the row changed. For the own page it also writes the
     * username into profileObject, the stored current user and the data manager right away, then
     * rebuilds the link from the stored user. For another page it only updates the displayed value
     * and link, and the name is sent on the next save.
     */
    public void setUsername(String username) {
        usernameRow.valueText.setText(username);
        usernameRow.changed = true;
        if (isMyProfile) {
            profileObject.username = username;
            UserObject2 userObject2 = getUserConfig().getCurrentUser();
            userObject2.username = username;
            getUserConfig().setCurrentUser(userObject2);


            // Only username is flagged, so the data manager is told that just this field changed.
            Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameterEnums=new HashSet<>();
            updatedParameterEnums.add(MelvavioProfileObject.UpdatedParameterEnum.username);
            getMelvavioDataManager().updateProfile(MelvavioProfileObject.createFromOldObject(profileObject),updatedParameterEnums);

            melvavioLinkRow.valueText.setText("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + getUserConfig().getCurrentUser().username);
        } else {
            melvavioLinkRow.valueText.setText("https://" + StringResources.getString(R.string.appHostDomainPlain) + "/" + username);
        }
    }

    /**
     * Every activity result goes to photoPicker; this fragment handles none itself.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With pending edits and changed still true, it shows a confirm dialog and returns false
     * without calling the base handler; otherwise the base handler runs.
     */
    @Override
    public boolean onBackPressed() {
        if (changed && hasAnyChanges()) {
            ConfirmDialog alertDialog = new ConfirmDialog(context, "تغییرات ذخیره شود؟");
            alertDialog.positiveButton.setText("تایید");
            alertDialog.negativeButton.setText("خیر");
            alertDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm runs saveChanges, which clears changed and leaves the screen once
                    // the save flow finishes, or at once when nothing changed.
                    alertDialog.dismiss();
                    saveChanges();
                }
            });

            alertDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ApplicationLoader.mainActivity != null) {
                        // Cleared before back is triggered again, so this method, on re-entry,
                        // skips the dialog and calls the base handler.
                        changed = false;
                        ApplicationLoader.mainActivity.onBackPressed();
                    }
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            return false;
        }
        return super.onBackPressed();
    }

}
