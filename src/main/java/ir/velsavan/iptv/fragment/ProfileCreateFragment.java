/*
 * Builds a form with username and shown-name fields and a create button, and sends it through
 * ApiMessangerClient. createProfile cleans the input, blocks repeat taps with the creating flag
 * and subscribes to the reply. On success the returned page is selected through ActionHandler,
 * MelvavioDataManager refreshes the page list and the screen closes. On failure a toast is shown
 * and the form stays open for another try.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import actions.ActionHandler;
import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.main.R;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MessangerOutput;

/**
 * Makes a new melvavio page for the account: the user gives a username and a shown name, the
 * server creates the page, and the new page becomes the one the user acts as.
 */
public class ProfileCreateFragment extends ActionBarHost {

    private EditText usernameInput;
    private EditText nameInput;
    private BottomButtonBuilder.ButtonHolder createButton;
    /**
     * True while a create request is in flight; it is set before sending and cleared in both
     * onNext and onError.
     */
    private boolean creating;

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        actionBar = createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setItemsColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"), false);
        actionBar.setTitleColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        actionBar.setTitle(context.getString(R.string.melvavioCreateProfile));
        // The bar is added by hand, so the form below gets a top margin of bar height plus status
        // bar height.
        actionBar.setAddToContainer(false);
        frame.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtilities.dp(16);
        form.setPadding(padding, padding, padding, padding);

        TextView hint = new TextView(context);
        hint.setText(R.string.melvavioCreateProfileHint);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hint.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        form.addView(hint);

        usernameInput = new EditText(context);
        usernameInput.setHint(R.string.melvavioUsernameHint);
        usernameInput.setSingleLine(true);
        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        form.addView(usernameInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nameInput = new EditText(context);
        nameInput.setHint(R.string.melvavioNameHint);
        nameInput.setSingleLine(true);
        form.addView(nameInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The button's holder is kept so createProfile can show and hide its progress.
        createButton = new BottomButtonBuilder(context).build(new ButtonItem(context.getString(R.string.melvavioCreateProfileButton), v -> createProfile()));
        form.addView(createButton.itemView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        frame.addView(form, params);
        fragmentView = frame;
        return fragmentView;
    }

    /** Sends the form; an empty username is refused before anything is sent. */
    private void createProfile() {
        // Taps are dropped while a request is pending, so the same form is never sent twice at
        // once.
        if (creating) {
            return;
        }
        Context context = fragmentView.getContext();
        // Trimming comes before the @ check, so "  @abc " becomes "@abc" and then "abc"; only one
        // leading @ is removed, so "@@abc" becomes "@abc".
        String username = usernameInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        if (username.startsWith("@")) {
            username = username.substring(1);
        }
        // A username of only spaces, or a lone @, also ends up empty and is refused here.
        if (username.isEmpty()) {
            ToastHelper.showToast(context, context.getString(R.string.melvavioUsernameRequired));
            return;
        }
        creating = true;
        createButton.showProgress();
        // The account is captured now, so the reply refreshes the list of the account the request
        // was made for.
        final int account = currentAccount;
        // A blank shown name is replaced by the username, so the server always gets a non-empty
        // name.
        compositeDisposable.add(ApiMessangerClient.getInstance(account)
                .createProfile(new Melvavio.CreateProfileInput(username, name.isEmpty() ? username : name))
                .subscribeWith(new DisposableObserver<MessangerOutput<Melvavio.GetProfileInfoOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<Melvavio.GetProfileInfoOutput> output) {
                        creating = false;
                        createButton.hideProgress();
                        // Selecting a page needs the returned profile; a reply without it still
                        // refreshes the list and closes the screen as a success.
                        if (output.data != null && output.data.profile != null) {
                            new ActionHandler().selectProfile(output.data.profile);
                        }
                        MelvavioDataManager.getInstance(account).refreshProfileListWithNotify();
                        ToastHelper.showToast(context, context.getString(R.string.melvavioProfileCreated));
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets the user correct the form and send it again.
                        creating = false;
                        createButton.hideProgress();
                        ToastHelper.showToast(context, context.getString(R.string.melvavioProfileCreateFailed));
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
