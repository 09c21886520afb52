/*
 * Lets the signed-in messenger user edit their first and last name on a screen with two
 * single-line fields and a done item in the action bar. Tapping done, pressing Done on the
 * keyboard, or accepting the unsaved-changes prompt on back all lead to saveChanges. saveChanges
 * checks the trimmed text and sends only the changed parts to the messenger API. On a background
 * thread, the response updates the local database, the current user and chat state. For users with
 * a username, a second request then sends the combined name to the Melvavio profile. The done icon
 * and a progress view swap places while a save runs, and finishAfterSave, unsavedDialogShown and
 * saveDisposable control how back presses behave during and after a save.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import dialogs.ConfirmDialog;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.EditTextBoldCursor;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.StringUtils;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.helper.InputFilterHelper;

import java.util.HashSet;
import java.util.Set;

import app.rx.IoScheduler;

import ir.jallavan.messenger.AndroidUtilities;

import mainthread.MainScheduler;

import io.reactivex.functions.Consumer;

import localization.StringResources;

import ir.jallavan.rghapp.ThemeUtils;

public class ChangeNameFragment extends ActionBarHost {
    private EditTextBoldCursor firstNameField;
    private EditTextBoldCursor lastNameField;
    private ActionBarMenuItem doneButton;
    private CheckProgressView savingProgressView;
    /**
     * Holds the running swap between done icon and progress view; it is cancelled before a new one
     * starts and cleared by its own cancel listener.
     */
    private AnimatorSet animatorSet;
    /**
     * The save subscription in flight; onBackPressed treats a non-disposed value as a save in
     * progress and holds back the prompt.
     */
    private DisposableObserver saveDisposable;
    /**
     * Set once the unsaved-changes prompt has appeared and never reset, so the prompt shows at
     * most once per fragment instance and a later back press closes normally.
     */
    private boolean unsavedDialogShown;

    // Set before closing after a successful save so that onBackPressed skips the unsaved-changes prompt.
    private boolean finishAfterSave;
    public ChangeNameFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChangeNameActivity";
    }



    /**
     * Sends the combined display name to the Melvavio profile endpoint; it is called from the
     * background step of saveChanges only for users with a username. A part missing from
     * updated_parameters, or null, falls back to the current field text, so the name is built from
     * both parts. Success or error, the screen is closed through finishFragment.
     */
    private void sendNameUpdate(UpdateProfileInput input) {
        // With no input or no change set there is nothing to send, and the screen is not closed
        // here.
        if (input == null || input.updated_parameters == null){
            return;
        }
        InstaUpdateProfileInput instaUpdateProfileInput = new InstaUpdateProfileInput();
        String first_name = input.first_name;
        if (! input.updated_parameters.contains("first_name") || first_name == null){
            first_name = firstNameField.getText().toString();
        }
        String last_name = input.last_name;
        if (! input.updated_parameters.contains("last_name") || last_name == null){
            last_name = lastNameField.getText().toString();
        }

        // Uses a single space only when both parts are non-empty: first "A" and last "" give "A";
        // first "" and last "B" give "B"; "A" and "B" give "A B".
        String fullname = last_name.isEmpty() ? first_name : (first_name.isEmpty() ? last_name : first_name + " " + last_name);
        instaUpdateProfileInput.name = fullname;
        // This request is not held in saveDisposable, so onBackPressed does not see it as a save
        // in progress.
        compositeDisposable.add(getMessengerApi().updateInstaProfile(instaUpdateProfileInput)
                .
                        observeOn(IoScheduler.computation())
                .
                        doOnNext(new Consumer<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void accept(MessangerOutput<InstaGetProfileInfoOutput> output) throws Exception {
                        // The Melvavio profile controller is updated only when the response carries
                        // a profile, and then only the name is marked as changed.
                        if (output != null && output.data != null && output.data.profile != null) {
                            InstaProfileObject profile = output.data.profile;
                            Set<MelvavioProfileObject.UpdatedParameterEnum> updated_parameters = new HashSet<>();
                            updated_parameters.add(MelvavioProfileObject.UpdatedParameterEnum.name);
                            getMelvavioDataManager().updateProfile(MelvavioProfileObject.createFromOldObject(profile), updated_parameters);
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<InstaGetProfileInfoOutput> output) {
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closing on error too means a failed profile sync does not leave the user
                        // on this screen; the messenger-side change was already stored before this
                        // request began.
                        finishFragment();
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Checks the trimmed fields, closes at once when nothing changed, and otherwise starts the
     * messenger update with only the changed parts listed. It does nothing when there is no
     * current user or either field has no text object.
     */
    private void saveChanges() {
        UserObject2 user = getUserConfig().getCurrentUser();
        if (user != null && lastNameField.getText() != null && firstNameField.getText() != null) {
            String newFirst = firstNameField.getText().toString().trim();
            String newLast = lastNameField.getText().toString().trim();

            // Both parts may not be blank together: "  " and "" give an empty string after
            // trimming and show a toast, while a name with only one part filled passes.
            if ((newFirst + newLast).trim().length() == 0) {
                ToastHelper.showToast(StringResources.getString(R.string.invalidNameAndLastName).toString());
                return;
            }
            // Limits apply to trimmed text, so 31 characters of which the last is a space pass as
            // 30.
            if (newFirst.length() > 30) {
                ToastHelper.showToast("نام نباید بیشتر از ۳۰ کاراکتر باشد");
                return;
            }
            if (newLast.length() > 50) {
                ToastHelper.showToast("نام خانوادگی نباید بیشتر از ۵۰ کاراکتر باشد");
                return;
            }
            // This shortcut needs both stored values to be non-null and equal to the trimmed
            // input; a null stored name always goes on to the request.
            if ((user.first_name != null && user.first_name.equals(newFirst)) && (user.last_name != null && user.last_name.equals(newLast))) {
                finishFragment();
                return;
            }
            // Progress is shown before the request is built, so the done item is disabled at once
            // and cannot start a second save.
            animateSavingState(true);

            UpdateProfileInput updateProfileInput = new UpdateProfileInput();
            // Only changed parts are named here; sendNameUpdate uses this set to tell which values
            // come from the request and which to read back from the fields.
            updateProfileInput.updated_parameters = new HashSet<String>();
            if (!StringUtils.areEqual(user.first_name, newFirst)) {
                updateProfileInput.first_name = newFirst;
                updateProfileInput.updated_parameters.add("first_name");
            }
            if (!StringUtils.areEqual(user.last_name, newLast)) {
                updateProfileInput.last_name = newLast;
                updateProfileInput.updated_parameters.add("last_name");
            }

            // Disposes any earlier save so that only one response reaches the screen.
            if (saveDisposable != null) {
                saveDisposable.dispose();
            }

            // The response is handled in two stages: doOnNext runs on the IO scheduler to store
            // the returned user and chat update, then the observer runs on the main thread to
            // notify listeners and close the screen.
            saveDisposable = getMessengerApi().updateProfile(updateProfileInput)
                    .observeOn(IoScheduler.io())
                    .doOnNext(new Consumer<MessangerOutput<UpdateProfileOutput>>() {
                        @Override
                        public void accept(MessangerOutput<UpdateProfileOutput> output) throws Exception {
                            if (output != null && output.data != null) {
                                if (output.data.chat_update != null) {
                                    getMessengerManager().processChatUpdate(output.data.chat_update);
                                }
                                if (output.data.user != null) {
                                    // The returned user is written to this account's database
                                    // before it becomes the current user, so later getCurrentUser
                                    // reads in this chain see the new record.
                                    ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.getInstance(currentAccount).saveUser(output.data.user, false, true, true);
                                    getUserConfig().setCurrentUser(output.data.user);
                                }
                            }

                            // Users with a username also have a Melvavio profile whose name is kept in sync.
                            if (getUserConfig().getCurrentUser().username != null && !getUserConfig().getCurrentUser().username.isEmpty()) {
                                sendNameUpdate(updateProfileInput);
                            }
                        }
                    })
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<MessangerOutput<UpdateProfileOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<UpdateProfileOutput> output) {
                            // Posts with the guid of the user read at the start of saveChanges,
                            // which still names the same account even though the current-user
                            // object may have been replaced.
                            getNotificationCenter().postNotification(NotificationCenter.userInfoUpdated, user.user_guid);
                            // Users without a username close the screen here; users with one are
                            // closed by sendNameUpdate once the Melvavio profile call finishes,
                            // whether it succeeds or fails.
                            if ((getUserConfig().getCurrentUser().username == null || getUserConfig().getCurrentUser().username.isEmpty()) && ApplicationLoader.mainActivity != null) {
                                finishAfterSave = true;
                                ApplicationLoader.mainActivity.onBackPressed();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed save brings back the done icon and leaves the typed text in
                            // place, so the user can retry or go back; disposing lets
                            // onBackPressed see that no save is running.
                            animateSavingState(false);
                            dispose();
                        }

                        @Override
                        public void onComplete() {
                            // Disposing on completion lets onBackPressed see that no save is
                            // running.
                            dispose();
                        }
                    });
            compositeDisposable.add(saveDisposable);
        }
    }

    /**
     * Swaps the done icon and the progress view with a 150 ms scale-and-fade. With true, the icon
     * shrinks to 0.1 and fades out while the progress view grows to full size; false does the
     * reverse. It returns early before createView has built the done item.
     */
    private void animateSavingState(final boolean saving) {
        if (doneButton == null) {
            return;
        }
        // Cancelling fires the old set's cancel listener while animatorSet still points to it,
        // clearing the field; the old set's end listener then sees null and hides nothing, so a
        // reversed swap is not undone when the old one stops.
        if (animatorSet != null)
            animatorSet.cancel();
        animatorSet = new AnimatorSet();
        if (saving) {
            // The incoming view is made visible before the animation starts; the outgoing one is
            // hidden only in onAnimationEnd.
            savingProgressView.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(savingProgressView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(savingProgressView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(savingProgressView, "alpha", 1.0f));
        } else {
            doneButton.getImageView().setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(savingProgressView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(savingProgressView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(savingProgressView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0f));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check lets only the set currently stored hide a view; a set that
                // has been replaced does nothing on end.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!saving) {
                        savingProgressView.setVisibility(View.INVISIBLE);
                    } else {
                        doneButton.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }



    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        if (isOpen) {
            // Runs only on opening transitions: after a 100 ms delay it focuses the first-name
            // field and raises the keyboard, and does nothing while the field is null.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (firstNameField != null) {
                        firstNameField.requestFocus();
                        AndroidUtilities.showKeyboard(firstNameField);
                    }
                }
            }, 100);
        }
    }


    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("ویرایش نام");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow, routed through the activity's back press so the
                // unsaved-changes prompt applies; id 1 is the done item added below.
                if (id == -1) {
                    if (ApplicationLoader.mainActivity != null) {
                        ApplicationLoader.mainActivity.onBackPressed();
                    }
                } else if (id == 1) {
                    saveChanges();
                }
            }
        });

        // The progress view fills the done item's frame and starts invisible, so
        // animateSavingState can fade one into the other.
        doneButton = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        savingProgressView = new CheckProgressView(context, 1);
        doneButton.addView(savingProgressView, LayoutHelper.createFrame(-1, -1));
        savingProgressView.setVisibility(View.INVISIBLE);

        final UserObject2 user = getUserConfig().getCurrentUser();

        fragmentView = new LinearLayout(context);
        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ((LinearLayout)fragmentView).setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes every touch on the background, so touches on empty space are not
        // passed on.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        firstNameField = new EditTextBoldCursor(context);
        firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        firstNameField.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        firstNameField.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        firstNameField.setBackgroundDrawable(ThemeUtils.createEditTextDrawable(context, false));
        firstNameField.setMaxLines(1);
        firstNameField.setLines(1);
        // Thirty matches the first-name limit checked in saveChanges; the last-name field below
        // uses 50 to match its own check.
        firstNameField.setFilters(InputFilterHelper.getFilters(30, 1, firstNameField));
        firstNameField.setSingleLine(true);
        firstNameField.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        firstNameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        firstNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstNameField.setHint("نام");
        firstNameField.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        firstNameField.setCursorSize(AndroidUtilities.dp(20));
        firstNameField.setCursorWidth(1.5f);
        ((LinearLayout)fragmentView).addView(firstNameField, LayoutHelper.createLinear(-1, 36, 24, 24, 24, 0));
        firstNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next moves focus to the last-name field and puts the cursor after its existing
                // text.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    lastNameField.requestFocus();
                    lastNameField.setSelection(lastNameField.length());
                    return true;
                }
                return false;
            }
        });

        lastNameField = new EditTextBoldCursor(context);
        lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        lastNameField.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        lastNameField.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        lastNameField.setBackgroundDrawable(ThemeUtils.createEditTextDrawable(context, false));
        lastNameField.setMaxLines(1);
        lastNameField.setLines(1);
        lastNameField.setSingleLine(true);
        lastNameField.setFilters(InputFilterHelper.getFilters(50, 1, lastNameField));
        lastNameField.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        lastNameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        lastNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameField.setHint("نام خانوادگی");
        lastNameField.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        lastNameField.setCursorSize(AndroidUtilities.dp(20));
        lastNameField.setCursorWidth(1.5f);
        ((LinearLayout)fragmentView).addView(lastNameField, LayoutHelper.createLinear(-1, 36, 24, 16, 24, 0));
        lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard simulates a tap on the done menu item instead of
                    // calling saveChanges directly.
                    doneButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // The fields start with the stored names; with a null user they stay empty, and
        // saveChanges then does nothing.
        if (user != null) {
            firstNameField.setText(user.first_name);
            firstNameField.setSelection(firstNameField.length());
            lastNameField.setText(user.last_name);
        }

        return fragmentView;
    }

    /**
     * Steps in on back to offer saving when a field differs from the stored name. Returning false
     * keeps the fragment open while the prompt is shown; every other path returns the base class
     * result.
     */
    @Override
    public boolean onBackPressed() {
        // The flag is cleared here, so only the one back press that follows a successful save
        // skips the check.
        if (finishAfterSave) {
            finishAfterSave = false;
            return super.onBackPressed();
        }
        boolean ret = false;
        UserObject2 user = getUserConfig().getCurrentUser();
        if (user != null) {
            // A field counts as changed only when the stored value is non-null and differs from
            // the trimmed text: stored "A" with field " A " is unchanged, and a null stored last
            // name never counts.
            ret = (user.first_name != null && (firstNameField.getText() != null && !user.first_name.equals(firstNameField.getText().toString().trim())))
                    || (user.last_name != null && (lastNameField.getText() != null && !user.last_name.equals(lastNameField.getText().toString().trim())));
        }
        // No prompt while a save is running, or once the prompt has appeared before.
        if (ret && !unsavedDialogShown && !(saveDisposable != null && !saveDisposable.isDisposed())) {
            unsavedDialogShown = true;
            final ConfirmDialog dialog = new ConfirmDialog(getParentActivity(), "آیا می خواهید اطلاعات ذخیره شود؟");
            dialog.positiveButton.setText("بله");
            dialog.negativeButton.setText("خیر");
            dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Yes runs the same save as the done item; if the checks fail, a toast shows
                    // and the screen stays open.
                    saveChanges();
                }
            });
            dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // No calls onBackPressed again through the activity; unsavedDialogShown is
                    // already true, so it falls through to the base class and closes without
                    // saving.
                    if (ApplicationLoader.mainActivity != null)
                        ApplicationLoader.mainActivity.onBackPressed();
                }
            });
            dialog.show();
            return false;
        }
        return super.onBackPressed();
    }

}
