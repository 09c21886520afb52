/*
 * Shows the user's contacts in a list, optionally topped by one invite-link row, and reports the
 * tapped contact through a callback. loadContacts runs each database read off the main thread and
 * replaces the contacts list in one step. The adapter and onRowClick both map positions through
 * linkRowCount, so a list row and a contacts index always differ by the same offset. Each new
 * search disposes the previous load, so only the latest query's result reaches the list.
 * isFromChannel and showJoinLink are read when the view is built and when rows are counted, so set
 * them before the screen is shown.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.melvavio.main.R;
import app.rx.IoScheduler;
import cells.UserCell;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.messenger.UserObject2;
import mainthread.MainScheduler;

/**
 * Picks one of the user's contacts to add to a group or channel. The contacts come from the
 * local database (searched there as the user types); a tap hands the contact's guid to the
 * caller's callback. With showJoinLink a first row opens the chat's invite-link screen instead.
 */
public class AddMemberFragment extends ActionBarHost {

    /** Hears the contact the user picked. */
    public interface MemberSelectCallback {
        /**
         * Receives the user_guid of the tapped contact.
         */
        void onSelected(String guid);
    }

    /** Whether the first row offers the invite link of the chat. */
    public boolean showJoinLink;
    /** Whether the chat is a channel (the title then says subscriber). */
    public boolean isFromChannel;

    private final ChatObject chat;
    private final MemberSelectCallback callback;
    private final boolean allowSearch;
    private final boolean closeOnSelect;
    private final boolean excludeSelf;
    private final boolean allowBots;
    /**
     * Holds the contacts in the order they appear after the optional link row; onNext replaces its
     * contents.
     */
    private final ArrayList<UserObject2> contacts = new ArrayList<>();
    private ContactsListAdapter adapter;
    private EmptyTextView emptyView;
    /**
     * The load in progress or the last one run; kept so the next loadContacts can dispose it.
     */
    private DisposableObserver<ArrayList<UserObject2>> loadObserver;

    /**
     * @param hideJoinLink  true hides the invite-link row (the showJoinLink field can turn it on)
     * @param allowSearch   whether the bar has a search field over the contacts
     * @param closeOnSelect whether the screen closes after a pick
     * @param excludeSelf   whether the signed-in user is left out of the list
     * @param allowBots     whether bots may be picked; contacts are people, so none is listed
     */
    public AddMemberFragment(ChatObject chat, boolean hideJoinLink, MemberSelectCallback callback, boolean allowSearch, boolean closeOnSelect, boolean excludeSelf, boolean allowBots) {
        this.chat = chat;
        // The constructor flag is inverted; the public field can still change this after
        // construction.
        this.showJoinLink = !hideJoinLink;
        this.callback = callback;
        this.allowSearch = allowSearch;
        this.closeOnSelect = closeOnSelect;
        this.excludeSelf = excludeSelf;
        this.allowBots = allowBots;
        fragmentType = FragmentType.Messenger;
        fragmentName = "AddMemberActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        // isFromChannel is read only here, so it must be set before the view is created.
        actionBar.setTitle(isFromChannel ? "افزودن مشترک" : "افزودن عضو");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        if (allowSearch) {
            ActionBarMenuItem searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true)
                    .setSearchFieldListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                        @Override
                        public void onSearchCollapse() {
                            // Closing the search shows the full list again.
                            loadContacts(null);
                        }

                        @Override
                        public void onTextChanged(EditText editText) {
                            // Every text change starts a new query; the previous one is disposed
                            // in loadContacts.
                            loadContacts(editText.getText().toString());
                        }
                    });
            searchItem.getSearchField().setHint("جستجو");
        }

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        emptyView = new EmptyTextView(context);
        emptyView.setText("مخاطبی پیدا نشد");
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        RecyclerView2 listView = new RecyclerView2(context);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter = new ContactsListAdapter(context));
        listView.setOnItemClickListener((view, position) -> onRowClick(position));
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));

        fragmentView = frameLayout;
        // The first load shows all contacts; the empty view shows a spinner until it ends.
        loadContacts(null);
        return fragmentView;
    }

    /**
     * Is 1 only when the link row is on and there is a chat to link to; with no chat the row is
     * hidden even if showJoinLink is true.
     */
    private int linkRowCount() {
        return showJoinLink && chat != null ? 1 : 0;
    }

    private void onRowClick(int position) {
        if (position < linkRowCount()) {
            presentFragment(new InviteLinkFragment(chat));
            return;
        }
        // Position 3 with the link row shown maps to contacts index 2; without it, to index 3.
        int index = position - linkRowCount();
        // Drops a click whose position no longer matches the list, for example after a search has
        // replaced it.
        if (index < 0 || index >= contacts.size()) {
            return;
        }
        // The callback may be null; the screen can then still close on a pick.
        if (callback != null) {
            callback.onSelected(contacts.get(index).user_guid);
        }
        if (closeOnSelect) {
            finishFragment();
        }
    }

    /** Reads the contacts (all, or those matching the query) from the database off the main thread. */
    private void loadContacts(final String query) {
        // Disposing the earlier load stops a slow, older query from overwriting the result of a
        // newer one.
        if (loadObserver != null) {
            loadObserver.dispose();
        }
        emptyView.showProgress();
        loadObserver = Observable.fromCallable(new Callable<ArrayList<UserObject2>>() {
            @Override
            public ArrayList<UserObject2> call() {
                DatabaseHelper database = DatabaseHelper.getInstance(currentAccount);
                // A null or whitespace-only query lists every contact; any other query is trimmed
                // before it is searched, and !excludeSelf is passed along with it.
                ArrayList<UserObject2> users = query == null || query.trim().isEmpty()
                        ? database.getContacts() : database.searchContacts(query.trim(), !excludeSelf);
                ArrayList<UserObject2> result = new ArrayList<>();
                // With no signed-in user, selfGuid is null and nobody is filtered out.
                String selfGuid = getUserConfig().getCurrentUser() != null ? getUserConfig().getCurrentUser().user_guid : null;
                if (users != null) {
                    for (UserObject2 user : users) {
                        // Null entries are always skipped; the user's own entry is skipped only
                        // when excludeSelf is set and a guid is known.
                        if (user != null && (!excludeSelf || selfGuid == null || !selfGuid.equals(user.user_guid))) {
                            result.add(user);
                        }
                    }
                }
                return result;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<UserObject2>>() {
                    @Override
                    public void onNext(ArrayList<UserObject2> users) {
                        // The list is replaced rather than appended, so each query shows only its
                        // own matches.
                        contacts.clear();
                        contacts.addAll(users);
                        emptyView.hideProgress();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner stops and the previous contents stay.
                        emptyView.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Also kept in compositeDisposable with the host's other subscriptions.
        compositeDisposable.add(loadObserver);
    }

    private class ContactsListAdapter extends RecyclerView2.Adapter {
        private final Context context;

        ContactsListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // The invite row (0 or 1) plus one row per contact.
            return linkRowCount() + contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the invite-link row; onCreateViewHolder and onBindViewHolder branch on it.
            return position < linkRowCount() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 1 ? new ActionCell(context) : new UserCell(context, 1, 0, false, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                ((ActionCell) holder.itemView).setAction("دعوت با لینک", null, R.drawable.menu_invite, true);
            } else {
                // Removes the link-row offset again, as onRowClick does.
                UserObject2 user = contacts.get(position - linkRowCount());
                ((UserCell) holder.itemView).setData(user, null, user.phone, 0);
            }
        }
    }
}
