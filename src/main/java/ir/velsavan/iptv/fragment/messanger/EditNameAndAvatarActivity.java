/*
 * Edits the current user's first name, last name and avatar. The done item checks the input. It
 * then calls saveProfile at once, or, while the avatar picker is still uploading, sets
 * saveAfterUpload so that onThumbnailReady or onUploadFailed finishes the step later. saveProfile
 * sends only the changed name fields and stores the returned user. If the user has a username, it
 * also chains updateProfileName, which pushes the joined name through updateInstaProfile.
 * onBackPressed offers once to save unsaved edits, and the finishing flag lets the screen's own
 * back calls skip that prompt.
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
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.melvavio.main.R;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.ProfilePhotoUploader;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.rghapp.components.EditTextBoldCursor;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import model.Utilities;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import dialogs.ConfirmDialog;
import localization.StringResources;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashSet;
import java.util.Set;

import mainthread.MainScheduler;
import app.rx.IoScheduler;

import io.reactivex.functions.Consumer;

/**
 * Serves as the callback for its own avatarPicker; the notification-delegate method it must
 * provide does nothing.
 */
public class EditNameAndAvatarActivity extends ir.jallavan.ui.ActionBar.ActionBarHost implements NotificationCenter.NotificationCenterDelegate, ProfilePhotoUploader.UploadCallback
{
    private EditTextBoldCursor firstNameEdit;
    private EditTextBoldCursor lastNameEdit;
    private AvatarImageView avatarView;
    private ActionBarMenuItem doneItem;
    private CheckProgressView doneCheck;
    private RadialProgressView progressView;
    private FrameLayout contentLayout;
    /**
     * True from a valid done tap until hideSaving; further done taps are ignored meanwhile.
     */
    private boolean saving;
    /**
     * Set just before the screen triggers back itself, so the next onBackPressed closes without
     * the unsaved-changes prompt.
     */
    private boolean finishing;
    /**
     * The running name update; it is disposed before a new one starts, and while it is not
     * disposed, back closes without prompting.
     */
    private DisposableObserver updateRequest;
    /**
     * Set when done is tapped during an upload; onThumbnailReady and onUploadFailed consume and
     * clear it.
     */
    private boolean saveAfterUpload;
    /**
     * Limits the save prompt to one showing per screen; once set, back always closes directly.
     */
    private boolean unsavedDialogShown;
    /**
     * Starts as the user's stored thumbnail and is what the avatar view shows at creation.
     */
    private FileInlineObject pendingAvatar;

    /**
     * The current spinner fade and done-button swap; each is cancelled before a new one starts, so
     * two never drive the same views at once.
     */
    private AnimatorSet progressAnimator;
    private AnimatorSet menuAnimator;

    /**
     * Built during construction and reads the current user's user_guid directly, so a current user
     * must already exist when the screen object is created.
     */
    private ProfilePhotoUploader avatarPicker = new ProfilePhotoUploader(currentAccount, getUserConfig().getCurrentUser().user_guid);
    /**
     * Placeholder drawn when no image is loaded; afterTextChanged feeds it the typed first name.
     */
    private ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();

    public EditNameAndAvatarActivity() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "EditNameAndAvatarActivity";
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString(R.string.editNameTitle));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {//go back
                // -1 is the back arrow; 1 is the done item added below.
                if (id == -1) {
                    ApplicationLoader.mainActivity.onBackPressed();
                } else if (id == 1) {
                    // Ignores repeat taps while a save or a deferred save is in flight.
                    if (saving) {
                        return;
                    }
                    // An empty first name blocks saving: the phone vibrates for 200 ms if a
                    // vibrator service exists, and the field shakes.
                    if (firstNameEdit.length() == 0) {
                        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(200);
                        }
                        AndroidUtilities.shakeView(firstNameEdit, 2, 0);
                        return;
                    }
                    // Input is locked before the path is chosen, so the text about to be sent can
                    // no longer change.
                    saving = true;
                    AndroidUtilities.hideKeyboard(firstNameEdit);
                    firstNameEdit.setEnabled(false);
                    // During an upload the spinner swap is shown here, because saveProfile will
                    // not run until an upload callback fires.
                    if (avatarPicker.uploading) {
                        animateDoneButton(true);
                        saveAfterUpload = true;
                    } else {
                        saveProfile();
                    }
                }
            }
        });
        // Done item 1 is 56dp wide; the check-progress view fills it and stays hidden until
        // animateDoneButton(true).
        doneItem = actionBar.createMenu().addItem(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        doneCheck = new CheckProgressView(context, 1);
        doneItem.addView(doneCheck, LayoutHelper.createFrame(-1, -1));
        doneCheck.setVisibility(View.INVISIBLE);


        fragmentView = new LinearLayout(context) {
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                return super.drawChild(canvas, child, drawingTime);
            }
        };
        LinearLayout linearLayout2 = (LinearLayout) fragmentView;
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        // One frame holds the avatar, both name fields and the progress overlay.
        contentLayout = new FrameLayout(context);
        linearLayout2.addView(contentLayout, LayoutHelper.createLinear(-1, -2));

        UserObject2 user = getUserConfig().getCurrentUser();
        //////////////// avatar
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(32));
        avatarDrawable.setUser(user);
        if (user != null) {
            // Only a non-null user supplies a starting image; otherwise the avatar view gets null
            // and shows the placeholder.
            pendingAvatar = user.avatar_thumbnail;
        }
        avatarView.setImage(pendingAvatar, "50_50", avatarDrawable);
        // The 64dp avatar sits 16dp from the start edge, on the right for RTL and on the left
        // otherwise; the name fields' 96dp start margin is 16 + 64 + 16, which clears it.
        contentLayout.addView(avatarView, LayoutHelper.createFrame(64, 64, (StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT)| Gravity.TOP, StringResources.isRTL ?0:16, 16, StringResources.isRTL ?16:0, 16));
        avatarDrawable.setActive(true);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an attached activity no dialog can be built.
                if (getParentActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                CharSequence[] cs = new CharSequence[2];
                cs[0] = "از دوربین";
                cs[1] = "از گالری";
                // Item 0 opens the camera and item 1 the gallery through avatarPicker; the result
                // returns via onActivityResultFragment and then the upload callbacks.
                builder.setItems(cs, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            avatarPicker.takePhoto();
                        } else if(which == 1){
                            avatarPicker.pickFromGallery();
                        }
                        else if(which==2)
                        {
                            pendingAvatar = null;
                            avatarView.setImage((FileInlineObject) null, "50_50", avatarDrawable);
                        }
                    }
                });
                showDialog(builder.create());

            }
        });

        ////////// first name
        firstNameEdit = new EditTextBoldCursor(context);
        firstNameEdit.setHint(StringResources.getString(R.string.nameHint));
        firstNameEdit.setMaxLines(4);
        firstNameEdit.setGravity((StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT)| Gravity.CENTER_VERTICAL);
        firstNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        firstNameEdit.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        firstNameEdit.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        firstNameEdit.setBackgroundDrawable(ThemeUtils.getEditTextBackground(context, false));
        firstNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        firstNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        firstNameEdit.setPadding(0,0,0,AndroidUtilities.dp(8));
        // The limit of 30 matches the first-name limit that saveProfile enforces after trimming.
        firstNameEdit.setFilters(InputFilterHelper.createLengthFilter(30, 1,firstNameEdit));
        firstNameEdit.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        firstNameEdit.setCursorSize(AndroidUtilities.dp(20));
        firstNameEdit.setCursorWidth(1.5f);
        // This field's bottom margin of 24 and lastNameEdit's top margin of 24 push the two
        // vertically centered fields apart.
        contentLayout.addView(firstNameEdit, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_VERTICAL,  StringResources.isRTL ?16:96, 0, StringResources.isRTL ?96:16, 24));
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws the placeholder with the typed first name, or with null when the field
                // is empty.
                avatarDrawable.setInfo(5, EditNameAndAvatarActivity.this.firstNameEdit.length() > 0 ? EditNameAndAvatarActivity.this.firstNameEdit.getText().toString() : null, null, false);
                avatarView.invalidate();
            }
        });

        ////////////////// last name
        lastNameEdit = new EditTextBoldCursor(context);
        lastNameEdit.setHint(StringResources.getString(R.string.lastNameHint));
        lastNameEdit.setMaxLines(1);
        lastNameEdit.setGravity((StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT)| Gravity.CENTER_VERTICAL);
        lastNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        lastNameEdit.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        lastNameEdit.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        lastNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        lastNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameEdit.setPadding(0,0,0,AndroidUtilities.dp(8));
        lastNameEdit.setBackgroundDrawable(ThemeUtils.getEditTextBackground(context, false));
        // The limit of 50 matches the last-name limit checked in saveProfile.
        lastNameEdit.setFilters(InputFilterHelper.createLengthFilter(50, 1,lastNameEdit));
        lastNameEdit.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        lastNameEdit.setCursorSize(AndroidUtilities.dp(20));
        lastNameEdit.setCursorWidth(1.5f);
        contentLayout.addView(lastNameEdit, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_VERTICAL,  StringResources.isRTL ?16:96, 24, StringResources.isRTL ?96:16, 0));

        // The names are filled after the watcher is attached, so setting the first name also
        // updates the placeholder.
        if (user != null) {
            if (user.first_name != null) {
                this.firstNameEdit.setText(user.first_name);
            }
            if (user.last_name != null) {
                this.lastNameEdit.setText(user.last_name);
            }
        }


        /////// progress bar
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x55000000);
        // The overlay darkens the avatar with a 21dp-radius circle only when an image is loaded,
        // then draws the spinner on top.
        progressView = new RadialProgressView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (avatarView != null && avatarView.hasImage()) {
                    // 85 is the paint's 0x55 alpha, scaled by the avatar's alpha: at an avatar
                    // alpha of 0.5 the circle draws with alpha 42.
                    paint.setAlpha((int) (85.0f * avatarView.getAlpha()));
                    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (float) AndroidUtilities.dp(21), paint);
                }
                super.onDraw(canvas);
            }
        };
        progressView.setSize(AndroidUtilities.dp(26));
        // -1 is the all-ones ARGB int, that is, opaque white.
        progressView.setProgressColor(-1);

        // Uses the same frame size, gravity and margins as avatarView, so the spinner lies exactly
        // over the avatar.
        contentLayout.addView(progressView, LayoutHelper.createFrame(64, 64, (StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT) | Gravity.TOP,  StringResources.isRTL?0: 16, 16, StringResources.isRTL?16:0, 16));
        // Starts hidden with no animation; onUploadStarted fades it in.
        setProgressVisible(false, false);

        return fragmentView;
    }


    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results reach the picker only through this forward.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onFragmentCreate() {
        // Links the picker to this screen and to its upload callbacks before anything can start an
        // upload.
        avatarPicker.fragment = this;
        avatarPicker.callback = this;
        return super.onFragmentCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    ////////////// avatar picker delegate
    public void onThumbnailReady(FileInlineObject inlineObject) {
        // Hides the spinner and shows the uploaded image, then starts a save deferred in
        // onItemClick.
        setProgressVisible(false, true);
        avatarView.setImage(inlineObject, "50_50", null);
        // The flag is cleared before saveProfile runs, so a repeated callback cannot start a
        // second save.
        if (saveAfterUpload) {
            saveAfterUpload = false;
            saveProfile();
        }
    }

    public void onUploadStarted() {
        setProgressVisible(true, true);
    }

    public void onUploadFailed() {
        setProgressVisible(false, true);
        // A deferred save is dropped, not retried: the fields unlock and the user must tap done
        // again.
        if (saveAfterUpload) {
            saveAfterUpload = false;
            hideSaving();
        }
    }

    public void onMainPhotoSaved(String photoPath) {
        // empty method
    }

    public void onAvatarUploaded(AvatarObject object) {
        // empty method
    }

    //////////////////end avatar picker delegate

    private void updateProfileName(final UpdateProfileInput updateProfileInput) {
        // Nothing is sent without a change set.
        if (updateProfileInput == null || updateProfileInput.updated_parameters == null) {
            return;
        }

        InstaUpdateProfileInput instaUpdateProfileInput = new InstaUpdateProfileInput();
        String firstName;
        String lastName;
        // Each part comes from the request when that field changed; otherwise it comes from the
        // current field text, untrimmed.
        if (updateProfileInput.updated_parameters.contains("first_name") && updateProfileInput.first_name != null) {
            firstName = updateProfileInput.first_name;
        } else {
            firstName = firstNameEdit.getText().toString();
        }
        if (updateProfileInput.updated_parameters.contains("last_name") && updateProfileInput.last_name != null) {
            lastName = updateProfileInput.last_name;
        } else {
            lastName = lastNameEdit.getText().toString();
        }
        // Joins the parts with one space only when both are non-empty: first Jo and last Ray give
        // "Jo Ray"; first Jo and an empty last give "Jo"; an empty first and last Ray give "Ray".
        String fullName = "";
        if (!lastName.isEmpty()) {
            if (!firstName.isEmpty()) {
                fullName += firstName + " ";
            }
            fullName += lastName;
        } else {
            fullName = firstName;
        }
        instaUpdateProfileInput.name = fullName;
        Observable<MessangerOutput<InstaGetProfileInfoOutput>> observable2 = getApi().updateInstaProfile(instaUpdateProfileInput)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void accept(final MessangerOutput<InstaGetProfileInfoOutput> getProfileInfoOutputMessangerOutput) throws Exception
                    {
                        if (getProfileInfoOutputMessangerOutput != null && getProfileInfoOutputMessangerOutput.data != null && getProfileInfoOutputMessangerOutput.data.profile != null) {
                            InstaProfileObject instaProfileObject = getProfileInfoOutputMessangerOutput.data.profile;
                            // Only name is marked as updated when the returned profile is merged
                            // into MelvavioDataManager on the IO scheduler.
                            Set<MelvavioProfileObject.UpdatedParameterEnum> s = new HashSet<>();
                            s.add(MelvavioProfileObject.UpdatedParameterEnum.name);

                            MelvavioDataManager.getInstance(currentAccount).updateProfile(MelvavioProfileObject.createFromOldObject(instaProfileObject), s);
                        }
                    }
                });
        // On the main thread, success and failure both end the saving state; nothing in this path
        // closes the screen.
        compositeDisposable.add(observable2.observeOn(MainScheduler.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<InstaGetProfileInfoOutput> output) {
                        hideSaving();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        hideSaving();
                    }
                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void saveProfile(){
        // Reads the user fresh, so the comparisons below use the latest stored names.
        final UserObject2 user = getUserConfig().getCurrentUser();
        if(user==null)
            return;
        if (lastNameEdit.getText() == null || firstNameEdit.getText() == null) {
            return;
        }
        final String first_name = firstNameEdit.getText().toString().trim();
        final String last_name = lastNameEdit.getText().toString().trim();
        // Names that are both blank after trimming are rejected with a toast, and the saving state
        // is undone.
        if ((first_name + last_name).trim().length() == 0) {
            ToastHelper.show(getParentActivity(), StringResources.getString(R.string.invalidNameAndLastName).toString());
            hideSaving();
            return;
        }
        // A trimmed first name over 30 characters, or a last name over 50 below, is refused with a
        // toast, and the saving state is undone.
        if(first_name.length() > 30)
        {
            ToastHelper.show(getParentActivity(), "نام نباید بیشتر از ۳۰ کاراکتر باشد");
            hideSaving();
            return;
        }
        if(last_name.length() > 50)
        {
            ToastHelper.show(getParentActivity(), "نام خانوادگی نباید بیشتر از ۵۰ کاراکتر باشد");
            hideSaving();
            return;
        }
        // Unchanged names close the screen with no request; a stored null name never counts as
        // unchanged, so that case goes on to send.
        if (user.first_name != null && user.first_name.equals(first_name) && user.last_name != null && user.last_name.equals(last_name)) {
            if (ApplicationLoader.mainActivity != null) {
                finishing = true;
                ApplicationLoader.mainActivity.onBackPressed();
            }
            return;
        }
        // In the deferred path this repeats onItemClick's swap; animateDoneButton cancels the
        // running swap first.
        animateDoneButton(true);
        final UpdateProfileInput updateProfileInput = new UpdateProfileInput();
        // Only fields that isTwoStringEquals reports as different from the stored user go into the
        // change set, as trimmed values.
        updateProfileInput.updated_parameters = new HashSet<>();
        if(!Utilities.isTwoStringEquals(user.first_name,first_name)) {
            updateProfileInput.first_name = first_name;
            updateProfileInput.updated_parameters.add("first_name");
        }
        if(!Utilities.isTwoStringEquals(user.last_name,last_name)) {
            updateProfileInput.last_name = last_name;
            updateProfileInput.updated_parameters.add("last_name");
        }

        // Any earlier update still running is disposed, so its callbacks cannot act on this
        // screen.
        if (updateRequest != null) {
            updateRequest.dispose();
        }
        Observable<MessangerOutput<UpdateProfileOutput>> observable = getApi().updateProfile(updateProfileInput)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<MessangerOutput<UpdateProfileOutput>>() {
                    @Override
                    public void accept(MessangerOutput<UpdateProfileOutput> messangerOutput) throws Exception    {
                        // Runs on the IO scheduler: applies any chat update, then stores the
                        // returned user in the database and in the user config.
                        if (messangerOutput != null && messangerOutput.data != null) {
                            if (messangerOutput.data.chat_update != null) {
                                getMessengerManager().processChatUpdate(messangerOutput.data.chat_update);
                            }
                            if (messangerOutput.data.user != null) {
                                DatabaseHelper.getInstance(currentAccount).saveUser(messangerOutput.data.user, false, true, true);
                                getUserConfig().saveUser(messangerOutput.data.user);
                            }
                        }
                        // With a username, the second name update is chained from here, and its
                        // observer later ends the saving state.
                        if(getUserConfig().getCurrentUser().username != null && !getUserConfig().getCurrentUser().username.isEmpty())
                        {
                            updateProfileName(updateProfileInput);
                        }
                    }
                });
        // On the main thread, announces userInfoUpdated for this user, then leaves the screen only
        // when there is no username.
        updateRequest = observable.observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<UpdateProfileOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<UpdateProfileOutput> output) {
                        getNotificationCenter().postNotificationName(NotificationCenter.userInfoUpdated, user.user_guid);
                        if(getUserConfig().getCurrentUser().username==null || getUserConfig().getCurrentUser().username.isEmpty())
                        {
                            if (ApplicationLoader.mainActivity != null) {
                                finishing = true;
                                ApplicationLoader.mainActivity.onBackPressed();
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        // The done button, the saving flag and the first-name field are restored,
                        // so the user can try again.
                        hideSaving();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Added to compositeDisposable alongside the request from updateProfileName.
        compositeDisposable.add(updateRequest);

    }

    /** Ends the saving state: the done icon returns and the name fields take input again. */
    private void hideSaving() {
        saving = false;
        animateDoneButton(false);
        if (firstNameEdit != null) {
            firstNameEdit.setEnabled(true);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * Shows or hides the avatar spinner, fading over 180 ms when animated and switching at once
     * otherwise; a null view means createView has not run.
     */
    private void setProgressVisible(boolean visible, boolean animated) {
        if (progressView == null) {
            return;
        }
        // Cancelling fires the cancel listener, which nulls the field, so the old end listener
        // then sees null and leaves visibility alone.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (animated) {
            progressAnimator = new AnimatorSet();
            if (visible) {
                progressView.setVisibility(View.VISIBLE);
                progressAnimator.playTogether(ObjectAnimator.ofFloat(progressView, View.ALPHA, new float[]{1.0f}));
            } else {
                progressAnimator.playTogether(ObjectAnimator.ofFloat(progressView, View.ALPHA, new float[]{0.0f}));
            }
            progressAnimator.setDuration(180);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    progressAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (progressAnimator != null && progressView != null) {
                        // The spinner is hidden only after the fade to 0 finishes; fading in sets
                        // VISIBLE first so the fade can be seen.
                        if (!visible) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                        progressAnimator = null;
                    }
                }
            });
            progressAnimator.start();
            return;
        }
        if (visible) {
            progressView.setAlpha(1.0f);
            progressView.setVisibility(View.VISIBLE);
            return;
        }
        progressView.setAlpha(0.0f);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * p true swaps the done icon for the check-progress view and disables the item; false swaps
     * back and re-enables it, both over 150 ms.
     */
    private void animateDoneButton(final boolean p) {
        if (doneItem == null) {
            return;
        }
        if (menuAnimator != null) {
            menuAnimator.cancel();
        }
        menuAnimator = new AnimatorSet();
        if (p) {
            doneCheck.setVisibility(View.VISIBLE);
            doneItem.setEnabled(false);
            // The outgoing view shrinks to 0.1 scale and fades to 0 while the incoming view grows
            // to scale 1 and fades in.
            menuAnimator.playTogether(new Animator[]{ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", new float[]{0.1f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", new float[]{0.1f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", new float[]{0.0f}), ObjectAnimator.ofFloat(doneCheck, "scaleX", new float[]{1.0f}), ObjectAnimator.ofFloat(doneCheck, "scaleY", new float[]{1.0f}), ObjectAnimator.ofFloat(doneCheck, "alpha", new float[]{1.0f})});
        } else {
            doneItem.getImageView().setVisibility(View.VISIBLE);
            doneItem.setEnabled(true);
            menuAnimator.playTogether(new Animator[]{ObjectAnimator.ofFloat(doneCheck, "scaleX", new float[]{0.1f}), ObjectAnimator.ofFloat(doneCheck, "scaleY", new float[]{0.1f}), ObjectAnimator.ofFloat(doneCheck, "alpha", new float[]{0.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", new float[]{1.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", new float[]{1.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", new float[]{1.0f})});
        }
        menuAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // Both listeners act only for the current animator, so a cancelled swap cannot
                // hide a view that the newer swap needs.
                if (menuAnimator != null && menuAnimator.equals(animator)) {
                    menuAnimator = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (menuAnimator != null && menuAnimator.equals(animator)) {
                    // The outgoing view becomes INVISIBLE only once its fade ends.
                    if (!p) {
                        doneCheck.setVisibility(View.INVISIBLE);
                    } else {
                        doneItem.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        menuAnimator.setDuration(150);
        menuAnimator.start();
    }

    // No screen transition reports its end in this build, so nothing calls this.
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward)
    {
        if (isOpen) {
            firstNameEdit.requestFocus();
            AndroidUtilities.showKeyboard(firstNameEdit);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Left out: the avatar picker (ProfilePhotoUploader) has nothing to do on resume: avatarPicker.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // A back started by the screen itself, after a save or an unchanged submit, closes at once
        // and clears the flag.
        if (finishing) {
            finishing = false;
            return super.onBackPressed();
        }
        boolean hasChanges = false;
        UserObject2 user = getUserConfig().getCurrentUser();
        if (user != null) {
            // Compares trimmed text with the stored names; a stored null name is never counted as
            // a change.
            if (user.first_name != null && firstNameEdit.getText() != null && !user.first_name.equals(firstNameEdit.getText().toString().trim())) {
                hasChanges = true;
            }

            if (user.last_name != null && lastNameEdit.getText() != null && !user.last_name.equals(lastNameEdit.getText().toString().trim())) {
                hasChanges = true;
            }
        }
        // Closes directly when nothing changed, when the prompt has already been shown once, or
        // when a save request is still running.
        if (!hasChanges || unsavedDialogShown || (updateRequest != null && !updateRequest.isDisposed())) {
            return super.onBackPressed();
        }
        unsavedDialogShown = true;
        final ConfirmDialog dialog = new ConfirmDialog(getParentActivity(), "آیا می خواهید اطلاعات ذخیره شود؟");

        dialog.positiveButton.setText("بله");
        dialog.negativeButton.setText("خیر");
        dialog.positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Yes goes straight to saveProfile, so only its checks apply, not the done item's
                // empty-first-name check.
                saveProfile();
            }
        });
        dialog.negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ApplicationLoader.mainActivity != null) {
                    // No re-enters onBackPressed; unsavedDialogShown is now set, so that call
                    // closes the screen.
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            }
        });
        dialog.show();
        // Returning false keeps the screen open while the prompt is showing.
        return false;
    }

}
