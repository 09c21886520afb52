/*
 * Runs a form for buying an internet package. The user enters an 11-digit mobile number and picks
 * a period from a list that is loaded for the item whose title is a prefix of the number. The user
 * then picks a package listed under that period. The buy button passes a BuyInput and a summary
 * string to BuyConfirmFragment. The listeners share the holders, selectedPeriod, selectedPackage
 * and isBusy, which stops a new load or picker from starting while one is pending. Editing the
 * number clears both selections, so a chosen package always belongs to the current period and
 * number. On init the screen also requests a pay token if none is stored.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.cells.EditTextAdapter;
import app.melvavio.cells.EditTextItemBuilder;
import cells.TextViewItemBuilder;

import device.DeviceIdHelper;

import ir.velsavan.iptv.ItemCallback;
import ir.velsavan.iptv.ItemPickerDialog;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.ListLoader;
import ir.velsavan.iptv.helper.PlatformHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.BuyInput;
import ir.velsavan.iptv.model.EditTextItem;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.GetListPayObject;
import ir.velsavan.iptv.model.GetTokenPayInput;
import ir.velsavan.iptv.model.GetTokenPayObject;
import ir.velsavan.iptv.model.GetTokenPayOutput2;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.TextViewItem;

import logging.ErrorLogger;

import app.network.NetworkApi;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

import presenter.ListItem;
import presenter.PresenterItem;

public class BuyInternetPackageFragment extends PresenterFragment {
    /**
     * Row holders created once in buildViews. The listeners read and write their input views, so
     * none of them can run before onPageInit has built the rows.
     */
    EditTextItemBuilder.ViewHolder mobileHolder;
    EditTextAdapter.EditTextViewHolder periodHolder;
    EditTextAdapter.EditTextViewHolder packageHolder;
    /**
     * The picker that is currently open. The selection callbacks dismiss it through this field,
     * and showItemPicker replaces it each time it opens a new one.
     */
    ItemPickerDialog itemPickerDialog;

    /**
     * Null means not chosen yet. The period's value is the list type used to load the packages
     * listed under it.
     */
    GetListPayObject.Item selectedPeriod;
    GetListPayObject.Item selectedPackage;
    /**
     * Set while a period load or a picker is pending. The click listeners return at once while it
     * is true.
     */
    public boolean isBusy = false;
    /**
     * Shown by showErrorToast. isValidMobile and the buy button overwrite it before it is shown.
     */
    String errorMessage = "اطلاعات وارد شده صحیح نیست";

    private TextViewItemBuilder.ViewHolder submitButtonHolder;

    /**
     * Set on every picker, so closing it by any route, including back, clears the busy flag.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            isBusy = false;
        }
    };
    View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isBusy) return;
            // fetchPeriodsForMobile validates the number first and sets isBusy only once the load
            // actually starts.
            startFetchPeriods(BuyInternetPackageFragment.this);
        }
    };
    View.OnClickListener packageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isBusy) return;
            if (selectedPeriod != null) {
                // The dismiss listener clears the flag. This callback does not reset it itself.
                isBusy = true;
                // Packages are listed using the chosen period's value as the list type, with the
                // current number as the ListInput's second argument.
                openItemPicker(BuyInternetPackageFragment.this, selectedPeriod.value, "انتخاب بسته", new ItemCallback() {
                    @Override
                    public void onItemSelected(ListItem item) {
                        packageHolder.inputView.setText(item.getTitle());
                        selectedPackage = (GetListPayObject.Item) item;
                        itemPickerDialog.dismiss();
                    }
                });
            } else {

                // No period is chosen yet, so no picker opens and isBusy stays false.
                ToastHelper.show(context, "لطفا نوع دوره را انتخاب نمایید");

            }
        }
    };
    /**
     * matches() requires the whole string to be exactly 11 digits. With the 09 prefix check,
     * 09123456789 passes, while 9123456789 (ten digits) and 08123456789 fail.
     */
    private static final Pattern mobilePattern = Pattern.compile("\\d{11}$");

    /**
     * Returns the digit-and-prefix check and, as a side effect, sets errorMessage. Empty input
     * gets the enter-a-number message, a failing number gets the wrong-number message, and a
     * passing one gets the general message.
     */
    private boolean isValidMobile(String mobile) {
        if (mobile.equals("")) {
            errorMessage = "لطفا شماره موبایل را وارد نمایید.";

        } else if (mobilePattern.matcher(mobile).matches() && mobile.startsWith("09")) {

            errorMessage = "اطلاعات وارد شده صحیح نیست.";
        } else {

            errorMessage = "شماره موبایل وارد شده صحیح نیست.";
        }
        // Uses the same condition as the middle branch, so the returned value and the chosen
        // message always agree.
        return mobilePattern.matcher(mobile).matches() && mobile.startsWith("09");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }

    @Override
    protected void onPageCreated() {
        super.onPageCreated();

    }

    @Override
    protected void onPageInit() {
        super.onPageInit();

        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));
        progressBar.setVisibility(View.INVISIBLE);
        actionBar.setTitle("خرید بسته اینترنت");
        // The form is built before the token check. The token request only toggles the progress
        // bar and writes preferences, so the form can be used while it runs.
        buildViews();
        ensureToken();

    }

    /**
     * Builds rows through holderFor and appends them in display order: spacer, mobile, period,
     * package, buy button, then the hint text. The period and package rows are not editable and
     * open pickers when clicked.
     */
    private void buildViews() {
        PresenterItem<TextViewItem, TextViewItemBuilder.ViewHolder> textViewItemPresenterItem = new TextViewItemBuilder(context);
        // hint text shown under the buy button
        submitButtonHolder = (TextViewItemBuilder.ViewHolder) holderFor(textViewItemPresenterItem, new TextViewItem("برای خرید بسته لطفا شماره موبایل، نوع دوره و بسته را وارد نمایید"));
        PresenterItem<EditTextItem, EditTextAdapter.EditTextViewHolder> editTextPresenterItem = new EditTextAdapter(context);
        PresenterItem editTextItemPresenterItem = new EditTextItemBuilder(context);
        EditTextItem mobileEditTextItem = new EditTextItem("", "(۰۹xxxxxxxxx) شماره موبایل");
        EditTextItem periodEditTextItem = new EditTextItem("", "انتخاب دوره");
        periodEditTextItem.isEditable = false;
        periodEditTextItem.onClickListener = periodClickListener;
        EditTextItem packageEditTextItem = new EditTextItem("", "انتخاب بسته");
        packageEditTextItem.isEditable = false;
        packageEditTextItem.onClickListener = packageClickListener;
        mobileHolder = (EditTextItemBuilder.ViewHolder) holderFor(editTextItemPresenterItem, mobileEditTextItem);
        // The phone input type only changes the keyboard. The 11-digit rule is checked when a row
        // or the button is clicked.
        mobileHolder.inputView.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        mobileHolder.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the number clears both selections, because the period list depends
                // on the number's prefix. It also clears isBusy, so a new fetch can start
                // afterwards.
                periodHolder.inputView.setText("");
                packageHolder.inputView.setText("");
                selectedPeriod = null;
                selectedPackage = null;
                isBusy = false;

            }
        });
        // Period and package share one EditTextAdapter presenter, and each holderFor call creates
        // a separate holder.
        periodHolder = (EditTextAdapter.EditTextViewHolder) holderFor(editTextPresenterItem, periodEditTextItem);
        packageHolder = (EditTextAdapter.EditTextViewHolder) holderFor(editTextPresenterItem, packageEditTextItem);

        linearLayout.addView(holderFor(textViewItemPresenterItem, new TextViewItem("  ")).itemView);
        linearLayout.addView(mobileHolder.itemView);
        linearLayout.addView(periodHolder.itemView);
        linearLayout.addView(packageHolder.itemView);
        RecyclerView.ViewHolder buttonHolder = (BottomButtonBuilder.ButtonHolder) new BottomButtonBuilder(context).build(new ButtonItem("خرید", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built only when the number passes and both selections exist. It
                // uses service type 2, the package's value as product type and its getDec() as
                // amount. The summary reads number / period / package.
                if (isMobileValid(BuyInternetPackageFragment.this, ((EditTextItem) mobileHolder.item).text) && selectedPeriod != null && selectedPackage != null) {
                    BuyInput buyInput = new BuyInput();
                    buyInput.service_type = 2;
                    buyInput.product_type = selectedPackage.getValue();
                    buyInput.amount = selectedPackage.getDec();
                    buyInput.target_mobile = ((EditTextItem) mobileHolder.item).text;
                    String selectedPackages = ((EditTextItem) mobileHolder.item).text + " / " + selectedPeriod.getTitle() + " / " + selectedPackage.getTitle();
                    presentFragment(new BuyConfirmFragment(buyInput, selectedPackages));
                } else {
                    // Only the first problem is reported, checked in this order: number, period,
                    // package. For the number case, isValidMobile has already set errorMessage.
                    if (!isMobileValid(BuyInternetPackageFragment.this, ((EditTextItem) mobileHolder.item).text)) {
                        showErrorToast();
                    } else if (selectedPeriod == null) {
                        errorMessage = "لطفا دوره را انتخاب نمایید";
                        showErrorToast();

                    } else if (selectedPackage == null) {
                        errorMessage = "لطفا بسته را انتخاب نمایید";
                        showErrorToast();
                    }
                }
            }
        }));
        linearLayout.addView(buttonHolder.itemView);
        linearLayout.addView(submitButtonHolder.itemView);


    }

    private void showItemPicker(String type, String title, ItemCallback itemCallback) {
        // For a null or empty type, no dialog is created and itemPickerDialog keeps its previous
        // value.
        if (type == null || type.equals("")) {
            return;
        }
        ListInput listInput = new ListInput(type, ((EditTextItem) mobileHolder.item).text);
        // The picker loads its own list from listInput. The title and the selection callback come
        // from the caller.
        itemPickerDialog = new ItemPickerDialog((Activity) context, listInput, title, false, itemCallback, false);
        itemPickerDialog.show();
        // Set after show(). From then on, every dismissal clears isBusy.
        itemPickerDialog.setOnDismissListener(dismissListener);

    }

    /**
     * Requests a pay token when none is stored.
     */
    private void ensureToken() {
        String mPayToken = getAppPreferences().getString(AppPreferences.Key.token780);
        // A null or empty stored token triggers a request. Any non-empty token is kept as it is.
        if (mPayToken == null || mPayToken.equals("")) {
            requestPayToken();
        }

    }

    /**
     * Request a token for payments to the server.
     */
    public void requestPayToken() {
        progressBar.setVisibility(View.VISIBLE);
        // The request is built from the device id, the current user's guid and the platform name,
        // plus an empty fourth argument.
        String deviceId = DeviceIdHelper.getDeviceId(context);
        String userId = getAppPreferences().getCurrentUser().user_guid;
        String platformName = PlatformHelper.getPlatformName(context);
        GetTokenPayInput getTokenPayInput = new GetTokenPayInput(deviceId, userId, platformName, "");
        NetworkApi.getInstance(currentAccount).getPayToken(getTokenPayInput, new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                ErrorLogger.log("BuyMobile", "onResponse: ");
                progressBar.setVisibility(View.INVISIBLE);
                // The body is cast to GetTokenPayOutput2. Its token, session key and pin key are
                // stored, so a later ensureToken call skips the request.
                GetTokenPayObject tokenPayObject = ((GetTokenPayOutput2) response.body()).result;
                getAppPreferences().setString(AppPreferences.Key.token780, tokenPayObject.token);
                getAppPreferences().setString(AppPreferences.Key.sessionKey780, tokenPayObject.session_key);
                getAppPreferences().setString(AppPreferences.Key.pinKey780, tokenPayObject.pin_key);

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ErrorLogger.log("BuyMobile", "onFailure: ");
                // Nothing is stored on failure, so the next onPageInit asks for a token again.
                progressBar.setVisibility(View.INVISIBLE);

            }
        });



    }

    /** Makes a presenter's row (in the form's layout) and fills it with the item. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private PresenterItem.BaseViewHolder holderFor(PresenterItem presenter, ListItem item) {
        // The holder is created with linearLayout as its parent but is not added to it. Callers
        // add itemView themselves, which sets the order on screen.
        PresenterItem.BaseViewHolder holder = presenter.onCreateViewHolder(linearLayout);
        presenter.onBindViewHolder(holder, item);
        return holder;
    }

    public void showErrorToast() {
        ToastHelper.show(context, errorMessage);
    }

    static void startFetchPeriods(BuyInternetPackageFragment buyMobileFragment) {
        // Static entry used by the listeners. It forwards to the instance method of the fragment
        // it is given.
        buyMobileFragment.fetchPeriodsForMobile();
    }

    /**
     * Validates the mobile number, loads the operators and shows the periods of the one
     * whose title prefixes the number in an item picker.
     */
    private void fetchPeriodsForMobile() {

        // Loads the list of type 3g for the number and opens the period picker for the first item
        // whose title is a prefix of the number. For example, an item titled 0912 matches
        // 09123456789. That item's value becomes the period picker's list type.
        final String mobile = ((EditTextItem) mobileHolder.item).text;
        if (!isValidMobile(mobile)) {
            ToastHelper.show(context, errorMessage);
            return;
        }
        // Set only after validation, so an invalid number never blocks later clicks.
        isBusy = true;
        ListLoader listHelper = new ListLoader();
        ListInput listInput = new ListInput("3g", mobile);

        listHelper.load(context, listInput, new ListLoader.Callback() {
            @Override
            public void onResponse(ArrayList<? extends ListItem> itemList, GetListOutput output) {
                boolean found = false;
                for (ListItem item2 : itemList) {
                    if (mobile.startsWith(item2.getTitle())) {
                        openItemPicker(BuyInternetPackageFragment.this, ((GetListPayObject.Item) item2).value, "انتخاب دوره", new ItemCallback() {
                            @Override
                            public void onItemSelected(ListItem item) {
                                periodHolder.inputView.setText(item.getTitle());
                                selectedPeriod = (GetListPayObject.Item) item;
                                // A new period makes any earlier package invalid, because packages
                                // are listed per period.
                                packageHolder.inputView.setText("");
                                selectedPackage = null;
                                isBusy = false;
                                itemPickerDialog.dismiss();
                            }
                        });
                        found = true;
                        // Only the first matching item is used, even if later titles also match.
                        break;
                    }
                }
                if (!found) {
                    // No picker opens, so nothing else would clear the flag.
                    isBusy = false;
                    ToastHelper.show(context, "شماره موبایل وارد شده صحیح نیست.");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed load only clears the flag. No message is shown.
                isBusy = false;
            }
        });


    }

    static void openItemPicker(BuyInternetPackageFragment buyMobileFragment, String type, String title, ItemCallback itemCallback) {
        buyMobileFragment.showItemPicker(type, title, itemCallback);
    }

    static boolean isMobileValid(BuyInternetPackageFragment buyMobileFragment, String mobile) {
        return buyMobileFragment.isValidMobile(mobile);
    }
}
