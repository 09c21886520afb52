/*
 * createView builds the bar, an empty view and a list bound to shownChats, then starts loadChats,
 * which assembles candidates on an io thread and stores them in allChats. filter rebuilds
 * shownChats from allChats for a query and refreshes the adapter; the search field calls it on
 * each change and on collapse. Both lists are changed only on the main thread, and a tap reads
 * shownChats by position, so the taps match what is drawn. The loading subscription is added to
 * the screen's compositeDisposable.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.melvavio.main.R;
import app.rx.IoScheduler;
import cells.UserCell;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.messenger.UserObject2;
import mainthread.MainScheduler;
import model.ChatListItem;

/**
 * Picks one chat of the account: a contact or private chat, a group, a channel or a bot. With
 * chatTypeFilter set only chats of that kind are listed. The chats are the account's chat list
 * (and, for people, the contacts too), filtered as the user types; a tap goes to the delegate,
 * which decides whether to close the screen.
 */
public class ContactSelectFragment extends ActionBarHost {

    /** Hears the picked chat: its guid, kind and name. */
    public interface ContactSelectDelegate {
        void didSelectChat(ContactSelectFragment fragment, String chatId, ChatObject.ChatType chatType, CharSequence name, boolean islandUser);
    }

    /** When set, only chats of this kind are offered. */
    public ChatObject.ChatType chatTypeFilter;

    /**
     * Read only by isOnlySelect; may be null.
     */
    private final Bundle arguments;
    private final boolean allowSearch;
    /**
     * When false, the signed-in user's guid is removed after chats and contacts are merged.
     */
    private final boolean allowSelf;
    private ContactSelectDelegate delegate;
    /**
     * allChats holds every candidate from the last load; shownChats is the filtered subset the
     * adapter draws.
     */
    private final ArrayList<ChatAbsObject> allChats = new ArrayList<>();
    private final ArrayList<ChatAbsObject> shownChats = new ArrayList<>();
    private RecyclerView2.Adapter adapter;
    private EmptyTextView emptyView;

    /**
     * @param args        options; "onlySelect" true means the screen only picks (no chat opens)
     * @param allowSearch whether the bar has a search field
     * @param allowSelf   whether the signed-in user may be picked
     */
    public ContactSelectFragment(Bundle args, boolean allowSearch, boolean allowSelf) {
        this.arguments = args;
        this.allowSearch = allowSearch;
        this.allowSelf = allowSelf;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ContactsActivity";
    }

    public void setDelegate(ContactSelectDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isOnlySelect() {
        // A null bundle or an absent key both mean false.
        return arguments != null && arguments.getBoolean("onlySelect", false);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        // The title follows chatTypeFilter as set before createView; changing the filter later
        // neither retitles nor reloads.
        actionBar.setTitle(titleForFilter());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id here.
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
                            // Collapsing the search shows the full list again.
                            filter(null);
                        }

                        @Override
                        public void onTextChanged(EditText editText) {
                            filter(editText.getText().toString());
                        }
                    });
            searchItem.getSearchField().setHint("جستجو");
        }

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        emptyView = new EmptyTextView(context);
        emptyView.setText("موردی پیدا نشد");
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        RecyclerView2 listView = new RecyclerView2(context);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        // The empty view shows whenever shownChats is empty, including while loading with its
        // progress on.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter = new RecyclerView2.Adapter() {
            @Override
            public int getItemCount() {
                return shownChats.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new UserCell(parent.getContext(), 1, 0, false, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return new RecyclerView2.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((UserCell) holder.itemView).setData(shownChats.get(position), null, null, 0);
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            // Ignores positions outside the current shownChats and taps made while no delegate is
            // set.
            if (position < 0 || position >= shownChats.size() || delegate == null) {
                return;
            }
            ChatAbsObject chat = shownChats.get(position);
            // The screen stays open, so closing is left to the delegate. The last argument is
            // always false.
            delegate.didSelectChat(this, chat.object_guid, chat.type, chat.getTitle(), false);
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));
        fragmentView = frameLayout;
        loadChats();
        return fragmentView;
    }

    private String titleForFilter() {
        // Any other value, including User and null, titles the screen as a contact pick.
        if (chatTypeFilter == ChatObject.ChatType.Group) {
            return "انتخاب گروه";
        } else if (chatTypeFilter == ChatObject.ChatType.Channel) {
            return "انتخاب کانال";
        } else if (chatTypeFilter == ChatObject.ChatType.Bot) {
            return "انتخاب ربات";
        }
        return "انتخاب مخاطب";
    }

    /** Collects the account's chats of the wanted kind (people also from the contacts) off the main thread. */
    private void loadChats() {
        emptyView.showProgress();
        compositeDisposable.add(Observable.fromCallable(new Callable<ArrayList<ChatAbsObject>>() {
            @Override
            public ArrayList<ChatAbsObject> call() {
                // The LinkedHashMap is keyed by guid and keeps insertion order. Chat-list entries
                // are added first, so a contact with the same guid is skipped and the chat's own
                // record wins.
                Map<String, ChatAbsObject> byGuid = new LinkedHashMap<>();
                String selfGuid = getUserConfig().getCurrentUser().user_guid;
                for (ChatListItem item : getMessengerManager().chatsByGuid.values()) {
                    if (item == null || item.chat == null || item.chat.abs_object == null) {
                        continue;
                    }
                    ChatAbsObject abs = item.chat.abs_object;
                    // Entries without a guid cannot be keyed or picked, so they are dropped; with
                    // a filter set, only its exact type passes.
                    if (abs.object_guid == null || (chatTypeFilter != null && abs.type != chatTypeFilter)) {
                        continue;
                    }
                    byGuid.put(abs.object_guid, abs);
                }
                // Contacts are added only when people are wanted, that is with no filter or a User
                // filter.
                if (chatTypeFilter == null || chatTypeFilter == ChatObject.ChatType.User) {
                    ArrayList<UserObject2> contacts = DatabaseHelper.getInstance(currentAccount).getContacts();
                    if (contacts != null) {
                        for (UserObject2 user : contacts) {
                            if (user == null || user.user_guid == null || byGuid.containsKey(user.user_guid)) {
                                continue;
                            }
                            // A contact becomes a ChatAbsObject of type User carrying only its
                            // guid, names and thumbnail, so a cell can draw it like a chat.
                            ChatAbsObject abs = new ChatAbsObject();
                            abs.object_guid = user.user_guid;
                            abs.type = ChatObject.ChatType.User;
                            abs.first_name = user.first_name;
                            abs.last_name = user.last_name;
                            abs.avatar_thumbnail = user.avatar_thumbnail;
                            byGuid.put(abs.object_guid, abs);
                        }
                    }
                }
                // Removal comes after the merge, so the user is dropped whether they came from the
                // chat list or from the contacts.
                if (!allowSelf && selfGuid != null) {
                    byGuid.remove(selfGuid);
                }
                return new ArrayList<>(byGuid.values());
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<ChatAbsObject>>() {
                    @Override
                    public void onNext(ArrayList<ChatAbsObject> chats) {
                        // The list is replaced whole on the main thread and then shown unfiltered;
                        // a query typed during loading is not applied again here.
                        allChats.clear();
                        allChats.addAll(chats);
                        emptyView.hideProgress();
                        filter(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress is hidden; allChats keeps its earlier
                        // contents.
                        emptyView.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /** Shows the chats whose name contains the query (all of them for an empty query). */
    private void filter(String query) {
        shownChats.clear();
        // Both sides are lower-cased, so matching ignores case. The query " TEA " becomes "tea"
        // and matches a chat titled "Team Chat"; an empty or null query keeps every chat.
        String q = query == null ? "" : query.trim().toLowerCase();
        for (ChatAbsObject chat : allChats) {
            if (q.isEmpty() || chat.getTitle().toLowerCase().contains(q)) {
                shownChats.add(chat);
            }
        }
        // adapter is null until createView has set it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
