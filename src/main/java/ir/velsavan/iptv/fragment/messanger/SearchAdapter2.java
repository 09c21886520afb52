/*
 * Feeds a RecyclerView with chat search results in two modes. With an empty query it shows a
 * horizontal strip of recent users plus recent chats. Otherwise it shows local matches first, then
 * paged global results and paged message hits, each remote section under a header, with a loading
 * row while more pages may come. performSearch disposes older work, builds results on the io
 * scheduler and swaps the maps, displayedGuids and flags in on the main thread before notifying.
 * Binding the last row drives paging, and getItemCount, getItemViewType and getItem all derive one
 * shared position layout from the section sizes.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.melvavio.main.R;
import model.ChatListItem;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.DialogCell;
import logging.ErrorLogger;
import ir.jallavan.rghapp.LoadingCell;
import ir.jallavan.rghapp.RecentUserCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.fragment.melvavio.RecyclerListView;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.InSearchObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SearchGlobalInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesOutput;
import ir.velsavan.iptv.model.SearchGlobalOutput;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.MessengerManager2;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import presenter.MediaRemoveListener;
import presenter.PresenterItem;
import localization.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Row view types used here: 0 a profile result, 1 a section header, 2 a message row drawn as a
 * DialogCell, 3 the loading row, 5 the horizontal strip of recent users.
 */
public class SearchAdapter2 extends RecyclerListView.SelectionAdapter {

    /**
     * Selects which account's DatabaseHelper, MessengerManager2, AppPreferences and
     * ApiMessangerClient instances every lookup and request goes to.
     */
    private final int accountId;
    /**
     * Each of these three handles refers to the latest run of its kind; it is disposed before a
     * replacement is started, so only one run of each kind is live.
     */
    private Disposable localSearchDisposable;
    private Disposable globalSearchDisposable;
    private Disposable messageSearchDisposable;

    /**
     * Rows of the empty-query view, keyed by object guid; the order of the rows comes from
     * displayedGuids, not from this map.
     */
    public ConcurrentHashMap<String, SearchResult> recentResults;
    /**
     * Matches found in the local database for the current query; their guids occupy the front of
     * displayedGuids.
     */
    public ConcurrentHashMap<String, SearchResult> localResults;
    /**
     * Server results that were not already found locally, accumulated across pages; their guids
     * are appended to displayedGuids after the local ones.
     */
    public ConcurrentHashMap<String, SearchResult> globalResults;
    /**
     * Message hits are not keyed by guid; they are addressed purely by position after the section
     * headers.
     */
    public ArrayList<ChatListItem> messageResults;
    /**
     * Row order for every keyed result: recent guids in recent mode, otherwise local guids
     * followed by global guids.
     */
    public ArrayList<String> displayedGuids;
    /**
     * Chooses between the recent layout and the search layout in every position calculation.
     */
    public boolean showingRecent;

    /**
     * Paging state for global search: loadingGlobal blocks overlapping requests, and hasMoreGlobal
     * is taken from the server's has_continue flag.
     */
    boolean loadingGlobal;
    boolean hasMoreGlobal = true;
    /**
     * Cursor sent as start_id; null asks for the first page, and each response replaces it with
     * next_start_id.
     */
    public String globalStartId;

    boolean loadingMessages;
    boolean hasMoreMessages = true;
    /**
     * Message paging cursor, handled like globalStartId; while it is null the next response starts
     * a fresh messageResults list.
     */
    public String messageStartId;

    /**
     * When non-null, both search branches keep only chats, channels, bots or users of this type.
     */
    public ChatObject.ChatType chatType;

    /**
     * Owned by the caller; every disposable created here is added to it, so disposing the
     * container cancels all pending searches.
     */
    private CompositeDisposable disposables;

    /**
     * State right after construction: search mode, not a short query, hasMoreGlobal true.
     * getItemCount therefore reports 0 + 0 + 1 = 1, a single loading row, until a search
     * completes.
     */
    public SearchAdapter2(int accountId, Context context, CompositeDisposable disposables) {
        this.recentResults = new ConcurrentHashMap<>();
        this.localResults = new ConcurrentHashMap<>();
        this.globalResults = new ConcurrentHashMap<>();
        this.messageResults = new ArrayList<>();
        this.displayedGuids = new ArrayList<>();
        this.context = context;
        this.disposables = disposables;
        this.accountId = accountId;
    }

    /**
     * Context used to construct every cell this adapter creates, including the cells of the
     * recent-users strip.
     */
    private Context context;

    /**
     * Wired only to the recent-users strip. The view tag read here is the user guid set in
     * RecentUsersAdapter.onBindViewHolder, and the position is not used.
     */
    private void handleItemClick(View view, int position) {
        if (listener != null) listener.onItemClick((String) view.getTag());
    }

    /**
     * Returns true so the long press is consumed even when no listener is set.
     */
    private boolean handleItemLongClick(View view, int position) {
        if (listener != null) listener.onItemLongClick((String) view.getTag());
        return true;
    }

    /**
     * Clearing query first is required because performSearch returns early when the normalized
     * text equals query. Without it, an already-empty search would not reload after the stored
     * recent chats are deleted on the calling thread.
     */
    public void clearSearch() {
        query = null;
        DatabaseHelper.getInstance(accountId).deleteRecentChats();
        performSearch("", true, new MediaRemoveListener() {
            @Override
            public void onRemove(PresenterItem.BaseViewHolder holder) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 3 recent chats and 2 recent users give (3 + 1) + 2 = 6 rows: People header,
        // user strip, Recent header, three chats. With no users, the strip and its header are
        // dropped. With no chats but some users, only the first two rows remain.
        if (showingRecent) {
            return (recentResults.isEmpty() ? 0 : recentResults.size() + 1) + (recentUsers.isEmpty() ? 0 : 2);
        } else {
            // one header per non-empty remote section, plus a loading row while more may come
            int count = 0;
            if (globalResults.size() > 0) count++;
            if (messageResults.size() > 0) count++;
            // Short queries never get a loading row; performSearch also clears both paging flags
            // for them.
            if (!isShortQuery && (hasMoreGlobal || hasMoreMessages)) {
                count++;
            }
            // Example: 2 local and 3 global guids, 4 message hits, more pages pending gives 5 + 4
            // + 2 headers + 1 loading = 12 rows. totalCount is cached for getItemViewType and
            // onBindViewHolder and reflects the most recent call here.
            totalCount = displayedGuids.size() + messageResults.size() + count;
            return totalCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showingRecent) {
            // Without recent users the layout is a Recent header at 0 and chats after it. With
            // users it is People header, strip (type 5), Recent header, then chats from position
            // 3.
            if (recentUsers.isEmpty()) {
                if (position == 0) return 1;
                return 0;
            } else {
                if (position == 0 || position == 2) return 1;
                if (position == 1) return 5;
                return 0;
            }
        } else {
            // When neither section can grow there is no loading row, so the section checks decide.
            // Otherwise the last position is the loading row and is tested first.
            if (!hasMoreGlobal && !hasMoreMessages) {

            } else if (position == totalCount - 1) {
                return 3;
            }
            // The first row after the local matches is always a header: global search if global
            // results exist, otherwise the messages header.
            if (position == localResults.size()) {
                return 1;
            } else if (messageResults.size() > 0 && globalResults.size() > 0 && position == localResults.size() + globalResults.size() + 1) {
                return 1;
            } else if (messageResults.size() > 0 && globalResults.size() > 0 && position > localResults.size() + globalResults.size() + 1) {
                return 2;
            } else if (messageResults.size() > 0 && globalResults.size() == 0 && position > localResults.size()) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Scans only the children currently attached to the recent-users strip, whose reference is
     * stored when the type 5 holder is created. Cells off screen are not touched, and nothing
     * happens before the strip exists.
     */
    public void refreshDialogView(String dialog_guid) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int child_count = recyclerView.getChildCount();
            for (int i = 0; i < child_count; i++) {
                View child = recyclerView.getChildAt(i);
                if (child instanceof RecentUserCell) {
                    RecentUserCell userCell = (RecentUserCell) child;
                    String cell_dialog_guid = userCell.getDialogId();
                    if (dialog_guid.equals(cell_dialog_guid)) {
                        userCell.update(1);
                    }
                }
            }
        }
    }

    /**
     * Also resets query so that the same text passed to performSearch afterwards runs a fresh
     * search instead of returning early.
     */
    public void cancelRequests() {
        if (localSearchDisposable != null) {
            localSearchDisposable.dispose();
        }
        if (globalSearchDisposable != null) {
            globalSearchDisposable.dispose();
        }
        if (messageSearchDisposable != null) {
            messageSearchDisposable.dispose();
        }
        query = null;
    }


    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // Headers and the loading row cannot be selected; every other row type can.
        return !(holder.getItemViewType() == 1 || holder.getItemViewType() == 3);
    }

    /**
     * Offsets here mirror getItemViewType. Positions that map to no entry, such as headers or the
     * loading row, come back null, either through the index checks or through the caught
     * exception.
     */
    public Object getItem(int i) {
        try {
            if (showingRecent) {
                // Offset 3 skips the People header, the strip and the Recent header; offset 1
                // skips the lone Recent header.
                if (!recentUsers.isEmpty()) return recentResults.get(displayedGuids.get(i - 3));
                return recentResults.get(displayedGuids.get(i - 1));
            } else {

                if (i < localResults.size()) return localResults.get(displayedGuids.get(i));
                // Global rows sit one past the local ones because of their header. In the 12-row
                // example, position 3 reads displayedGuids index 2, the first global guid.
                if (globalResults.size() > 0 && i >= (localResults.size() + 1) && i < (globalResults.size() + localResults.size() + 1)) {
                    return globalResults.get(displayedGuids.get(i - 1));
                }
                if (globalResults.size() > 0 && messageResults.size() > 0) {
                    // Two headers precede the messages here. Position 7 in the example gives 7 - 2
                    // - 3 - 2 = 0, the first message.
                    int index = i - localResults.size() - globalResults.size() - 2;
                    return messageResults.get(index);
                }
                if (globalResults.size() == 0 && messageResults.size() > 0) {
                    // Only one header precedes the messages when there are no global results.
                    return messageResults.get(i - localResults.size() - 1);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Short queries have no remote sections, so every row is reported as local for them.
     */
    public boolean isLocalItem(int i) {

        return i < localResults.size() || isShortQuery;

    }

    private int totalCount = 0;
    private boolean isShortQuery;

    /**
     * Removes the recent user whose guid matches, refreshes both the strip's adapter and this one,
     * and resets query so a later identical search runs again. Any exception is swallowed.
     */
    public void removeUser(String query2) {
        try {
            this.query = null;
            for (UserObject2 user : recentUsers) {
                if (user.user_guid.equals(query2)) {
                    recentUsers.remove(user);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }


    private ClickListener listener;
    private RecyclerListView recyclerView;
    private String query;

    /**
     * Both callbacks receive the user guid stored as the tapped strip cell's tag.
     */
    public interface ClickListener {

        void onItemClick(String guid);

        void onItemLongClick(String guid);
    }

    /**
     * Data behind one row. Several fields can be filled for the same guid, because the search
     * passes attach channel, group, bot, user or server info to an existing result.
     */
    public static class SearchResult {
        public ChatListItem chatItem;
        public InSearchObject inSearchObject;
        public UserObject2 user;
        public ChannelInfoObject channel;
        public GroupInfoObject group;
        public BotInfoObject bot;

        /**
         * Precedence is chat item, then server search object, then user. A result holding only
         * channel, group or bot info falls through to an empty string.
         */
        public String getObjectGuid() {
            if (chatItem != null) {
                return chatItem.getObjectGuid();
            } else if (inSearchObject != null) {
                return inSearchObject.object_guid;
            } else if (user != null) {
                return user.user_guid;
            }
            return "";
        }

        /**
         * Uses the same precedence as getObjectGuid; a result with only a user is reported as
         * User, and one with none of the three gives null.
         */
        public ChatObject.ChatType getChatType() {
            if (chatItem != null) {
                return chatItem.getChatType();
            } else if (inSearchObject != null) {
                return inSearchObject.type;
            } else if (user != null) {
                return ChatObject.ChatType.User;
            }
            return null;
        }
    }

    /**
     * Entry point for every query change. It normalizes the text, cancels older runs, resets
     * paging, then either rebuilds the recent view for an empty query or runs a delayed local
     * search whose completion replaces localResults and clears both remote sections.
     */
    void performSearch(String search, boolean isShortQuery, MediaRemoveListener removeListener) {

        // Example: "  @Alex " becomes "alex". Only one leading '@' is removed.
        search = search.trim().toLowerCase();
        if (search.startsWith("@")) {
            search = search.substring(1);
        }

        // Repeating the current normalized text does nothing. clearSearch, cancelRequests and
        // removeUser null query to force a rerun.
        if (search.equals(query)) {
            return;
        }


        if (localSearchDisposable != null) {
            localSearchDisposable.dispose();
        }

        if (globalSearchDisposable != null) {
            globalSearchDisposable.dispose();
        }

        if (messageSearchDisposable != null) {
            messageSearchDisposable.dispose();
        }

        // Paging restarts from the first page for the new query; cursors must be null before
        // loadMoreGlobal or loadMoreMessages run again.
        globalStartId = null;
        loadingGlobal = false;
        messageStartId = null;
        loadingMessages = false;

        query = search;


        // Queries of four or more characters enable remote paging. For example "abc" stays
        // local-only and "abcd" can page.
        if (search.length() >= 4) {
            hasMoreGlobal = true;
            hasMoreMessages = true;
        } else {
            hasMoreGlobal = false;
            hasMoreMessages = false;
        }

        this.isShortQuery = isShortQuery;
        // A caller-supplied short flag also disables paging regardless of length.
        if (search.length() < 4) this.isShortQuery = true;
        if (isShortQuery) {
            hasMoreGlobal = false;
            hasMoreMessages = false;
        }
        // Notifies right away with the new flags and the old lists, before the new results arrive.
        notifyDataSetChanged();

        if (search.length() == 0) {
            // empty query: show recent users and recent chats
            final ArrayList[] users = new ArrayList[]{new ArrayList()};
            final ConcurrentHashMap[] results = new ConcurrentHashMap[]{new ConcurrentHashMap()};
            final ArrayList[] guids = new ArrayList[]{new ArrayList()};
            localSearchDisposable = Observable.just(search).subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String query2) throws Exception {
                    // Recent users are only loaded when no type filter excludes users. They are
                    // re-ordered to follow the stored hint order, and hints without a stored user
                    // are skipped.
                    ArrayList<String> recentSearchHints = DatabaseHelper.getInstance(accountId).getRecentChatHints();
                    users[0].clear();
                    results[0].clear();

                    if (recentSearchHints.size() > 0 && (chatType == null || chatType == ChatObject.ChatType.User)) {

                        users[0] = DatabaseHelper.getInstance(accountId).getUsers(recentSearchHints);
                        Map<String, UserObject2> usersMap = new HashMap<>();
                        for (UserObject2 user : (ArrayList<UserObject2>) users[0]) {
                            usersMap.put(user.user_guid, user);
                        }
                        users[0].clear();
                        // keep the order of the recent hints
                        for (String hint : recentSearchHints) {
                            UserObject2 user2 = usersMap.get(hint);
                            if (user2 != null) {
                                users[0].add(user2);
                            }
                        }
                    }
                    Set<String> guidsSet = new HashSet<>();

                    ArrayList<String> channels = new ArrayList<>();
                    ArrayList<String> groups = new ArrayList<>();
                    // Each recent guid becomes a result from the in-memory chat list when an
                    // active chat exists and passes the type filter. Otherwise it comes from
                    // stored channel info, checked before bot info.
                    guids[0] = DatabaseHelper.getInstance(accountId).getRecentChatGuids();
                    ArrayList<ChannelInfoObject> channelInfoList = DatabaseHelper.getInstance(accountId).getChannelInfoList(guids[0]);
                    Map<String, ChannelInfoObject> channelInfoMap = new HashMap<>();
                    for (ChannelInfoObject channelInfoObject : channelInfoList) channelInfoMap.put(channelInfoObject.channel_guid, channelInfoObject);


                    ArrayList<BotInfoObject> botInfoObjects = DatabaseHelper.getInstance(accountId).getBotInfosByGuids(guids[0]);
                    Map<String, BotInfoObject> botInfoObjectMap = new HashMap<>();
                    for (BotInfoObject botInfoObject : botInfoObjects) botInfoObjectMap.put(botInfoObject.bot_guid, botInfoObject);

                    ArrayList<ChatListItem> chatList = new ArrayList<>();
                    for (String guid : (ArrayList<String>) guids[0]) {
                        ChatListItem chatItem = MessengerManager2.getInstance(accountId).chatsByGuid.get(guid);
                        if (chatItem != null) {
                            if (chatItem.chat.status == ChatObject.ChatStatusEnum.Active) {
                                if (chatType != null && chatType != chatItem.chat.getType()) {
                                    continue;
                                }
                                chatList.add(chatItem);
                                SearchResult searchResult = new SearchResult();
                                searchResult.chatItem = chatItem;
                                results[0].put(chatItem.chat.object_guid, searchResult);
                                guidsSet.add(chatItem.chat.object_guid);
                                if (chatItem.chat.abs_object != null && chatItem.chat.abs_object.type == ChatObject.ChatType.Channel) {
                                    channels.add(chatItem.chat.object_guid);
                                } else if (chatItem.chat.abs_object != null && chatItem.chat.abs_object.type == ChatObject.ChatType.Group) {
                                    groups.add(chatItem.chat.object_guid);
                                }
                            }
                        } else {
                            ChannelInfoObject channelInfoObject = channelInfoMap.get(guid);
                            BotInfoObject botInfoObject = botInfoObjectMap.get(guid);
                            if (channelInfoObject != null && (chatType == null || chatType == ChatObject.ChatType.Channel)) {
                                SearchResult searchResult = new SearchResult();
                                searchResult.inSearchObject = new InSearchObject();
                                searchResult.inSearchObject.object_guid = channelInfoObject.channel_guid;
                                searchResult.inSearchObject.title = channelInfoObject.channel_title;
                                searchResult.inSearchObject.type = ChatObject.ChatType.Channel;
                                searchResult.inSearchObject.avatar_thumbnail = channelInfoObject.avatar_thumbnail;
                                searchResult.inSearchObject.count_members = channelInfoObject.count_members;
                                searchResult.inSearchObject.is_deleted = channelInfoObject.is_deleted;
                                searchResult.inSearchObject.is_verified = channelInfoObject.is_verified;
                                results[0].put(searchResult.inSearchObject.object_guid, searchResult);
                                guidsSet.add(channelInfoObject.channel_guid);
                            } else if (botInfoObject != null && (chatType == null || chatType == ChatObject.ChatType.Bot)) {
                                SearchResult searchResult = new SearchResult();
                                searchResult.inSearchObject = new InSearchObject();
                                searchResult.inSearchObject.object_guid = botInfoObject.bot_guid;
                                searchResult.inSearchObject.title = botInfoObject.bot_title;
                                searchResult.inSearchObject.type = ChatObject.ChatType.Bot;
                                searchResult.inSearchObject.avatar_thumbnail = botInfoObject.avatar_thumbnail;
                                searchResult.inSearchObject.is_deleted = botInfoObject.is_deleted;
                                searchResult.inSearchObject.is_verified = botInfoObject.is_verified;
                                results[0].put(searchResult.inSearchObject.object_guid, searchResult);

                                guidsSet.add(botInfoObject.bot_guid);

                            }
                        }

                    }

                    // Channel and group info are attached only to results already created above;
                    // guids without a result are ignored here.
                    for (ChannelInfoObject channel : channelInfoList) {
                        SearchResult searchResult = (SearchResult) results[0].get(channel.channel_guid);
                        if (searchResult != null) {
                            searchResult.channel = channel;
                        }
                    }

                    ArrayList<GroupInfoObject> groupInfoList = DatabaseHelper.getInstance(accountId).getGroupInfoListByGuids(groups);
                    for (GroupInfoObject group : groupInfoList) {
                        SearchResult searchResult = (SearchResult) results[0].get(group.group_guid);
                        if (searchResult != null) {
                            searchResult.group = group;
                        }
                    }
                    // Stored users either enrich an existing chat result or become their own
                    // result, so a recent guid with only a user record still shows.
                    if (chatType == null || chatType == ChatObject.ChatType.User) {
                        for (UserObject2 user : (ArrayList<UserObject2>) DatabaseHelper.getInstance(accountId).getUsers(guids[0])) {
                            SearchResult searchResult = (SearchResult) results[0].get(user.user_guid);
                            if (searchResult != null) {
                                searchResult.user = user;
                            } else {
                                searchResult = new SearchResult();
                                searchResult.user = user;
                                results[0].put(user.user_guid, searchResult);
                                guidsSet.add(user.user_guid);
                            }
                        }
                    }

                    // drop guids that produced no result
                    for (int i = guids[0].size() - 1; i >= 0; i--) {
                        if (!guidsSet.contains(guids[0].get(i))) {
                            guids[0].remove(i);
                        }
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String query2) throws Exception {
                    recentResults = results[0];
                    // recentUsers is replaced only when users were found; otherwise the previous
                    // strip contents stay.
                    if (users[0].size() > 0) {
                        recentUsers = users[0];
                    }
                    showingRecent = true;

                    displayedGuids = guids[0];
                    notifyDataSetChanged();
                    // The listener runs after the new data is in place and notified.
                    removeListener.onRemove(null);
                }
            }).subscribeWith(new io.reactivex.observers.DisposableObserver<String>() {
                @Override
                public void onNext(String om) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            final ConcurrentHashMap[] results = new ConcurrentHashMap[]{new ConcurrentHashMap()};
            final ArrayList[] guids = new ArrayList[]{new ArrayList()};
            // The 100 ms delay runs before any database work. A newer performSearch in that window
            // disposes this run, so it never queries.
            localSearchDisposable = Observable.just(search).subscribeOn(Schedulers.io()).delay(100, TimeUnit.MILLISECONDS).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String query2) throws Exception {
                    guids[0].clear();
                    results[0].clear();

                    ArrayList<String> channels = new ArrayList<>();
                    ArrayList<String> groups = new ArrayList<>();
                    ArrayList<String> bots = new ArrayList<>();

                    // Local chats come first in match order. Their channel, group and bot guids
                    // are collected so extra info can be attached in bulk afterwards.
                    for (ChatListItem chatItem : DatabaseHelper.getInstance(accountId).searchChats(query2)) {
                        if (chatType != null && chatType != chatItem.chat.getType()) {
                            continue;
                        }
                        {
                            SearchResult searchResult = new SearchResult();
                            searchResult.chatItem = chatItem;
                            results[0].put(chatItem.chat.object_guid, searchResult);
                            guids[0].add(chatItem.chat.object_guid);

                            if (chatItem.chat.abs_object != null && chatItem.chat.abs_object.type == ChatObject.ChatType.Channel) {
                                channels.add(chatItem.chat.object_guid);
                            } else if (chatItem.chat.abs_object != null && chatItem.chat.abs_object.type == ChatObject.ChatType.Group) {
                                groups.add(chatItem.chat.object_guid);
                            } else if (chatItem.chat.abs_object != null && chatItem.chat.abs_object.type == ChatObject.ChatType.Bot) {
                                bots.add(chatItem.chat.object_guid);
                            }
                        }
                    }


                    // Channel and bot matches are added only when a chat for them is loaded in
                    // memory and the guid is not listed yet.
                    if (chatType == null || chatType == ChatObject.ChatType.Channel) {
                        for (ChannelInfoObject channel : DatabaseHelper.getInstance(accountId).searchChannels(query2)) {
                            if (guids[0].contains(channel.channel_guid)) continue;
                            ChatListItem chatItem = MessengerManager2.getInstance(accountId).chatsByGuid.get(channel.channel_guid);
                            if (chatItem == null) continue;
                            SearchResult searchResult = new SearchResult();
                            searchResult.chatItem = chatItem;
                            searchResult.channel = channel;
                            results[0].put(channel.channel_guid, searchResult);
                            guids[0].add(channel.channel_guid);
                        }
                    }

                    if (chatType == null || chatType == ChatObject.ChatType.Bot) {
                        for (BotInfoObject botInfoObject : DatabaseHelper.getInstance(accountId).searchBots(query2)) {
                            if (guids[0].contains(botInfoObject.bot_guid)) continue;
                            ChatListItem chatItem = MessengerManager2.getInstance(accountId).chatsByGuid.get(botInfoObject.bot_guid);
                            if (chatItem == null) continue;
                            SearchResult searchResult = new SearchResult();
                            searchResult.chatItem = chatItem;
                            searchResult.bot = botInfoObject;
                            results[0].put(botInfoObject.bot_guid, searchResult);
                            guids[0].add(botInfoObject.bot_guid);
                        }
                    }

                    // put the user's own chat first when the query matches "Saved Messages" in either language
                    if ((chatType == null || chatType == ChatObject.ChatType.User) && !guids[0].contains(AppPreferences.getInstance(accountId).getCurrentUser().user_guid) && (StringResources.getString(R.string.SavedMessages).toLowerCase().toString().contains(query2.toLowerCase()) || StringResources.getString(R.string.SavedMessagesEnglish).toString().toLowerCase().contains(query2.toLowerCase()))) {
                        // Index 0 makes the own chat the first local row. When it is not in the
                        // in-memory chat list, a chat item is built from the current user.
                        guids[0].add(0, AppPreferences.getInstance(accountId).getCurrentUser().user_guid);
                        ChatListItem myChat = MessengerManager2.getInstance(accountId).chatsByGuid.get(AppPreferences.getInstance(accountId).getCurrentUser().user_guid);
                        if (myChat == null) {
                            myChat = ChatListItem.fromUser(accountId, AppPreferences.getInstance(accountId).getCurrentUser());
                        }
                        SearchResult searchResult = new SearchResult();
                        searchResult.chatItem = myChat;
                        results[0].put(myChat.chat.object_guid, searchResult);
                    }


                    // Enrichment passes only fill results that already exist, so they never add
                    // rows.
                    for (ChannelInfoObject channel : DatabaseHelper.getInstance(accountId).getChannelInfoList(channels)) {
                        SearchResult searchResult = (SearchResult) results[0].get(channel.channel_guid);
                        if (searchResult != null) {
                            searchResult.channel = channel;
                        }
                    }

                    for (BotInfoObject botInfoObject : DatabaseHelper.getInstance(accountId).getBotInfosByGuids(bots)) {
                        SearchResult searchResult = (SearchResult) results[0].get(botInfoObject.bot_guid);
                        if (searchResult != null) {
                            searchResult.bot = botInfoObject;
                        }
                    }

                    for (GroupInfoObject group : DatabaseHelper.getInstance(accountId).getGroupInfoListByGuids(groups)) {
                        SearchResult searchResult = (SearchResult) results[0].get(group.group_guid);
                        if (searchResult != null) {
                            searchResult.group = group;
                        }
                    }

                    // Contacts matching the query either enrich an existing chat result or are
                    // appended as new rows after all chats.
                    if (chatType == null || chatType == ChatObject.ChatType.User) {
                        for (UserObject2 user : DatabaseHelper.getInstance(accountId).searchContacts(query2, true)) {
                            SearchResult searchResult = (SearchResult) results[0].get(user.user_guid);
                            if (searchResult != null) {
                                searchResult.user = user;
                            } else {
                                searchResult = new SearchResult();
                                searchResult.user = user;
                                results[0].put(user.user_guid, searchResult);
                                guids[0].add(user.user_guid);
                            }
                        }
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String query2) throws Exception {
                    // Global and message results from an earlier query are cleared together with
                    // swapping in the new local results, so only the new local rows remain until
                    // paging adds remote rows again.
                    removeListener.onRemove(null);
                    localResults = results[0];
                    showingRecent = false;
                    globalResults.clear();
                    messageResults.clear();
                    displayedGuids = guids[0];
                    notifyDataSetChanged();
                }
            }).subscribeWith(new io.reactivex.observers.DisposableObserver<String>() {
                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
        // Registered with the caller's container so disposing it also cancels this run.
        disposables.add(localSearchDisposable);
    }

    /**
     * Backs the horizontal strip through RecentUsersAdapter and decides whether the recent layout
     * has the People header and strip.
     */
    private ArrayList<UserObject2> recentUsers = new ArrayList<>();


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // reaching the end loads the next page: global results first, then messages
        if (i >= (totalCount - 1) && !isShortQuery) {
            // Binding any row at or past the last index requests the next page. Messages start
            // only after global paging reports no continuation, and the loading flags stop
            // repeated binds from stacking requests.
            if (!loadingGlobal && hasMoreGlobal && !showingRecent) {
                loadMoreGlobal(query);
            } else if (!hasMoreGlobal && !showingRecent && !loadingMessages && hasMoreMessages) {
                loadMoreMessages(query);
            }
        }

        switch (holder.getItemViewType()) {
            case 0: {
                ProfileSearchCell chatCell = (ProfileSearchCell) holder.itemView;

                Object object = getItem(i);
                if (object instanceof SearchResult) {
                    SearchResult result = (SearchResult) object;

                    // Only the first non-null object in the order search object, user, channel,
                    // bot is checked for a username containing the query; a non-matching username
                    // leaves the row without one.
                    CharSequence username = null;
                    if (query != null && query.length() > 0) {
                        if (result.inSearchObject != null) {
                            if (result.inSearchObject.username != null && result.inSearchObject.username.toLowerCase().contains(query.toLowerCase())) {
                                username = result.inSearchObject.username;
                            }
                        } else if (result.user != null) {
                            if (result.user.username != null && result.user.username.toLowerCase().contains(query.toLowerCase())) {
                                username = result.user.username;
                            }
                        } else if (result.channel != null) {
                            if (result.channel.username != null && result.channel.username.toLowerCase().contains(query.toLowerCase())) {
                                username = result.channel.username;
                            }
                        } else if (result.bot != null && result.bot.username != null && result.bot.username.toLowerCase().contains(query.toLowerCase())) {
                            username = result.bot.username;
                        }
                    }
                    if (username != null) {
                        try {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                            stringBuilder.append("@").append(username);
                            // Shifts the match for the added '@'. For username "alexsmith": query
                            // "smith" is found at 4, moved to 5, and 5 to 10 is highlighted in
                            // "@alexsmith". Query "alex" is found at 0 and its length grows to 5,
                            // highlighting "@alex".
                            int index = AndroidUtilities.indexOfIgnoreCase(username.toString(), query);
                            if (index != -1) {
                                // account for the leading '@'
                                int len = query.length();
                                if (index == 0) {
                                    len++;
                                } else {
                                    index++;
                                }
                                stringBuilder.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("windowBackgroundWhiteBlueText4")), index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            username = stringBuilder;

                            // For channels, the member count follows the username. Server search
                            // info for a channel overrides the stored channel's count.
                            String membersString = null;
                            if (result.channel != null) {
                                membersString = result.channel.getMemberCountString(true);
                            }
                            if (result.inSearchObject != null && result.inSearchObject.type == ChatObject.ChatType.Channel) {
                                membersString = ChannelInfoObject.getMemberCountString(result.inSearchObject.count_members, true);
                            }
                            if (membersString != null) {
                                stringBuilder.append(", ").append(membersString);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                    chatCell.setData(result, null, null, null, username, false, true, query);
                    break;
                }
                break;
            }
            case 1: {
                // In recent mode the header at 2, or the only header when there are no users,
                // reads Recent, and the one at 0 reads People. In search mode only the header
                // right after the local rows can be the global one.
                SectionHeaderCell cell = (SectionHeaderCell) holder.itemView;
                if (showingRecent) {
                    if (recentUsers.isEmpty() || i == 2)
                        cell.setText(StringResources.getString(R.string.Recent) + "");
                    else
                        cell.setText(StringResources.getString(R.string.People) + "");
                } else {
                    if (globalResults.size() > 0 && i == localResults.size()) {
                        cell.setText(StringResources.getStringByKey("GlobalSearch", R.string.GlobalSearch));
                    } else {
                        cell.setText(StringResources.getString(R.string.SearchMessages) + "");
                    }
                }
                break;
            }
            case 2: {
                DialogCell cell = (DialogCell) holder.itemView;

                // Message rows bind only when getItem yields a ChatListItem; otherwise the
                // recycled cell keeps its previous content.
                Object object = getItem(i);
                if (object instanceof ChatListItem) {
                    ChatListItem item = (ChatListItem) object;
                    cell.setDialog(item, 0, true, 0);
                }
                break;
            }
            case 3: {
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0: {
                ProfileSearchCell chatCell = new ProfileSearchCell(context);
                view = chatCell;
                break;
            }
            case 1: {
                final SectionHeaderCell headerCell = new SectionHeaderCell(context);
                view = headerCell;
                break;
            }
            case 2: {
                final DialogCell cell = new DialogCell(context, false);
                view = cell;
                break;
            }
            case 3: {
                LoadingCell loading = new LoadingCell(context);
                view = loading;
                break;
            }
            case 4: {
                LoadingCell loading = new LoadingCell(context);
                view = loading;
                break;
            }
            case 5: {
                // horizontal list of recent users
                final RecyclerListView recyclerView = new RecyclerListView(context) {
                    @Override
                    public boolean onInterceptTouchEvent(MotionEvent e) {
                        if (getParent() != null && getParent().getParent() != null) {
                            getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return super.onInterceptTouchEvent(e);
                    }
                };
                recyclerView.setTag(9);
                recyclerView.setItemAnimator(null);
                recyclerView.setLayoutAnimation(null);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return false;
                    }
                };
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new RecentUsersAdapter());
                recyclerView.setOnItemClickListener((view1, position) -> handleItemClick(view1, position));
                recyclerView.setOnItemLongClickListener((view12, position) -> handleItemLongClick(view12, position));

                // Kept so refreshDialogView and removeUser can reach the strip's cells and
                // adapter; each new type 5 holder replaces the reference.
                this.recyclerView = recyclerView;

                view = recyclerView;
                break;
            }
        }
        // The strip gets a fixed 100 dp height to fit its 80 by 100 dp user cells; every other row
        // wraps its content.
        view.setLayoutParams(viewType == 5 ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(100)) : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerListView.Holder holder = (new RecyclerListView.Holder(view));

        return holder;
    }

    /**
     * Public wrapper that passes its arguments straight to performSearch.
     */
    public void search(String query, boolean shortQuery, MediaRemoveListener removeListener) {
        performSearch(query, shortQuery, removeListener);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    /**
     * Reads the outer recentUsers list directly, so it must be notified after that list changes,
     * as removeUser does.
     */
    private class RecentUsersAdapter extends RecyclerListView.SelectionAdapter {
        @Override
        public int getItemCount() {
            return recentUsers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            RecentUserCell userCell = (RecentUserCell) holder.itemView;
            userCell.setUser(recentUsers.get(i), true);
            // The tag carries the user guid that handleItemClick and handleItemLongClick pass to
            // the listener.
            holder.itemView.setTag(recentUsers.get(i).user_guid);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new RecentUserCell(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(80), AndroidUtilities.dp(100)));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    /**
     * Fetches the next page of global message hits. It returns without work while a page is
     * loading, when no pages remain or when no query is set. The result appends to messageResults
     * and advances the cursor on the main thread.
     */
    void loadMoreMessages(final String text) {
        if (loadingMessages) return;
        if (!hasMoreMessages) {
            return;
        }
        if (messageSearchDisposable != null) {
            messageSearchDisposable.dispose();
        }

        if (text == null) {
            return;
        }

        loadingMessages = true;

        ArrayList<ChatListItem> messages = new ArrayList<>();
        // The two-second delay runs before the request; a newer performSearch or another call here
        // disposes this run first.
        messageSearchDisposable = Observable.just(text).subscribeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .flatMap(new Function<String, Observable<MessangerOutput<SearchGlobalMessagesOutput>>>() {
                    @Override
                    public Observable<MessangerOutput<SearchGlobalMessagesOutput>> apply(String query) throws Exception {

                        SearchGlobalMessagesInput input = new SearchGlobalMessagesInput();
                        input.start_id = messageStartId;

                        // A query like "#news" searches the hashtag "news". A lone "#" is too
                        // short and is sent as plain text.
                        if (query.length() >= 2 && query.startsWith("#")) {
                            input.search_text = query.substring(1);
                            input.type = SearchGlobalMessagesInput.TypeEnum.Hashtag;
                        } else {
                            input.search_text = query;
                            input.type = SearchGlobalMessagesInput.TypeEnum.Text;
                        }
                        return ApiMessangerClient.getInstance(accountId).searchGlobalMessages(input);
                    }

                })

                .doOnNext(new Consumer<MessangerOutput<SearchGlobalMessagesOutput>>() {
                    @Override
                    public void accept(MessangerOutput<SearchGlobalMessagesOutput> output1) throws Exception {
                        // Conversion to list items happens on the io thread into a list captured
                        // by the main-thread step below.
                        messages.clear();
                        for (ChatObject chat : output1.data.messages) {
                            ChatListItem chatListItem = new ChatListItem(accountId);
                            chatListItem.chat = chat;
                            chatListItem.refreshDisplay();
                            messages.add(chatListItem);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MessangerOutput<SearchGlobalMessagesOutput>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(MessangerOutput<SearchGlobalMessagesOutput> output) throws Exception {
                        // A null cursor marks the first page, so earlier message hits are replaced
                        // rather than extended.
                        if (messageStartId == null) {
                            messageResults = new ArrayList<>();
                        }


                        loadingMessages = false;
                        hasMoreMessages = output.data.has_continue;
                        messageStartId = output.data.next_start_id;
                        messageResults.addAll(messages);

                        notifyDataSetChanged();

                        return Observable.just(1);
                    }
                })
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag without changing hasMoreMessages lets a later bind of
                        // the last row request the same page again.
                        loadingMessages = false;
                    }

                    @Override
                    public void onComplete() {
                        loadingMessages = false;
                    }
                });
        disposables.add(messageSearchDisposable);
    }


    /**
     * Fetches the next page of global objects. When no pages remain it only refreshes the rows.
     * New objects append to globalResults and displayedGuids on the main thread, and objects
     * already found locally only gain their server info.
     */
    void loadMoreGlobal(final String text) {
        if (loadingGlobal) return;
        if (!hasMoreGlobal) {
            notifyDataSetChanged();
            return;
        }
        if (globalSearchDisposable != null) {
            globalSearchDisposable.dispose();
        }

        loadingGlobal = true;

        if (text == null) return;


        final ConcurrentHashMap[] results = new ConcurrentHashMap[]{new ConcurrentHashMap()};
        final ArrayList[] guids = new ArrayList[]{new ArrayList()};
        // The one-second delay runs before the request and gives a newer query time to dispose
        // this run.
        globalSearchDisposable = Observable.just(text)
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS)


                .flatMap(new Function<String, Observable<MessangerOutput<SearchGlobalOutput>>>() {
                    @Override
                    public Observable<MessangerOutput<SearchGlobalOutput>> apply(String text) throws Exception {
                        SearchGlobalInput input = new SearchGlobalInput();
                        input.search_text = text;
                        input.start_id = globalStartId;
                        return ApiMessangerClient.getInstance(accountId).searchGlobal(input);
                    }

                })

                .doOnNext(new Consumer<MessangerOutput<SearchGlobalOutput>>() {
                    @Override
                    public void accept(MessangerOutput<SearchGlobalOutput> output1) throws Exception {

                        guids[0].clear();

                        guids[0].clear();

                        // objects already found locally only get their search info attached
                        for (InSearchObject searchObject : output1.data.objects) {
                            SearchResult searchResult = (SearchResult) localResults.get(searchObject.object_guid);
                            if (searchResult != null) {
                                searchResult.inSearchObject = searchObject;
                            } else {
                                // Only objects missing from localResults become global rows, so a
                                // guid never appears in both sections.
                                searchResult = new SearchResult();
                                searchResult.inSearchObject = searchObject;
                                results[0].put(searchObject.object_guid, searchResult);
                                guids[0].add(searchObject.object_guid);
                            }
                        }


                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MessangerOutput<SearchGlobalOutput>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(MessangerOutput<SearchGlobalOutput> output) throws Exception {
                        // The flags and cursor are updated from the response before the rows
                        // change, so the notify below computes the loading row from the new
                        // has_continue value.
                        loadingGlobal = false;
                        hasMoreGlobal = output.data.has_continue;
                        globalStartId = output.data.next_start_id;
                        globalResults.putAll(results[0]);
                        // Appending after the local guids keeps the layout that getItem expects:
                        // local rows, one header, then global rows.
                        displayedGuids.addAll(guids[0]);
                        notifyDataSetChanged();

                        return Observable.just(1);
                    }
                })
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resetting the flag keeps hasMoreGlobal, so reaching the end again
                        // retries this page.
                        loadingGlobal = false;
                    }

                    @Override
                    public void onComplete() {
                        loadingGlobal = false;
                    }
                });
        disposables.add(globalSearchDisposable);
    }


}
