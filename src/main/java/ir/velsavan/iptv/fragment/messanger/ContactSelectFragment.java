/*
 * A messenger screen that lists the phone-book contacts and lets the user pick one, which is
 * passed to a listener before the screen closes. On creation it subscribes to contact-load and
 * interface-update notifications, reads the saved preference for asking about contacts, and starts
 * a contact import flagged with whether READ_CONTACTS is granted. On destroy it undoes those
 * subscriptions and disposes the adapter subscriptions. The first resume with an activity on API
 * 23 or later checks the permission and shows either a rationale dialog or the permission request,
 * saving the dialog choice back to preferences. The view holds one RecyclerView2 that swaps
 * between a sectioned contact adapter and a search adapter, and the searchActive and searchWas
 * flags decide which one a click reads from.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import model.UserInfoPayload;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.Contact;
import ir.velsavan.iptv.model.FragmentType;
import ir.ralbefen.messenger.manager.MessengerPreferences;

import java.util.ArrayList;

/**
 * Implements the notification delegate so didReceivedNotification receives the two events
 * registered in onFragmentCreate.
 */
public class ContactSelectFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private EmptyTextView emptyView;
    private ActionBarMenuItem addButton;
    private ContactListAdapter contactsAdapter;
    private ContactSearchAdapter searchAdapter;
    private RecyclerView2 recyclerView;

    /**
     * True while the search field is expanded; set by onSearchExpand and cleared by
     * onSearchCollapse and createView.
     */
    private boolean searchActive;

    /**
     * True once non-empty text has been typed in the current search; clicks go to the search
     * adapter and a drag hides the keyboard only when this and searchActive are both true.
     */
    private boolean searchWas;

    /**
     * Starts true and the constructor sets it true again; a tapped contact reaches the listener
     * and closes the screen only while it is true, and the add button is created only while it is
     * false.
     */
    private boolean selectMode = true;

    /**
     * When true the empty view shows at an item count of 2 instead of 0.
     */
    private boolean alternateEmptyLogic;

    private boolean hideAddButton;

    /**
     * Holds the rationale dialog from onResume so onDialogDismissed can tell it apart from any
     * other dialog.
     */
    private AlertDialog alertDialog;

    /**
     * Loaded from preferences in onFragmentCreate and rewritten by each dialog choice; while
     * false, requestContactsPermission skips its prompt dialog and asks the system directly.
     */
    private boolean askAboutContacts = true;

    /**
     * Makes onResume run the permission check once; it is cleared only when a parent activity
     * exists, so a resume without one tries again later.
     */
    private boolean permissionCheckPending = true;

    private boolean chatEnabled;
    private boolean newMessageMode;

    private OnContactSelectedListener selectionListener;
    /** The contact adapter's subscriptions, which end with the screen. */
    private final disposable.DisposableContainer adapterDisposables = new disposable.DisposableContainer();
    /**
     * Turns on new-message and select mode, so the title asks for a contact and a tap reports to
     * the listener; the fragment type and name are also fixed here.
     */
    public ContactSelectFragment(ChatObject chatObject, OnContactSelectedListener listener) {

        chatEnabled = chatEnabled;
        newMessageMode = true;
        this.selectMode = true;
        this.selectionListener = listener;
        fragmentType = FragmentType.Messenger;
        fragmentName = "PhoneBookSelectActivity";
    }

    /**
     * Does nothing when there is no parent activity or READ_CONTACTS is already granted. With
     * doAsk and askAboutContacts both true it shows the prompt dialog first; otherwise it asks the
     * system at once for the three contact and account permissions.
     */
    @TargetApi(23)
    private void requestContactsPermission(boolean doAsk) {
        Activity parentActivity = getParentActivity();
        if (parentActivity != null && parentActivity.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (doAsk && askAboutContacts) {
                showDialog(DialogsHelper.createPermissionDialog(parentActivity, new IntCallback() {
                    @Override
                    public void run(int which) {
                        // a choice of 0 disables further prompts, 1 requests the permissions now
                        askAboutContacts = (which != 0);
                        // Persisting the choice means the next onFragmentCreate starts from it
                        // instead of the default true.
                        getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.askAboutContacts, askAboutContacts);
                        if (which == 1) {
                            // Passing false goes straight to the system request, so the prompt
                            // dialog does not reopen itself.
                            requestContactsPermission(false);
                        }
                    }
                }).create());
            } else {
                ArrayList<String> permissons = new ArrayList<>();
                permissons.add(android.Manifest.permission.READ_CONTACTS);
                permissons.add(android.Manifest.permission.WRITE_CONTACTS);
                permissons.add(android.Manifest.permission.GET_ACCOUNTS);
                // The answer is delivered to the activity's permission callback under request code
                // 5.
                parentActivity.requestPermissions(permissons.toArray(new String[permissons.size()]), 5);
            }
        }
    }

    /**
     * Only the stored rationale dialog counts here: if it is dismissed while askAboutContacts is
     * still true, the system request follows; dismissing any other dialog changes nothing.
     */
    @Override
    protected void onDialogDismissed(Dialog dialog) {
        super.onDialogDismissed(dialog);
        if (alertDialog != null && dialog == alertDialog && getParentActivity() != null && askAboutContacts) {
            requestContactsPermission(false);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Both observers are removed in onFragmentDestroy, which stops events reaching this
        // fragment after it is gone.
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        // Defaults to true when no choice has been stored yet.
        askAboutContacts = getMessengerPreferences().getBooleanPref(MessengerPreferences.Key.askAboutContacts, true);
        permissionCheckPending = true;
        boolean hasPermission;
        // Below API 23 permissions are granted at install, so the import runs as if granted; a
        // null application context counts as not granted.
        if (Build.VERSION.SDK_INT >= 23)
            hasPermission = ApplicationLoader.applicationContext != null
                    && ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        else
            hasPermission = true;
        // The loaded contacts arrive later as contactsDidLoad, which makes didReceivedNotification
        // reload the adapter.
        getContactsManager().importContacts(false, hasPermission);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        adapterDisposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume reflects changes made while paused, such as a contact added from
        // AddContactFragment.
        if (contactsAdapter != null) {
            contactsAdapter.onDataSetChanged();
        }
        if (permissionCheckPending) {
            if (Build.VERSION.SDK_INT >= 23) {
                Activity parentActivity = getParentActivity();
                if (parentActivity != null) {
                    // Cleared before the check so the prompt appears at most once per fragment,
                    // even if the user declines.
                    permissionCheckPending = false;
                    if (parentActivity.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // When the system asks for a rationale the stored rationale dialog is
                        // shown; otherwise requestContactsPermission(true) shows its prompt dialog
                        // or the system request, depending on askAboutContacts.
                        if (parentActivity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                            alertDialog = DialogsHelper.createPermissionDialog(parentActivity, new IntCallback() {
                                @Override
                                public void run(int which) {
                                    askAboutContacts = (which != 0);
                                    getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.askAboutContacts, askAboutContacts);
                                    if (which == 1) {
                                        requestContactsPermission(false);
                                    }
                                }
                            }).create();
                            showDialog(alertDialog);
                        } else {
                            requestContactsPermission(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View createView(Context context) {
        // Resetting both flags makes a rebuilt view start in list mode.
        searchActive = false;
        searchWas = false;

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        if (newMessageMode) {
            if (selectMode)
                actionBar.setTitle("مخاطبتو انتخاب کن");
            else
                actionBar.setTitle("پیام جدید");

        } else {
            actionBar.setTitle("مخاطبین");
        }

        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);


        actionBar.setActionBarMenuOnItemClick(new ActionBar.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen; id 1 is the add button created below and opens
                // AddContactFragment.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new AddContactFragment());
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setSearchListener(new ActionBarMenuItem.OnSearchListener() {
            @Override
            public void onSearchCollapse() {
                if (addButton != null)
                    addButton.setVisibility(View.VISIBLE);
                // Clearing the query, putting the contact adapter back and detaching the empty
                // view returns to list mode; the contact adapter's onDataSetChanged then sets the
                // empty view's visibility itself.
                searchAdapter.search(null);
                searchWas = false;
                searchActive = false;
                recyclerView.setAdapter(contactsAdapter);
                contactsAdapter.onDataSetChanged();
                recyclerView.setFastScrollVisible(true);
                recyclerView.setVerticalScrollBarEnabled(false);
                recyclerView.setEmptyView(null);
                emptyView.setText("هیچ مخاطبی وجود نداره");
            }

            @Override
            public void onSearchExpand() {
                searchActive = true;
                if (addButton != null)
                    addButton.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(EditText editText) {
                if (searchAdapter == null) {
                    return;
                }
                String text = editText.getText().toString();
                // Non-empty text swaps in the search adapter and its no-results empty view; empty
                // text leaves the current adapter in place but is still passed to search.
                if (text.length() != 0) {
                    searchWas = true;
                    if (recyclerView != null) {
                        recyclerView.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                        recyclerView.setFastScrollVisible(false);
                        recyclerView.setVerticalScrollBarEnabled(true);
                    }
                    if (emptyView != null) {
                        recyclerView.setEmptyView(emptyView);
                        emptyView.setText("هیچ نتیجه ای پیدا نشد.");
                    }
                }
                searchAdapter.search(text);
            }
        });
        item.getSearchField().setHint("جستجو");


        // Uses id 1 so the click handler above can open AddContactFragment.
        if (!hideAddButton && !selectMode) {
            addButton = menu.addItem(1, R.drawable.add);
        }

        searchAdapter = new ContactSearchAdapter(context);

        // Keeps the empty view and fast scroll in step with the item count, but only while this
        // adapter is attached, so search mode keeps its own empty handling.
        contactsAdapter = new ContactListAdapter(context, adapterDisposables) {
            @Override
            public void onDataSetChanged() {
                super.onDataSetChanged();
                if (recyclerView != null && recyclerView.getAdapter() == this) {
                    int count = super.getItemCount();
                    if (alternateEmptyLogic) {
                        // For example, in the default branch a count of 0 shows the empty view and
                        // hides fast scroll, while a count of 5 hides the empty view and shows
                        // fast scroll.
                        emptyView.setVisibility(count == 2 ? View.VISIBLE : View.GONE);
                        recyclerView.setFastScrollVisible(count == 2 ? false : true);
                    } else {
                        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                        recyclerView.setFastScrollVisible(count == 0 ? false : true);
                    }
                }
            }
        };

        // While the contact list is attached and its empty view is visible, the empty text is
        // moved 74dp down; with the search adapter it returns to no offset.
        fragmentView = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (recyclerView.getAdapter() == contactsAdapter) {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setTranslationY(AndroidUtilities.dp(74));
                    }
                } else {
                    emptyView.setTranslationY(AndroidUtilities.dp(0));
                }
            }
        };
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        emptyView = new EmptyTextView(context);
        emptyView.setShowAtCenter(true);
        emptyView.setText("هیچ مخاطبی وجود نداره");
        emptyView.show();
        // Added before the list, so the FrameLayout draws the list on top of it.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        recyclerView = new RecyclerView2(context);
        recyclerView.setSectionsType(1);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.enableFastScroll();
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        recyclerView.setAdapter(contactsAdapter);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));

        // The adapter's override skipped its empty-view update while recyclerView was null, so it
        // is called again here to set the initial state.
        contactsAdapter.onDataSetChanged();
        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A search with text maps the position through the search adapter; otherwise the
                // position is split into section and row of the contact adapter, and a negative
                // value for either ends the click.
                if (searchActive && searchWas) {
                    Contact contact = searchAdapter.getItem(pos);
                    if (contact == null) {
                        return;
                    }
                    if (selectMode) {
                        if (ContactSelectFragment.this.selectionListener != null) {
                            ContactSelectFragment.this.selectionListener.onContactSelected(contact);
                        }
                        ContactSelectFragment.this.finishFragment();
                    }
                }
                else {
                    int section = contactsAdapter.getSectionForPosition(pos);
                    int row = contactsAdapter.getPositionInSectionForPosition(pos);
                    if (row < 0 || section < 0) {
                        return;
                    }
                    Object item = contactsAdapter.getContact(section, row);
                    // Items that are not a Contact are ignored.
                    if (item instanceof Contact) {
                        Contact contact = (Contact) item;
                        if (selectMode) {
                            if (selectionListener != null) {
                                selectionListener.onContactSelected(contact);
                            }
                            finishFragment();
                        }
                    }
                }
            }
        });

        recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(BaseRecyclerView recyclerView, int scrollState) {
                // Only during a search with text does scroll state 1 hide the keyboard.
                if (scrollState == 1 && searchActive && searchWas) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // contactsDidLoad reloads the adapter's data for currentAccount, while updateInterfaces
        // only refreshes what is already loaded.
        if (id == NotificationCenter.contactsDidLoad) {
            if (contactsAdapter != null) {
                contactsAdapter.reloadContacts(currentAccount);
            }
        }
        if (id == NotificationCenter.updateInterfaces) {
            if (contactsAdapter != null) {
                contactsAdapter.onDataSetChanged();
            }
        }
    }

    public interface SelectionCallback {
        void onSelected(UserInfoPayload request);
    }

    public interface OnContactSelectedListener {
        void onContactSelected(Contact contact);
    }

    /**
     * Gives code outside an instance access to the private requestContactsPermission, with the
     * same behaviour.
     */
    @TargetApi(23)
    static void requestContactsPermissionFor(ContactSelectFragment contactSelectionFragment, boolean b) {
        contactSelectionFragment.requestContactsPermission(b);
    }
}
