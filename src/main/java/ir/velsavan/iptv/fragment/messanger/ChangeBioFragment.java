/*
 * Builds a bio editor with a remaining-character counter, fills it from the cached current user,
 * and saves through a two-stage request chain. submitBio skips the network when the text is blank
 * or unchanged. Otherwise it shows a blocking progress dialog and calls updateProfile. The
 * background step of that call stores the returned user and chat update, and if the user has a
 * username it hands the same request to syncBioProfile. That username decides who closes the
 * screen: without one the main-thread success handler does, and with one the profile sync does
 * once it answers or fails.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import app.rx.IoScheduler;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.EditTextBoldCursor;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.HashSet;
import java.util.Set;

import mainthread.MainScheduler;

import logging.ErrorLogger;

import io.reactivex.functions.Consumer;

import localization.StringResources;

/**
 * Screen for editing the current user's bio. Saving sends updateProfile, and when the user has a
 * username it also mirrors the bio to the Melvavio profile before closing.
 */
public class ChangeBioFragment extends ActionBarHost {

    /**
     * Built in createView. It must exist before onTransitionAnimationEnd or submitBio touch it.
     */
    private EditTextBoldCursor bioEditText;
    private TextView countTextView;
    private TextView infoTextView;
    /**
     * The toolbar done item (menu id 1), kept so the keyboard's done action can click the same
     * view.
     */
    private View doneButtonView;

    /**
     * Upper bound passed to the input filters and the base of the remaining-character counter.
     */
    private int maxBioLength = 150;

    /**
     * The running updateProfile request. submitBio and the progress dialog's Cancel button share
     * it, so either can stop that request without touching the rest of compositeDisposable.
     */
    private io.reactivex.observers.DisposableObserver<MessangerOutput<UpdateProfileOutput>> bioRequestDisposable;

    public ChangeBioFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChangeBioActivity";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // Focus and the keyboard wait until the opening animation has finished, and only when
        // opening, not when the screen is closing.
        if (isOpen) {
            bioEditText.requestFocus();
            AndroidUtilities.showKeyboard(bioEditText);
        }
    }

    @Override
    public View createView(Context context) {


        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("بیوگرافی");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow. Id 1 matches the done item added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    submitBio();
                }
            }
        });

        doneButtonView = actionBar.createMenu().addItem(1, R.drawable.ic_done, AndroidUtilities.dp(56));

        fragmentView = new LinearLayout(context);
        LinearLayout linearLayout = (LinearLayout) fragmentView;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes every touch on the root layout, so touches on empty space stop
        // here.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        FrameLayout frameLayout = new FrameLayout(context);
        // Full width and wrap-content height, with 24dp side margins and 20dp top margin. The
        // frame overlays the counter on the edit field.
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(-1, -2, 24, 24, 20, 0));

        bioEditText = new EditTextBoldCursor(context);
        bioEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        bioEditText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        bioEditText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        bioEditText.setBackgroundDrawable(ThemeUtils.createEditTextDrawable(context, false));
        bioEditText.setMaxLines(15);
        // The 24dp padding goes on the side where the counter sits (left in RTL, right otherwise),
        // so typed text does not run under it.
        bioEditText.setPadding(AndroidUtilities.dp(StringResources.isRTL ? 24 : 0), 0, AndroidUtilities.dp(StringResources.isRTL ? 0 : 24), AndroidUtilities.dp(6));
        bioEditText.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        bioEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        bioEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        bioEditText.setSingleLine(false);
        // Length is capped at maxBioLength, and the helper also receives 15, the same value given
        // to setMaxLines above.
        bioEditText.setFilters(InputFilterHelper.createFilters(maxBioLength, 15, bioEditText));
        bioEditText.setMinHeight(AndroidUtilities.dp(36));
        bioEditText.setHint("بیوگرافی");
        bioEditText.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        bioEditText.setCursorSize(AndroidUtilities.dp(20));
        bioEditText.setCursorWidth(1.5f);
        bioEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME done action is handled. Any other action returns false so the
                // default handling still applies.
                if (i == EditorInfo.IME_ACTION_DONE && doneButtonView != null) {
                    doneButtonView.performClick();
                    return true;
                }
                return false;
            }
        });
        bioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many characters remain. For example, 40 characters typed gives 150 -
                // 40 = 110. This watcher also fires on the setText that pre-fills the bio, which
                // is why countTextView is created before that setText runs.
                countTextView.setText(NumberFormatter.formatNumber(String.format("%d", maxBioLength - bioEditText.length())));
            }
        });
        frameLayout.addView(bioEditText, LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.LEFT, 0, 0, 4, 0));

        countTextView = new TextView(context);
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Starts at the full allowance. A loaded bio then lowers it through the watcher.
        countTextView.setText(NumberFormatter.formatNumber(String.format("%d", maxBioLength)));
        countTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText4"));
        frameLayout.addView(countTextView, LayoutHelper.createFrame(-2, -2, StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT, 0, 4, 4, 0));

        infoTextView = new TextView(context);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        infoTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText8"));
        infoTextView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        infoTextView.setText(AndroidUtilities.formatText(StringResources.getString("UserBioInfo", R.string.UserBioInfo)));
        linearLayout.addView(infoTextView, LayoutHelper.createLinearWithGravity(-2, -2, StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT, 24, 10, 24, 0));

        // Uses the cached user only. A null user or null bio leaves the field empty and the
        // counter at 150.
        UserObject2 user = getUserConfig().getCurrentUser();
        if (user != null) {
            String bio = user.bio;
            if (bio != null) {
                bioEditText.setText(bio);
                // Places the cursor after the existing text so typing appends.
                bioEditText.setSelection(bioEditText.length());
            }
        }

        return fragmentView;
    }

    // Mirrors the bio change to the Melvavio profile, then closes the screen.
    private void syncBioProfile(UpdateProfileInput request) {
        // With no request or no parameter set, nothing is sent and the screen is not closed by
        // this method.
        if (request == null || request.updated_parameters == null) {
            return;
        }

        InstaUpdateProfileInput instaInput = new InstaUpdateProfileInput();
        // Only the bio is copied, and only when it was listed as changed. Otherwise an empty input
        // is sent.
        if (request.updated_parameters.contains("bio")) {
            instaInput.bio = request.bio;
        }

        compositeDisposable.add(getApi().updateInstaProfile(instaInput)
                .observeOn(IoScheduler.singleScheduler())
                .doOnNext(new Consumer<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void accept(MessangerOutput<InstaGetProfileInfoOutput> instaOutput) throws Exception {
                        // An empty or partial response skips the local profile update but still
                        // reaches onNext, so the screen still closes.
                        if (instaOutput == null || instaOutput.data == null || instaOutput.data.profile == null) {
                            return;
                        }
                        InstaProfileObject profile = instaOutput.data.profile;
                        Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameters = new HashSet<>();
                        updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.bio);
                        // Stores the returned profile locally, marking bio as the one changed
                        // field.
                        getMelvavioDataManager().updateProfile(MelvavioProfileObject.createFromOldObject(profile), updatedParameters);
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<InstaGetProfileInfoOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<InstaGetProfileInfoOutput> instaOutput) {
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed sync still closes the screen. The messenger bio was already
                        // saved by the first request.
                        finishFragment();
                    }

                    @Override
                    public void onComplete() { }
                }));
    }

    private void submitBio() {
        UserObject2 currentUser = getUserConfig().getCurrentUser();
        // Without an attached activity the dialog cannot be built, and without a user there is
        // nothing to compare. Both cases return and leave the screen open.
        if (getParentActivity() == null || currentUser == null) {
            return;
        }

        // A missing bio counts as empty, so equals below never sees null.
        String oldBio = currentUser.bio != null ? currentUser.bio : "";
        String newBio = bioEditText.getText().toString();
        // Only newlines are stripped, so text such as "\n\n" closes the screen without a request,
        // while a bio of spaces is still sent.
        if (newBio.replace("\n", "").isEmpty()) {
            finishFragment();
            return;
        }
        // Nothing changed, so the screen closes with no request.
        if (oldBio.equals(newBio)) {
            finishFragment();
            return;
        }

        UpdateProfileInput request = new UpdateProfileInput();
        request.bio = newBio;
        request.updated_parameters = new HashSet<>();
        // The "bio" entry tells the server which field changed, and syncBioProfile checks the same
        // entry.
        request.updated_parameters.add("bio");

        AlertDialog progressDialog = new AlertDialog(getParentActivity(), 1);
        progressDialog.setMessage(StringResources.getString("Loading", R.string.Loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by touch or back. The Cancel button set below is the only
        // way out before a reply.
        progressDialog.setCancelable(false);

        // Drops any earlier save still in flight, so only the latest text's reply updates state.
        if (bioRequestDisposable != null) {
            bioRequestDisposable.dispose();
        }
        bioRequestDisposable = getApi().updateProfile(request)
                .observeOn(IoScheduler.ioScheduler())
                .doOnNext(new Consumer<MessangerOutput<UpdateProfileOutput>>() {
                    @Override
                    public void accept(MessangerOutput<UpdateProfileOutput> result) throws Exception {
                        // Runs on the IO scheduler before the main-thread observer. The chat
                        // update and the returned user are written to the database and the user
                        // config here, so later reads see the new user.
                        if (result != null && result.data != null) {
                            if (result.data.chat_update != null) {
                                getMessengerManager().processChatUpdate(result.data.chat_update);
                            }
                            if (result.data.user != null) {
                                ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.getInstance(currentAccount).saveUser(result.data.user, false, true, true);
                                getUserConfig().setCurrentUser(result.data.user);
                            }
                        }
                        // This reads the user just stored when the response carried one. That
                        // means the server's username decides whether the second stage runs.
                        if (getUserConfig().getCurrentUser().username != null && !getUserConfig().getCurrentUser().username.isEmpty()) {
                            syncBioProfile(request);
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<UpdateProfileOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<UpdateProfileOutput> result) {
                        // The notification carries the guid of the user captured when submit
                        // started.
                        getNotificationCenter().postNotification(NotificationCenter.userInfoUpdated, currentUser.user_guid);
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        // This repeats the username check from the background step. With a
                        // username, syncBioProfile closes the screen instead, so closing here as
                        // well would finish the fragment twice.
                        if (getUserConfig().getCurrentUser().username == null || getUserConfig().getCurrentUser().username.isEmpty()) {
                            finishFragment();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes but the screen stays open, so the user can
                        // edit and retry.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e2) {
                            ErrorLogger.log(e2);
                        }
                        ErrorLogger.log(e);
                    }

                    @Override
                    public void onComplete() { }
                });
        // The request is added here as well as kept in the field, so it is tracked alongside the
        // fragment's other subscriptions.
        compositeDisposable.add(bioRequestDisposable);
        // The button is attached after the request has started and before the dialog is shown.
        // Cancel disposes the request so neither observer runs, and it leaves the screen open.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringResources.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (bioRequestDisposable != null) {
                        bioRequestDisposable.dispose();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        progressDialog.show();
    }
}
