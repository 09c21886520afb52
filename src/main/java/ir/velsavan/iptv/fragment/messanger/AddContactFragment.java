/*
 * Builds a form with first-name, last-name and phone fields below the action bar, and sends the
 * entry when the done item is tapped. createView builds the bar menu and the three fields and
 * keeps references to them. saveContact reads those fields, checks them, then sends one
 * addAddressBook request. The saving flag is shared with the observer's callbacks and stops a
 * second send while one is in flight. The screen closes only when the reply arrives.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.melvavio.main.R;

import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.AddAddressBookOutput;
import localization.StringResources;
import logging.ErrorLogger;

/**
 * Adds a phone-book contact by hand (first name, last name, phone number). The contact picker
 * opens it from its add button; the number is sent with addAddressBook and the screen closes.
 */
public class AddContactFragment extends ActionBarHost {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    /**
     * Set just before the request is sent and cleared in both onNext and onError, so repeated taps
     * on done send only one request.
     */
    private boolean saving;

    public AddContactFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "AddContactActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString(R.string.AddContactTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id; 1 is the done item that this method adds to the menu
                // below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    saveContact();
                }
            }
        });
        // Id 1 must match the branch in onItemClick that calls saveContact.
        actionBar.createMenu().addItem(1, R.drawable.ic_done, AndroidUtilities.dp(56));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // The bar is the layout's first child, so the three fields that addField appends stack
        // under it in order.
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));
        firstNameField = addField(context, layout, StringResources.getString(R.string.nameHint), InputType.TYPE_CLASS_TEXT);
        lastNameField = addField(context, layout, StringResources.getString(R.string.lastNameHint), InputType.TYPE_CLASS_TEXT);
        phoneField = addField(context, layout, StringResources.getString(R.string.AddContactPhone), InputType.TYPE_CLASS_PHONE);
        fragmentView = layout;
        return fragmentView;
    }

    /**
     * Creates one themed single-line field, appends it to the vertical layout (full width, 36dp
     * tall, 24dp margins left, top and right) and returns it so createView can keep a reference
     * for saveContact.
     */
    private EditText addField(Context context, LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        // Text aligns right in a right-to-left locale and left otherwise.
        field.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        field.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        field.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        field.setBackgroundDrawable(ThemeUtils.getEditTextBackground(context, false));
        layout.addView(field, LayoutHelper.createLinear(-1, 36, 24, 24, 24, 0));
        return field;
    }

    /** Sends the contact; a missing name or number is refused with a toast. */
    private void saveContact() {
        if (saving) {
            return;
        }
        String first = firstNameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        // First and last name are joined before the check, so either one alone is enough: "" and
        // "Smith" passes, while two blank fields are refused.
        if ((first + last).isEmpty()) {
            ToastHelper.show(StringResources.getString(R.string.invalidName));
            return;
        }
        if (phone.isEmpty()) {
            // A missing number shakes the phone field instead of showing a toast.
            AndroidUtilities.shakeView(phoneField, 2, 0);
            return;
        }
        // Set before subscribing, so a tap that arrives while the request is pending returns at
        // the guard above.
        saving = true;
        compositeDisposable.add(getContactsManager().addAddressBook(new AddAddressBookInput(phone, first, last))
                .subscribeWith(new DisposableObserver<MessangerOutput<AddAddressBookOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<AddAddressBookOutput> output) {
                        // Any reply closes the screen; the AddAddressBookOutput it carries is not
                        // read.
                        saving = false;
                        finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open with the fields still filled in, and
                        // saving is cleared so the user can tap done again.
                        saving = false;
                        ErrorLogger.log(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
