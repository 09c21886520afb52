/*
 * Lets the user choose a username by checking it with the server and then saving it or passing it
 * back to the screen that opened this one. Each edit resets the result and schedules a delayed
 * check, and the bottom button either starts a check or acts on a name already reported free. The
 * type field picks what happens next: melvavioPage hands lastCheckedUsername to the previous
 * screen, user saves it through updateUsername, and channel calls updateChannelUsername. The
 * watcher, the handler's runnable and the network callbacks share checkCall, lastCheckedUsername
 * and usernameAvailable. initView must run first, because it builds every view these paths touch.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.TextProgressRow;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.CheckUsernameInput;
import ir.velsavan.iptv.model.CheckUsernameOutput;
import ir.velsavan.iptv.model.EditTextItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SetChannelUserNameInput;
import ir.velsavan.iptv.model.TextViewItem;
import ir.velsavan.iptv.model.UpdateUsernameInput;
import ir.velsavan.iptv.model.UpdateUsernameOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.regex.Pattern;

import retrofit2.Call;

import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.cells.EditTextItemBuilder;
import cells.TextViewItemBuilder;

public class SetUserNameFragment extends PresenterFragment {

    /**
     * Package-private holder whose EditText is read by both button listeners and by checkUsername,
     * so initViews must create it before any of them run.
     */
    EditTextItemBuilder.ViewHolder usernameInput;
    private TextProgressRow statusView;
    private TextViewItemBuilder.ViewHolder infoItem;
    private BottomButtonBuilder.ButtonHolder saveButtonItem;

    /**
     * Non-null only while a check request is in flight. Every check callback and afterTextChanged
     * set it back to null, and checkUsername reads it with lastCheckedUsername to skip a duplicate
     * request.
     */
    private Call<MessangerOutput<CheckUsernameOutput>> checkCall;

    /**
     * The whole string must be lowercase letters, digits or underscore, 5 to 30 characters: "abcd"
     * fails on length, "ab-cd1" fails on the dash, and "abc_12" passes.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-z0-9_]{5,30}$");
    /**
     * Shown twice: as the info row under the button and as the toast when the button is pressed
     * with an invalid name.
     */
    String invalidUsernameMessage = "برای تنظیم نام کاربری می توانید از 0-9 و a-z و ـ استفاده کنید. تعداد حروف نام کاربری باید بین ۵ تا ۳۰ باشد";
    /**
     * The name most recently sent for checking, trimmed and digit-normalized but not lowercased.
     * This is the value that is handed back or saved, not the current field text.
     */
    String lastCheckedUsername = "";
    /**
     * This is reset to false whenever the text changes or a new check starts, so a stale
     * "available" result can never apply to different text.
     */
    boolean usernameAvailable = false;
    public String initialUsername = "";
    /**
     * Bound to the Looper of the thread that constructs the fragment; its only use is to delay and
     * cancel checkRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Chooses the check endpoint, the button listener and the save step.
     */
    enum Type {
        user, channel, melvavioPage
    }

    /**
     * The constructor never changes this, so it stays melvavioPage unless it is set from the same
     * package before initView runs.
     */
    Type type = Type.melvavioPage;

    /**
     * Lowercases before matching, so "Ali_99" is tested as "ali_99" and passes even though the
     * field keeps the capitals.
     */
    private boolean isValidUsername(String username) {
        username = username.toLowerCase();
        if (USERNAME_PATTERN.matcher(username).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds rows to contentLayout in this order: blank spacer, input, status, save button, info
     * text.
     */
    void initViews(String initialUsername) {
        // info text
        TextViewItemBuilder textViewItemBuilder = new TextViewItemBuilder(this.context);
        infoItem = textViewItemBuilder.createHolder(new TextViewItem(invalidUsernameMessage));

        // input
        usernameInput = new EditTextItemBuilder(this.context).createHolder(
            new EditTextItem(initialUsername, "نام کاربری")
        );
        usernameInput.editText.setLines(1);
        usernameInput.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // clear the previous status
                SetUserNameFragment.this.statusView.textView.setText("");
                // Cleared before anything else so a button press during the 900 ms wait cannot act
                // on the result for the previous text.
                SetUserNameFragment.this.usernameAvailable = false;

                // cancel any checks
                if (SetUserNameFragment.this.checkCall != null) {
                    // Cancelling and nulling the call means checkUsername will not mistake the new
                    // text for a check already in progress.
                    SetUserNameFragment.this.checkCall.cancel();
                    SetUserNameFragment.this.checkCall = null;
                }
                // Removing the pending runnable before posting again restarts the delay, so typing
                // "abcdef" quickly gives one check 900 ms after the last key instead of six.
                cancelScheduledCheck();
                // check after text change
                scheduleUsernameCheck();
            }
        });

        // status row
        statusView = new TextProgressRow();
        statusView.createView((Activity) this.context);
        // INVISIBLE rather than GONE keeps the spinner's space, so the row does not shift when a
        // check starts.
        statusView.progressContainer.setVisibility(View.INVISIBLE);
        statusView.textView.setVisibility(View.VISIBLE);
        statusView.textView.setText("");

        contentLayout.addView(textViewItemBuilder.createHolder(new TextViewItem("  ")).itemView);
        // bind to container
        contentLayout.addView(usernameInput.itemView);
        contentLayout.addView(statusView.rootView);

        // save button
        saveButtonItem = new BottomButtonBuilder(this.context)
                .build(type == Type.melvavioPage ?
                        new ButtonItem("ثبت", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String userName = usernameInput.editText.getText().toString();
                                // Removes every space, not only those at the ends, and normalizes
                                // digits before validation, so " ab c12 3" becomes "abc123".
                                userName = NumberFormatter.normalizeDigits(userName.replace(" ", "").trim());
                                if (SetUserNameFragment.this.isValidUsername(userName) == false) {
                                    // notify invalid name
                                    ToastHelper.show(context, invalidUsernameMessage);
                                } else {
                                    // When the check has not succeeded yet, this press only starts
                                    // one. The user must press again after the name shows as free,
                                    // because the melvavioPage callback ignores force.
                                    if (usernameAvailable) {
                                        // username has been checked availability before

                                        // pass the result back
                                        if (ApplicationLoader.mainActivity != null) {
                                            // This screen closes first, so the screen on top is
                                            // then the caller, which gets the name.
                                            ApplicationLoader.mainActivity.onBackPressed();
                                            // getLastFragment is read after onBackPressed, so it
                                            // returns the screen underneath. The name passed is
                                            // lastCheckedUsername, the one the successful check
                                            // ran on.
                                            if (ApplicationLoader.mainActivity.getLastFragment() instanceof UsernameTargetFragment) {
                                                ((UsernameTargetFragment) ApplicationLoader.mainActivity.getLastFragment()).setUsername(lastCheckedUsername);
                                            }
                                            // A separate lookup: a caller that is an
                                            // InstaEditProfileFragment gets the name here, whether
                                            // or not it also matched UsernameTargetFragment.
                                            ActionBarHost actionBarHost = ApplicationLoader.mainActivity.getLastFragment();
                                            if (actionBarHost instanceof InstaEditProfileFragment) {
                                                ((InstaEditProfileFragment)actionBarHost).setUsername(lastCheckedUsername);
                                            }
                                        }

                                    } else {
                                        // not checked yet, check now
                                        cancelScheduledCheck();

                                        // If this same name is already being checked,
                                        // checkUsername returns without sending a second request.
                                        checkUsername(true);
                                    }
                                }
                            }
                        }) : new ButtonItem("ثبت", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = usernameInput.editText.getText().toString();
                        userName = NumberFormatter.normalizeDigits(userName.replace(" ", "").trim());
                        // Only user and channel reach this listener, because melvavioPage is given
                        // the other ButtonItem.
                        if (SetUserNameFragment.this.isValidUsername(userName) == false) {
                            // notify invalid name
                            ToastHelper.show(context, invalidUsernameMessage);
                        } else {
                            if (usernameAvailable) {
                                // username has been checked availability before
                                if (type == Type.user) {
                                    updateUserUsername();
                                } else if (type == Type.channel) {
                                    updateChannelUsername();
                                }
                            } else {
                                // not checked yet, check now and save if available
                                cancelScheduledCheck();

                                // Passing force makes the success callback call the save method
                                // itself, so a single press can check and then save.
                                checkUsername(true);
                            }
                        }
                    }
                }));
        BottomButtonBuilder.ButtonHolder viewHolder = this.saveButtonItem;
        contentLayout.addView(viewHolder.itemView);

        contentLayout.addView(infoItem.itemView);
    }

    /**
     * Trims and digit-normalizes the field text and does nothing when it fails the pattern, so
     * invalid text leaves the status row empty. Only the user/channel callback reads force.
     */
    void checkUsername(final boolean force) {
        String username = usernameInput.editText.getText().toString();
        username = NumberFormatter.normalizeDigits(username.trim());
        if (isValidUsername(username)) {
            // A repeat call for the same name while a request is in flight returns early. For
            // example, the debounce firing and then a button press on the same text send one
            // request.
            if (lastCheckedUsername.equals(username) && checkCall != null) {
                // check is in progress, no need to request again
                return;
            } else {
                // new username! cancel any checks in progress
                if (checkCall != null)
                    checkCall.cancel();
            }
            CheckUsernameInput input = new CheckUsernameInput();
            input.username = username;
            SetUserNameFragment.this.statusView.progressContainer.setVisibility(View.VISIBLE);
            SetUserNameFragment.this.statusView.textView.setText("در حال بررسی این نام کاربری");
            SetUserNameFragment.this.statusView.textView.setTextColor(
                    getHostActivity().getResources().getColor(R.color.grey_700)
            );
            // update username to check
            lastCheckedUsername = username;
            // it is not available till we get result
            usernameAvailable = false;

            if (type == Type.melvavioPage) {
                // On error or failure these callbacks only null checkCall, so the spinner stays
                // visible with the checking text until the next edit clears the text.
                checkCall = MessangerApi.getInstance(currentAccount).checkMelvavioUsername(input, new MessangerApi.MessangerCallback() {
                    @Override
                    public void onApiError(MessangerOutput messangerOutput) {
                        checkCall = null;
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        checkCall = null;
                    }

                    @Override
                    public void onSuccess(Call call, Object response) {
                        CheckUsernameOutput checkUsernameOutput = (CheckUsernameOutput) response;
                        // A cancelled call's answer is dropped so a result for older text cannot
                        // overwrite the status.
                        if (!call.isCanceled()) {
                            if (checkUsernameOutput.exist) {
                                statusView.progressContainer.setVisibility(View.INVISIBLE);
                                statusView.textView.setText("این نام کاربری توسط فرد دیگری گرفته شده است");
                                // This branch never runs because this callback is used only for
                                // melvavioPage.
                                if (type == Type.channel) {
                                    statusView.textView.append("\n");
                                    statusView.textView.append("چنانچه شناسه درخواستی فوق در سایر پیام رسانها به نام شما ثبت شده است " +
                                            "جهت پیگیری درخواست خود را به شناسه @username ارسال کنید");
                                }
                                statusView.textView.setTextColor(
                                        getHostActivity().getResources().getColor(R.color.red_700)
                                );

                            } else {
                                statusView.progressContainer.setVisibility(View.INVISIBLE);
                                statusView.textView.setText("این نام کاربری قابل استفاده است.");
                                statusView.textView.setTextColor(
                                        getHostActivity().getResources().getColor(R.color.green_700)
                                );
                                // This is the only place the melvavioPage path sets the flag;
                                // nothing else happens until the button is pressed again.
                                usernameAvailable = true;

                            }
                        }
                        checkCall = null;

                    }
                });
            } else {
                checkCall = MessangerApi.getInstance(currentAccount).checkUsername(input, new MessangerApi.MessangerCallback() {
                    @Override
                    public void onApiError(MessangerOutput messangerOutput) {
                        checkCall = null;
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        checkCall = null;
                    }

                    @Override
                    public void onSuccess(Call call, Object response) {
                        CheckUsernameOutput checkUsernameOutput = (CheckUsernameOutput) response;
                        if (!call.isCanceled()) {
                            if (checkUsernameOutput.exist) {
                                statusView.progressContainer.setVisibility(View.INVISIBLE);
                                statusView.textView.setText("این نام کاربری توسط فرد دیگری گرفته شده است");
                                if (type == Type.channel) {
                                    statusView.textView.append("\n");
                                    statusView.textView.append("چنانچه شناسه درخواستی فوق در سایر پیام رسانها به نام شما ثبت شده است " +
                                            "جهت پیگیری درخواست خود را به شناسه @username ارسال کنید");
                                }
                                statusView.textView.setTextColor(
                                        getHostActivity().getResources().getColor(R.color.red_700)
                                );

                            } else {
                                statusView.progressContainer.setVisibility(View.INVISIBLE);
                                statusView.textView.setText("این نام کاربری قابل استفاده است.");
                                statusView.textView.setTextColor(
                                        getHostActivity().getResources().getColor(R.color.green_700)
                                );
                                usernameAvailable = true;
                                // save right away when the check was requested by the button
                                if (force) {
                                    // Any type other than user reaches updateChannelUsername, but
                                    // melvavioPage never uses this callback.
                                    if (type == Type.user) {
                                        updateUserUsername();
                                    } else {
                                        updateChannelUsername();
                                    }

                                }
                            }
                        }
                        checkCall = null;

                    }
                });
            }
        }
    }


    void updateChannelUsername() {
        // Runs only when a name has been checked and found free. It disables the button, shows the
        // progress bar and fills a SetChannelUserNameInput with lastCheckedUsername.
        if (lastCheckedUsername.length() != 0 && usernameAvailable) {
            saveButtonItem.button.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            SetChannelUserNameInput setChannelUserNameInput = new SetChannelUserNameInput();
            setChannelUserNameInput.username = lastCheckedUsername;
        }
    }


    void updateUserUsername() {
        // Sends lastCheckedUsername, not the field text. The button stays disabled and the
        // progress bar shown until a callback runs, so a second press cannot send it again.
        if (lastCheckedUsername.length() != 0 && usernameAvailable) {
            saveButtonItem.button.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            UpdateUsernameInput updateUsernameInput = new UpdateUsernameInput();
            updateUsernameInput.username = lastCheckedUsername;
            MessangerApi.getInstance(currentAccount).updateUsername(updateUsernameInput, new MessangerApi.MessangerCallback() {
                @Override
                public void onApiError(MessangerOutput messangerOutput) {
                    saveButtonItem.button.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    // An API error wipes the checked name and flag and schedules a fresh check 900
                    // ms later, so the status is rebuilt for whatever the field holds.
                    lastCheckedUsername = "";
                    usernameAvailable = false;
                    scheduleUsernameCheck();

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure only restores the button. The checked name and flag stay
                    // set, so the next press retries the save directly.
                    saveButtonItem.button.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onSuccess(Call call, Object response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    saveButtonItem.button.setEnabled(true);

                    UpdateUsernameOutput updateUsernameOutput = (UpdateUsernameOutput) response;
                    // When exist is true the save is treated as done: the returned user replaces
                    // the account's current user before the screen closes.
                    if (updateUsernameOutput.exist) {
                        getUserConfig().setCurrentUser(updateUsernameOutput.user);
                        ToastHelper.show(context, "نام کاربری شما ثبت شد");
                        // This screen closes first, so the screen on top is then the caller.
                        ((Activity)context).onBackPressed();
                        if (ApplicationLoader.mainActivity != null) {
                            // Read after closing this screen, so an InstaEditProfileFragment
                            // underneath gets the saved name.
                            ActionBarHost actionBarHost = ApplicationLoader.mainActivity.getLastFragment();
                            if (actionBarHost instanceof InstaEditProfileFragment) {
                                ((InstaEditProfileFragment)actionBarHost).setUsername(updateUsernameInput.username);
                            }
                        }
                    } else {
                        // When exist is false, the button is already re-enabled and the checked
                        // state is kept.
                        ToastHelper.show(context, "نام کاربری توسط فرد دیگری استفاده شده است");
                    }

                }
            });

        }
    }

    public void scheduleUsernameCheck() {
        // Delays the check by 900 ms. afterTextChanged cancels any pending run first; the API
        // error path does not.
        handler.postDelayed(checkRunnable, 900);
    }

    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // false means a debounced check only updates the status and never saves.
            checkUsername(false);

        }
    };

    public void cancelScheduledCheck() {
        handler.removeCallbacks(checkRunnable);
    }

    @Override
    protected void initView() {
        super.initView();

        getContentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));
        // Stays hidden until a save starts in one of the update methods.
        progressBar.setVisibility(View.INVISIBLE);
        actionBar.setTitle("تنظیم نام کاربری");
        String userNameOrGoal = "";
        // user starts the field with the account's current username, or empty when there is no
        // user or no username. channel starts empty.
        if (type == Type.user) {
            UserObject2 user = getUserConfig().getCurrentUser();
            if (user != null) {
                if (user.username != null) {
                    userNameOrGoal = user.username;
                }
            }
        } else if (type == Type.channel) {

        } else if (type == Type.melvavioPage) {
            // initialUsername comes from the constructor and is used only for melvavioPage.
            userNameOrGoal = initialUsername;
        }

        // The starting text is chosen first so the EditText is created already holding it.
        initViews(userNameOrGoal);
    }


    /**
     * Leaves type at melvavioPage, so the passed name fills the field and the checked name goes
     * back to the previous screen.
     */
    public SetUserNameFragment(String username) {
        initialUsername = username;
    }

    /**
     * The account's own username (messanger.ChangeUsernameFragment): checked with checkUsername
     * and saved with updateUsername.
     */
    protected SetUserNameFragment() {
        // Only this constructor selects user; no constructor here selects channel.
        type = Type.user;
    }

    @Override
    public int getLayoutResource() {
        // The base layout with a single LinearLayout, which initViews fills one row after another.
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }
}
