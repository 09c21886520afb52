/*
 * Builds a form under the action bar with two name fields and a read-only formatted phone line,
 * prefilled from the user when one is given. The action bar's back item (-1) closes the screen,
 * and the check item (1) calls save. save trims both names, requires at least one, and sends them
 * with the user's phone through the contacts manager. The sending flag blocks a second tap from
 * sending again until the reply or an error arrives.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.AddAddressBookOutput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.ErrorLogger;

/**
 * Adds a user to the contacts, or edits the contact's name (despite its name, this is the
 * add/edit-contact screen the profile menu opens). The phone number is the user's; the first and
 * last name are typed; "done" sends addAddressBook and closes on success.
 */
public class StoryActionEvent extends ActionBarHost {

    private final UserObject2 user;
    private final boolean addContact;
    private EditText firstName;
    private EditText lastName;
    /**
     * True from the start of a request until onNext or onError; repeated saves are ignored during
     * that time.
     */
    private boolean sending;

    /** @param addContact true for a new contact, false to edit an existing one's name */
    public StoryActionEvent(UserObject2 user, boolean addContact) {
        this.user = user;
        this.addContact = addContact;
        fragmentName = "ContactAddActivity";
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle(addContact ? "افزودن مخاطب" : "ویرایش مخاطب");
        // Item id 1 is the one onItemClick maps to save.
        actionBar.createMenu().addItem(1, app.melvavio.main.R.drawable.ic_check_grey);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id this listener handles as back.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    save();
                }
            }
        });
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 24, 48, 24);
        firstName = new EditText(context);
        firstName.setHint("نام");
        firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastName = new EditText(context);
        lastName.setHint("نام خانوادگی");
        lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        TextView phone = new TextView(context);
        phone.setPadding(0, 24, 0, 0);
        if (user != null) {
            firstName.setText(user.first_name);
            lastName.setText(user.last_name);
            phone.setText(NumberFormatter.formatPhone(user.phone));
        }
        form.addView(firstName);
        form.addView(lastName);
        form.addView(phone);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        // Index 0 and a top margin of the action bar's height keep the form below the bar.
        frame.addView(form, 0, params);
        return fragmentView;
    }

    private void save() {
        // Without a user there is no phone to send, so saving does nothing.
        if (sending || user == null) {
            return;
        }
        String first = firstName.getText().toString().trim();
        String last = lastName.getText().toString().trim();
        // Either name alone is enough; the error appears on the first field only when both trim to
        // empty.
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            firstName.setError("نام را وارد کنید");
            return;
        }
        sending = true;
        // The phone comes from the user object, not from the form, so only the names can change.
        compositeDisposable.add(getContactsManager().addAddressBook(new AddAddressBookInput(user.phone, first, last))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<AddAddressBookOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<AddAddressBookOutput> output) {
                        sending = false;
                        // Success requires the server to report the number as an existing user. A
                        // reply with no data, or with user_exist false, keeps the screen open and
                        // shows a toast.
                        if (output.data != null && output.data.user_exist) {
                            finishFragment();
                        } else {
                            ToastHelper.showToast(getContext(), "این شماره کاربر برنامه نیست");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag on error lets the user try again.
                        sending = false;
                        ErrorLogger.logError(e);
                        ToastHelper.showToast(getContext(), "خطا در ذخیره مخاطب");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
