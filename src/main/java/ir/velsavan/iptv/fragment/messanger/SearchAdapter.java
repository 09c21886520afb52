/*
 * Supplies a RecyclerView with search results: contacts matching a query first, then, in
 * local-search mode, chats whose title contains the query. scheduleSearch waits 200 ms on a Timer,
 * then search() asks ContactsManager for users and, for local search, filters MessengerManager2's
 * chats on the computation scheduler. postUpdate hands the lists to the UI thread, where
 * updateData swaps them in and notifies the list. Positions 0 to users.size()-1 map to users and
 * the next results.size() positions map to chats, with UserCell or ChatListItemView chosen by
 * isUserList.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import model.ChatListItem;

import cells.UserCell;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import ir.jallavan.rghapp.HeaderCell;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import logging.ErrorLogger;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jallavan.messenger.voip.ui.UserConfig;


public class SearchAdapter extends RecyclerView2.SelectionAdapter {

    private Context context;
    /**
     * Shown first, at positions 0 to size()-1.
     */
    private ArrayList<UserObject2> users = new ArrayList<>();
    /**
     * Chat matches, placed directly after the users.
     */
    private ArrayList<ChatListItem> results = new ArrayList<>();
    /**
     * Replaced on every update; positions and counts never read it.
     */
    private ArrayList<CharSequence> headers = new ArrayList<>();
    private boolean isCompact;
    /**
     * Pending delayed search, or null once it has fired.
     */
    private Timer searchTimer;
    private boolean isLocalSearch;
    /**
     * Selects UserCell versus ChatListItemView for every row; cleared when local search is on.
     */
    private boolean isUserList = true;
    /**
     * When non-null, each user cell is created and bound unchecked.
     */
    private SparseArray<?> sparseItems;
    private boolean showOnline;
    /**
     * Set just before each search runs and passed to ChatListItemView.setData with every chat row.
     */
    private String searchQuery;
    /**
     * Current search subscription; disposing it before a new search stops an older query's onNext
     * from reaching the list.
     */
    private DisposableObserver searchDisposable;



    public SearchAdapter(Context context, SparseArray<UserObject2> namesMap, boolean isCompact, boolean groups, boolean channels, boolean isLocalSearch, int searchChannelId, boolean showOnline) {
        this.context = context;
        this.isCompact = isCompact;
        this.isLocalSearch = isLocalSearch;
        this.showOnline = showOnline;
        // Local search can return chats, so those rows need ChatListItemView rather than UserCell.
        if (isLocalSearch)
            isUserList = false;
    }


    /**
     * A null users or results list keeps the previous one, but headers is always replaced; this
     * must run on the main thread because it calls notifyDataSetChanged.
     */
    private void updateData(ArrayList users, ArrayList results, ArrayList headers) {
        if (users != null)
            this.users = users;
        if (results != null)
            this.results = results;
        this.headers = headers;
        notifyDataSetChanged();
    }

    private void search(String query) {
        // The account is read once, so the whole search, including the chat filter, uses the
        // account selected when it started.
        int accountId = UserConfig.selectedAccount;
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // Single-element arrays let the anonymous callbacks write lists that onNext later reads,
        // since captured locals must be effectively final.
        final ArrayList[] userHolder = new ArrayList[1];
        final ArrayList[] resultHolder = new ArrayList[1];

        // Each UserList emitted is stored, then mapped to a single trigger emission; onNext fires
        // only after any chat filtering has finished.
        searchDisposable = ContactsManager.getInstance(accountId).getGroupUsers(query).flatMap(new Function<ContactsManager.UserList, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(ContactsManager.UserList userList) throws Exception {
                userHolder[0] = userList.users;
                if (isLocalSearch) {
                    // Local chats are filtered off the main thread, then the result is delivered back on the main thread
                    return Observable.just(1).observeOn(Schedulers.computation()).doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer s) throws Exception {
                            ArrayList list = new ArrayList();
                            // Matching is a case-sensitive substring test: the query "ab" matches
                            // the title "Tab" but not "AB".
                            for (ChatListItem item : MessengerManager2.getInstance(accountId).chatsByGuid.values()) {
                                if (item.title.contains(query)) {
                                    list.add(item);
                                }
                            }

                            resultHolder[0] = list;
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
                }
                // Without local search resultHolder[0] stays null, so updateData keeps the current
                // results list.
                return Observable.just(1);
            }
        }).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onComplete() {
                searchDisposable.dispose();
            }

            @Override
            public void onError(Throwable error) {
                searchDisposable.dispose();
            }

            @Override
            public void onNext(Integer integer) {
                // Passes an empty header list; a null user or result holder leaves that list
                // unchanged.
                postUpdate(userHolder[0], resultHolder[0], new ArrayList());
            }
        });
    }

    /**
     * Maps a position across both lists: with 3 users and 2 results, i=4 becomes 1 and returns
     * results.get(1), and i=5 returns null.
     */
    public Object getItem(int i) {
        int usersSize = users.size();
        if (i >= 0 && i < usersSize) {
            return users.get(i);
        }

        i = i - usersSize;
        if (i >= 0 && i < results.size()) {
            return results.get(i);
        }

        return null;
    }

    public void scheduleSearch(final String query) {
        try {
            // Cancelling the pending timer means only the last query typed within 200 ms is
            // searched.
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // A null query empties users and headers but leaves results in place.
        if (query == null) {
            users.clear();
            headers.clear();
            notifyDataSetChanged();
        } else {
            // The timer cancels itself on its first run, so the search runs once after the delay
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        searchTimer.cancel();
                        searchTimer = null;
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                    // This runs on the Timer thread, so search() is started off the main thread.
                    searchQuery = query;
                    search(query);
                }
            }, 200, 300);
        }
    }

    /**
     * groups becomes the results list and emails the headers list; the work is posted because
     * callers run on Timer or Rx threads.
     */
    public void postUpdate(final ArrayList users, final ArrayList groups, final ArrayList emails) {
        AndroidUtilities.runOnUIThread(()  -> {
            updateData(users, groups, emails);
        });
    }

    @Override
    public int getItemCount() {
        // Users plus results only; no extra slot is added for a header.
        int count = users.size() + results.size();
        return count;
    }

    @Override
    public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
        int type = holder.getAdapterPosition();
        // The header slot that this was meant to skip sits after the results (see getItemViewType),
        // not at users.size(), where the first chat result is.
        return type != users.size() + results.size();
    }

    @Override
    public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int i) {
        switch (holder.getItemViewType()) {
            // Only view type 0 is bound; any other holder is left as created.
            case 0:
                Object object = getItem(i);
                if (object == null) {
                    return;
                }
                if (object instanceof UserObject2) {
                } else if (object instanceof ChatListItem) {
                    String username = ((ChatListItem) object).chat.object_guid;
                }
                if (isUserList) {
                    // In user-list mode every item is cast to UserObject2.
                    UserObject2 userObject2 = (UserObject2) object;
                    {
                        UserCell itemView = (UserCell) holder.itemView;
                        itemView.setData(object, userObject2.getName(), null,0);
                        if (sparseItems != null) {
                            itemView.setChecked(false, false);
                        }
                    }
                } else {
                    ChatListItemView itemView = (ChatListItemView) holder.itemView;
                    if (object instanceof UserObject2) {
                        itemView.setData(null, (UserObject2) object, null, null, null, false, false,searchQuery);
                    } else if (object instanceof ChatListItem) {
                        itemView.setData(null, null, ((ChatListItem) object).chat.abs_object, null, null, false, false,searchQuery);
                    }
                    // Hides the divider on the final row.
                    itemView.showDivider = i != getItemCount() - 1 && i != users.size() + results.size() - 1;
                }
                break;
        }
    }

    @Override
    public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 0:
                if (isUserList) {
                    view = new UserCell(context, 1, 1, false,showOnline);
                    if (sparseItems != null) {
                        ((UserCell) view).setChecked(false, false);
                    }
                } else {
                    view = new ChatListItemView(context);
                }
                break;
            // Any view type other than 0 gets a header cell with a fixed label.
            default:
                HeaderCell headerCell = new HeaderCell(context);
                headerCell.setText("جستجوی همگانی");
                view = headerCell;
                break;
        }
        holder = new RecyclerView2.Holder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int i) {
        // Returns 1 only for the position just past the last result.
        if (i == users.size() + results.size()) {
            return 1;
        }
        return 0;
    }
}
