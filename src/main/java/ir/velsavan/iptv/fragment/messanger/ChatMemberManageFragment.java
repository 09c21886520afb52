/*
 * Shows a management screen for a group or channel: a set of action rows picked from the current
 * user's access rights, then a paged list of members, with a search mode that swaps in a second
 * adapter. computeRowLayout turns the access set and member counts into row positions, and the
 * adapters and the click handler all read those shared fields. Member pages come from loadMembers,
 * reached through loadMoreIfNeeded, and are kept as an ordered guid list plus a guid-to-member
 * map. Binding the last row asks for the next page. Notifications trigger a reload, a refresh or
 * closing, deferred to onResume while paused.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.melvavio.main.R;
import cells.ShadowSectionCell;
import model.ChatListItem;
import model.Utilities;
import ir.jallavan.messenger.NotificationCenter;
import logging.ErrorLogger;
import app.rx.IoScheduler;
import mainthread.MainScheduler;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ChatObject.ChatAccessEnum;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorOutput;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import localization.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Registers as a NotificationCenter delegate so changes to this chat's members or info made
 * elsewhere update the screen while it is open.
 */
public class ChatMemberManageFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    private EmptyTextView emptyView;
    private ManageSectionAdapter manageAdapter;
    private MemberSearchAdapter searchAdapter;

    private RecyclerView2 recyclerView;


    /**
     * Each action row field holds either its index in the manage adapter or -1 when the row is
     * hidden. Positions are never negative, so a -1 field matches no position in the click handler
     * or the adapters.
     */
    private int changeInfoRow;
    private int blackListRow;
    private int changeCreatorRow;
    private int acceptCreatorRow;
    private int adminsRow;
    /**
     * computeRowLayout always sets this to -1, so the branches that test it never match a real
     * position.
     */
    private int unusedRow;
    private int memberAccessRow;

    /**
     * Member rows run over the half-open range memberStartRow to memberEndRow, and footerRow
     * equals memberEndRow. Example: a group with ChangeInfo and ViewMembers and 3 loaded members
     * gives changeInfoRow 0, dividerRow 1, members 2 to 5, footer 5 and loadingRow 6 while more
     * pages remain, for 7 rows.
     */
    private int dividerRow;
    private int memberStartRow;
    private int memberEndRow;
    private int footerRow;
    private int loadingRow;
    private int rowCount = 0;

    /**
     * Holds the result list shown by the search adapter. performSearch replaces it and
     * addSearchResults appends server pages to it. Names of appended members go to memberNames.
     */
    private ArrayList<InChatMember> members = new ArrayList<>();
    private ArrayList<CharSequence> memberNames = new ArrayList<>();
    /**
     * Scratch list that performSearch rebuilds on the computation scheduler. It is copied into
     * members on the main thread in the next step.
     */
    ArrayList<InChatMember> filteredMembers;

    /**
     * Taken from chatInput.cachedChat in setChatInput. Its access set decides which action rows
     * appear and which member rows get an action button.
     */
    private ChatObject chat;

    /**
     * Both flags are derived from chat.abs_object.type in setChatInput. loadMembers and
     * loadMoreIfNeeded do nothing unless one of them is true.
     */
    private boolean isGroup;
    private boolean isChannel;
    MessengerManager2.ChatInfo chatInput;

    /**
     * isSearching becomes true once non-empty text is typed and false only on collapse. It selects
     * the adapter, the cursor and the member count used by computeRowLayout.
     */
    private boolean isSearchExpanded;
    private boolean isSearching;
    private String searchQuery;
    /**
     * nextCursor pages the full member list and searchNextCursor pages the server search.
     * loadMembers picks between them by isSearching and stores the page's nextStartId back into
     * the one it used.
     */
    private String nextCursor;
    public String searchNextCursor;
    public boolean searchFinished;

    /**
     * Each handle is disposed before its chain is restarted, so at most one search, chat refresh,
     * member load and join reply runs at a time. All four are also added to compositeDisposable.
     */
    private Disposable searchDisposable;
    private DisposableObserver chatDisposable;
    private DisposableObserver loadDisposable;
    private DisposableObserver actionDisposable;

    /**
     * hasMoreMembers mirrors the last full-list page's hasContinue. The two pending flags record
     * notifications that arrived while paused. isLoadingMembers stops a second loadMembers from
     * starting while one is in flight.
     */
    private boolean hasMoreMembers;
    private boolean pendingReload;
    private boolean pendingRefresh;
    private boolean isLoadingMembers;
    /**
     * memberGuids fixes the order of member rows and membersByGuid resolves each guid to its
     * member. A guid that arrives twice is listed twice, and the map keeps the later object.
     */
    private ArrayList<String> memberGuids;
    private HashMap<String, InChatMember> membersByGuid;
    /**
     * Set by performSearch and cleared when a page arrives or the query is empty. While it is set,
     * binding the last row does not call loadMoreIfNeeded.
     */
    private boolean isLoadingMore = false;

    /**
     * setChatInput reads chat.abs_object.type, so the input given here must carry a cached chat.
     */
    public ChatMemberManageFragment(MessengerManager2.ChatInfo chatInput) {
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChannelEditActivity";
        setChatInput(chatInput);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.membersListChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.chatUnavailable);
        if (memberGuids == null) memberGuids = new ArrayList<>();
        if (membersByGuid == null) membersByGuid = new HashMap<>();
        resetLists();
        loadMoreIfNeeded();
        return true;
    }

    @Override
    public View createView(final Context context) {
        ThemeUtils.init(context);
        isSearching = false;

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);

        // When the chat is neither a group nor a channel, no title is set.
        if (isGroup) {
            actionBar.setTitle(StringResources.getString(R.string.ManageGroup));
        } else if (isChannel) {
            actionBar.setTitle(StringResources.getString(R.string.ManageChannel));
        }

        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Clicks that arrive after the fragment lost its activity are ignored. Id -1 is
                // the back button.
                if (getParentActivity() == null) {
                    return;
                }
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Created before the menu item because the search callbacks below use it.
        searchAdapter = new MemberSearchAdapter(context);
        ActionBarMenuItem item = actionBar.createMenu().addItem(1, R.drawable.ic_ab_search).setIsSearchField(true).setSearchFieldListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchCollapse() {
                searchAdapter.filterSearch(null);
                isSearchExpanded = false;
                isSearching = false;
                recyclerView.setAdapter(manageAdapter);
                computeRowLayout();
                manageAdapter.notifyDataSetChanged();
                recyclerView.setFastScrollVisible(true);
                recyclerView.setVerticalScrollBarEnabled(false);
                if (loadDisposable != null) {
                    loadDisposable.dispose();
                }
                isLoadingMembers = false;
            }

            @Override
            public void onSearchExpand() {
                isSearchExpanded = true;
            }

            // Only non-empty text moves the list to the search adapter, and clearing the text
            // leaves it there until collapse. With non-null text, filterSearch only cancels
            // searchTimer. The actual filtering comes from the debounced stream set up by
            // bindSearchField.
            @Override
            public void onTextChanged(EditText editText) {
                if (searchAdapter == null) {
                    return;
                }
                String text = editText.getText().toString();
                if (text.length() != 0) {
                    isSearching = true;
                    if (recyclerView != null) {
                        recyclerView.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                        recyclerView.setFastScrollVisible(false);
                        recyclerView.setVerticalScrollBarEnabled(true);
                    }
                }
                searchAdapter.filterSearch(text);
            }
        });

        item.getSearchField().setHint("جستجو");
        // Typing reaches performSearch only after 150 ms without further change.
        bindSearchField(item.getSearchField(), 150);

        manageAdapter = new ManageSectionAdapter(context);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        // setEmptyView pairs this text with the list, so it stands in whenever the current adapter
        // is empty.
        emptyView = new EmptyTextView(context);
        emptyView.setShowAtCenter(true);
        emptyView.setText("هیچ نتیجه ای پیدا نشد.");
        emptyView.show();
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        recyclerView = new RecyclerView2(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
        recyclerView.setAdapter(manageAdapter);

        // In search mode every row is a member, so any click opens that member's profile. In
        // manage mode, positions inside the member range open profiles and any other position is
        // compared with the action row fields.
        recyclerView.setOnItemClickListener((view, position) -> {

            if (getParentActivity() == null) {
                return;
            }

            if (recyclerView.getAdapter() == searchAdapter) {
                openMemberOptions(view);

            } else if (position >= memberStartRow && position < memberEndRow) {
                openMemberOptions(view);

            } else {

                // onlyAdmins is true only for the admins row, and it is passed on as 1. The
                // black-list row passes 0.
                if (position == blackListRow || position == adminsRow) {
                    boolean onlyAdmins;
                    if (position == blackListRow) {
                        onlyAdmins = false;
                    } else {
                        onlyAdmins = position == adminsRow;
                    }
                    presentFragment(new ChannelUsersFragment(chatInput, onlyAdmins ? 1 : 0, 0, false));

                } else if (position == unusedRow) {
                    // this row has no action
                } else if (position == changeCreatorRow) {
                    // Opens the same users screen with the arguments 1 and 2. The chosen user
                    // there becomes the candidate creator.
                    presentFragment(new ChannelUsersFragment(chatInput, 1, 2, false));
                } else if (position == changeInfoRow) {
                    if (chatInput != null) {
                        presentFragment(new ChannelEditInfoFragment(chatInput));
                    }
                } else if (position == memberAccessRow) {
                    presentFragment(new GroupMemberAccessFragment(chatInput));

                } else if (position == acceptCreatorRow) {
                    // Asks before answering a creator transfer. When the chat is neither a group
                    // nor a channel, the method returns and no dialog appears. Accept calls
                    // respondToJoinRequest(true) and reject calls respondToJoinRequest(false).
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());

                    if (chat.isGroup()) {
                        builder.setMessage(StringResources.getString(R.string.AreYouSureAcceptGroupCreator));
                    } else if (chat.isChannel()) {
                        builder.setMessage(StringResources.getString(R.string.AreYouSureAcceptChannelCreator));
                    } else {
                        return;
                    }
                    builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                    builder.setPositiveButton(StringResources.getString(R.string.accept), (dialog, which) -> onAcceptClick(dialog, which));
                    builder.setNegativeButton(StringResources.getString(R.string.reject), (dialog, which) -> onRejectClick(dialog, which));
                    showDialog(builder.create());
                }
            }
        });

        // The long-press handler returns false, so long presses are not consumed.
        recyclerView.setOnItemLongClickListener((view, position) -> onItemLongClick(view, position));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        return fragmentView;
    }

    /**
     * Serves the manage list. Its size is rowCount and its row types come from the position fields
     * computed by computeRowLayout: 0 for action rows, 1 for members, 2 for divider and footer, 3
     * for the loading row.
     */
    private class ManageSectionAdapter extends RecyclerView2.Adapter {
        private Context context;

        public ManageSectionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Action rows are checked first. Positions that match nothing fall back to type 0.
            if (position == adminsRow || position == blackListRow || position == changeInfoRow || position == changeCreatorRow || position == acceptCreatorRow || position == unusedRow || position == memberAccessRow) {
                return 0;
            } else if (position >= memberStartRow && position < memberEndRow) {
                return 1;
            } else if (position == dividerRow || position == footerRow) {
                return 2;
            } else if (position == loadingRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Binding the final row works as infinite scroll. loadMembers' own guards stop this
            // from starting a second request for the same page.
            if (position >= getItemCount() - 1 && !isLoadingMore) {
                loadMoreIfNeeded();
            }

            switch (holder.getItemViewType()) {
                case 0: {
                    ActionCell sectionCell = (ActionCell) holder.itemView;
                    sectionCell.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                    sectionCell.setTag("windowBackgroundWhiteBlackText");
                    if (position == adminsRow) {
                        sectionCell.setAction(StringResources.getString(R.string.admins).toString(), null, R.drawable.group_admin, true);
                    } else if (position == blackListRow) {
                        sectionCell.setAction(StringResources.getString(R.string.black_list).toString(), null, R.drawable.group_banned, true);
                    } else if (position == changeCreatorRow) {
                        sectionCell.setAction(StringResources.getString(R.string.changeCreator).toString(), null, R.drawable.creator_change, true);
                    } else if (position == acceptCreatorRow) {
                        sectionCell.setAction(StringResources.getString(R.string.acceptCreator).toString(), null, R.drawable.creator_change, true);
                    } else if (position == memberAccessRow) {
                        sectionCell.setAction(StringResources.getString(R.string.groupMemberAccess).toString(), null, R.drawable.group_log, true);
                    } else if (position == changeInfoRow) {
                        sectionCell.setAction(StringResources.getString(R.string.info).toString(), null, R.drawable.group_edit, true);

                    } else if (position == unusedRow) {
                        // this row is never shown
                    }


                    break;
                }
                case 1: {
                    MemberCell userCell = (MemberCell) holder.itemView;
                    userCell.setTag(position);
                    // The member index is the offset into the member range. Example: with
                    // memberStartRow 2, position 4 binds memberGuids.get(2).
                    InChatMember abs_chat_member = membersByGuid.get(memberGuids.get(position - memberStartRow));
                    bindRow(ChatMemberManageFragment.this,userCell, abs_chat_member);

                    break;
                }
                case 2: {
                    // The divider gets the top shadow only when a member section exists. The
                    // footer, or a divider with no members below it, gets the bottom shadow.
                    if (position == dividerRow && memberStartRow != -1) {
                        holder.itemView.setBackgroundDrawable(ThemeUtils.getDrawable( context,R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    } else {
                        holder.itemView.setBackgroundDrawable(ThemeUtils.getDrawable( context,R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    }
                    break;
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new ActionCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new MemberCell(context, 8, true, false);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new ShadowSectionCell(context);

                    break;
                case 3:
                    view = new ShadowSectionCell(context);
                    break;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView2.ViewHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Lets member cells release their content when they leave the screen.
            if (holder.itemView instanceof MemberCell) {
                ((MemberCell) holder.itemView).recycle();
            }
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return holder.getItemViewType() == 0 || holder.getItemViewType() == 1;
        }
    }

    /**
     * Serves search results from the shared members list. It adds one trailing row when loadingRow
     * is set.
     */
    private class MemberSearchAdapter extends RecyclerView2.Adapter {

        private Context context;

        private SearchHelper debouncer;
        private Timer searchTimer;

        public MemberSearchAdapter(Context ctx) {
            context = ctx;
            // Whenever the helper reports changed results, the whole list is redrawn.
            debouncer = new SearchHelper(true);
            debouncer.setListener(new SearchHelper.SearchListener() {
                @Override
                public void onResultsChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Exceptions from cancelling the timer are logged, not thrown. Only a null query, sent on
         * collapse, triggers a redraw.
         */
        public void filterSearch(String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }

            if (query == null) {
                notifyDataSetChanged();

            }
        }

        /**
         * Called with each server search page from loadMembers. The current user is filtered out
         * on the io scheduler into accepted. The rows are appended and redrawn on the main thread,
         * after observeOn hands the filled list across.
         */
        public void addSearchResults(final ArrayList<InChatMember> _result, final ArrayList<CharSequence> names) {

            final ArrayList<InChatMember> accepted = new ArrayList<>();
            Observable<Integer> observable = Observable.just(1).observeOn(IoScheduler.io()).doOnNext(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    for (InChatMember abs_chat_member : _result) {
                        if (!isSelfMember(abs_chat_member)) {
                            accepted.add(abs_chat_member);
                        }
                    }
                }
            });
            compositeDisposable.add(observable.observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    for (InChatMember abs_chat_member : accepted) {
                        members.add(abs_chat_member);
                        memberNames.add(abs_chat_member.getName());
                    }
                    computeRowLayout();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {

                }
            }));
        }

        @Override
        public int getItemCount() {
            // Example: 5 results with loadingRow at 7 give 6 items, the last being the loading
            // row.
            int count = members.size();
            if (loadingRow >= 0) {
                count = count + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int i) {
            // Indices past the results are the trailing loading row, type 1.
            if (i < members.size()) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            // The same last-row trigger as the manage adapter. In search mode it lets loadMembers
            // fetch the next server page.
            if (i >= getItemCount() - 1 && !isLoadingMore) {
                loadMoreIfNeeded();
            }

            switch (holder.getItemViewType()) {
                case 0:
                    if (i < members.size()) {
                        InChatMember object = members.get(i);
                        MemberCell userCell = (MemberCell) holder.itemView;
                        userCell.setTag(i);
                        bindRow(ChatMemberManageFragment.this,userCell, object);
                    }
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = null;
            switch (i) {
                case 0:
                    view = new MemberCell(context, 8, true, false);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                default:
                    view = new ShadowSectionCell(context);
                    break;
            }
            return new RecyclerView2.ViewHolder(view);
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return holder.getItemViewType() != 1;
        }
    }

    /**
     * Fills a member cell and decides its admin badge and whether its action button is active with
     * memberClickListener. If chat or its access set is null, only the data is set. The badge is
     * set only with ViewAdmins access, and only creators and admins get it. The current user and
     * the creator never get an action.
     */
    private void configureMemberRow(MemberCell userCell, InChatMember member) {

        userCell.setData(member, member.getName(), null);

        if (chat != null && chat.access != null) {
            if (chat.access.contains(ChatObject.ChatAccessEnum.ViewAdmins)) {
                if (member.join_type != null && member.join_type == InChatMember.JoinTypeEnum.Creator) {
                    userCell.setIsAdmin(true);
                } else if (member.join_type != null && member.join_type == InChatMember.JoinTypeEnum.Admin) {
                    userCell.setIsAdmin(true);
                } else {
                    userCell.setIsAdmin(false);
                }
            }

            if (member.member_guid != null && Utilities.isTwoStringEquals(member.member_guid, getUserConfig().getCurrentUser().user_guid)) {
                userCell.setAction(false, null);
            } else {
                if (member.join_type == InChatMember.JoinTypeEnum.Creator) {
                    userCell.setAction(false, null);
                } else {
                    // When both inner blocks run, the second overrides the first. Example: a group
                    // with SetAdmin and BanMember access, for an admin member promoted by someone
                    // else and without SuperAdmin: both blocks disable the action. If the current
                    // user promoted that admin, the second block enables it.
                    if (chat.access != null && ((chat.isGroup() && chat.access.contains(ChatAccessEnum.BanMember)) || (chat.isChannel() && chat.access.contains(ChatAccessEnum.ViewMembers)) || (chat.access.contains(ChatAccessEnum.SetAdmin)))) {

                        if (chat.access.contains(ChatAccessEnum.SetAdmin)) {
                            if (member.join_type == InChatMember.JoinTypeEnum.Admin) {
                                userCell.setAction(false, null);
                            } else {
                                userCell.setAction(true, memberClickListener);
                            }
                        }

                        if (chat.access != null && ((chat.isGroup() && chat.access.contains(ChatAccessEnum.BanMember)) || (chat.isChannel() && chat.access.contains(ChatAccessEnum.ViewMembers)))) {
                            if (member.join_type == InChatMember.JoinTypeEnum.Admin) {
                                if (chat.access.contains(ChatAccessEnum.SuperAdmin) || Utilities.isTwoStringEquals(member.promoted_by_object_guid, getUserConfig().getCurrentUser().user_guid)) {
                                    userCell.setAction(true, memberClickListener);
                                } else {
                                    userCell.setAction(false, null);
                                }
                            } else {
                                userCell.setAction(true, memberClickListener);
                            }
                        }

                    } else {
                        userCell.setAction(false, null);
                    }
                }
            }
        }

    }


    private void refreshMembers() {
        // Re-resolves the chat by guid and type. The new info is applied on the computation
        // scheduler. Then, on the main thread, the rows are rebuilt and checkSettingsPage may
        // close the screen when the user lost access. Any earlier refresh is disposed, so only the
        // latest one applies.
        if (chatInput == null) {
            return;
        }
        if (chatDisposable != null) {
            chatDisposable.dispose();
        }
        chatDisposable = getMessengerManager()
                .resolveChat(chatInput.guid, chatInput.type, null, null, null, null, null, null)
                .observeOn(IoScheduler.computation())
                .doOnNext(new Consumer<MessengerManager2.ChatInfo>() {
                    @Override
                    public void accept(MessengerManager2.ChatInfo chatInfo) throws Exception {
                        setChatInput(chatInfo);

                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                    @Override
                    public void onNext(MessengerManager2.ChatInfo chatInfo) {
                        computeRowLayout();
                        if (manageAdapter != null) manageAdapter.notifyDataSetChanged();
                        checkSettingsPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        compositeDisposable.add(chatDisposable);
    }

    /**
     * Sends an accept or reject reply to a creator transfer request. A modal loading dialog is
     * shown that touches outside and the back key cannot close. Only its Cancel button can close
     * it, and that button disposes the request. On success, the chat update is applied and
     * chatInfoUpdated is posted for this chat, which this fragment observes and answers with
     * refreshMembers.
     */
    private void respondToJoinRequest(boolean accept) {
        if (chatInput == null) {
            return;
        }

        if (actionDisposable != null) {
            actionDisposable.dispose();
        }

        // Created before the request so that both callbacks can dismiss it.
        final AlertDialog dialog_loading = new AlertDialog(getParentActivity(), 1);
        dialog_loading.setMessage(StringResources.getString( R.string.sendingRequest));
        dialog_loading.setCanceledOnTouchOutside(false);
        dialog_loading.setCancelable(false);

        ReplyRequestObjectCreatorInput.ActionEnum action = accept ? ReplyRequestObjectCreatorInput.ActionEnum.Accept : ReplyRequestObjectCreatorInput.ActionEnum.Reject;
        actionDisposable = getApiController().replyRequestObjectCreator(new ReplyRequestObjectCreatorInput(chatInput.guid, action))
                .subscribeWith(new DisposableObserver<MessangerOutput<ReplyRequestObjectCreatorOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<ReplyRequestObjectCreatorOutput> replyRequestObjectCreatorOutputMessangerOutput) {
                        if (replyRequestObjectCreatorOutputMessangerOutput != null && replyRequestObjectCreatorOutputMessangerOutput.data != null && replyRequestObjectCreatorOutputMessangerOutput.data.chat_update != null) {
                            getMessengerManager().processChatUpdate(replyRequestObjectCreatorOutputMessangerOutput.data.chat_update);
                        }

                        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoUpdated, chatInput.guid);

                        dialog_loading.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog_loading.dismiss();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        compositeDisposable.add(actionDisposable);
        dialog_loading.setButton(DialogInterface.BUTTON_NEGATIVE, StringResources.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (actionDisposable != null) {
                        actionDisposable.dispose();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });

        dialog_loading.show();
    }

    /**
     * The screen stays open only when the cached chat has an access set and grants
     * hasAccessToViewSettingPage. Otherwise it finishes when it is the top fragment, and otherwise
     * it removes itself from the stack.
     */
    private void checkSettingsPage() {
        boolean closeFragment = true;
        if (chatInput != null && chatInput.cachedChat != null && chatInput.cachedChat.chat != null && chatInput.cachedChat.chat.access != null) {
            ChatObject chat = chatInput.cachedChat.chat;
            if (chat.hasAccessToViewSettingPage()) {
                closeFragment = false;
            }
        }

        if (closeFragment) {
            if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()) finishFragment();
            else removeSelfFromStack();
        }
    }

    /**
     * Receives the trimmed, lowercased query. Earlier searches and loads are disposed and the load
     * guard cleared. An empty query clears the results right away.
     */
    private void performSearch(String trim) {
        isLoadingMore = true;
        emptyView.show();

        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        isLoadingMembers = false;
        // An empty query clears results and returns without touching searchQuery; no search is set
        // up, so paging is let go on.
        if (trim == null || trim.isEmpty()) {
            isLoadingMore = false;
            members.clear();
            searchFinished = false;
            computeRowLayout();
            if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
            return;
        }

        searchQuery = trim;
        // First the members already loaded, in memberGuids order, are filtered locally on the
        // computation scheduler. The matches are shown on the main thread. After 900 ms, server
        // paging is started from the main thread.
        searchDisposable = Observable.just(1).observeOn(IoScheduler.computation())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        //search
                        if (filteredMembers == null) {
                            filteredMembers = new ArrayList<>();
                        } else {
                            filteredMembers.clear();
                        }
                        if (searchQuery != null && !searchQuery.isEmpty() && memberGuids!=null) {
                            for (String guid : memberGuids) {
                                InChatMember member = membersByGuid.get(guid);
                                // The query is already lowercase, so the match ignores case.
                                // Example: the query "blue" matches the name "Blue Team" because
                                // its lowercase form contains "blue".
                                if (member.getSearchAbleName().toLowerCase().contains(searchQuery)) {
                                    if (!isSelfMember(member)) {
                                        filteredMembers.add(member);
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        members.clear();
                        members.addAll(filteredMembers);

                        // loadMembers only proceeds in search mode while searchFinished is true,
                        // so setting it here allows the server search that follows.
                        searchFinished = true;
                        computeRowLayout();
                        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
                    }
                })
                .delay(900, TimeUnit.MILLISECONDS)
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The server search starts from the full list's cursor, past the members
                        // the local filter has already covered.
                        searchNextCursor = nextCursor;
                        if (!searchFinished) {
                            searchFinished = true;
                            computeRowLayout();
                            if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
                        }
                        loadMoreIfNeeded();
                    }
                })
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(searchDisposable);
    }

    /**
     * The guards are checked in this order: a paused search, no more full-list pages, a chat that
     * is neither group nor channel, a missing chat guid, and a load already running. Each one
     * returns without a request.
     */
    private void loadMembers() {
        if (isSearching && !searchFinished) {
            return;
        }
        if (!isSearching && !hasMoreMembers) {
            return;
        }
        if (!isGroup && !isChannel) {
            return;
        }

        String objectGuid = chat != null ? chat.object_guid : null;
        if (objectGuid == null) {
            return;
        }
        if (isLoadingMembers) {
            return;
        }
        isLoadingMembers = true;

        final Boolean[] newData = new Boolean[]{false};
        String cursor = nextCursor;
        String query = null;
        // A search uses its own cursor and sends the query. A full-list load sends no query.
        if (isSearching) {
            cursor = searchNextCursor;
            query = searchQuery;
        }
        loadDisposable = getContactsManager()
                .getMembers(isGroup, objectGuid, cursor, query)
                .observeOn(IoScheduler.computation())
                .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                    @Override
                    public void accept(ContactsManager.MembersPage membersPage) throws Exception {
                        isLoadingMore = false;
                        // Only the cursor and continue flag of the current mode are updated.
                        // Full-list pages are appended to memberGuids and the map here. Search
                        // pages are passed to the search adapter on the main thread.
                        if (membersPage != null) {
                            if (isSearching) {
                                searchNextCursor = membersPage.nextStartId;
                                searchFinished = membersPage.hasContinue;
                            } else {
                                nextCursor = membersPage.nextStartId;
                                hasMoreMembers = membersPage.hasContinue;
                            }
                            if (membersPage.inChatMembers != null && membersPage.inChatMembers.size() > 0) {
                                if (!isSearching) {
                                    for (InChatMember item : membersPage.inChatMembers) {
                                        memberGuids.add(item.member_guid);
                                        membersByGuid.put(item.member_guid, item);
                                    }
                                }
                                newData[0] = true;
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                    @Override
                    public void onNext(ContactsManager.MembersPage membersPage) {
                        computeRowLayout();
                        if (isSearching && searchAdapter != null) {
                            // Search results are appended and redrawn by addSearchResults.
                            searchAdapter.addSearchResults(membersPage.inChatMembers, new ArrayList<>());
                        } else if (manageAdapter != null) {
                            // The list grew, so every row is rebound.
                            manageAdapter.notifyDataSetChanged();
                        }
                        // The guard is cleared on next, error and complete, so a failed page does
                        // not block later loads.
                        isLoadingMembers = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMembers = false;
                    }

                    @Override
                    public void onComplete() {
                        isLoadingMembers = false;
                    }
                });
        compositeDisposable.add(loadDisposable);
    }

    /**
     * Drops every loaded member and starts again from the first page, after membersListChanged for
     * this chat. The cursor is reset and hasMoreMembers set to true before loadMoreIfNeeded, so
     * loadMembers' guards let the first page through.
     */
    private void reloadMembers() {
        if (memberGuids == null) memberGuids = new ArrayList<>();
        if (membersByGuid == null) membersByGuid = new HashMap<>();
        memberGuids.clear();
        membersByGuid.clear();

        computeRowLayout();
        if (manageAdapter != null) {
            manageAdapter.notifyDataSetChanged();
        }
        isLoadingMembers = false;
        nextCursor = null;
        hasMoreMembers = true;
        loadMoreIfNeeded();
    }

    /**
     * Empties both member stores and rebuilds rows without fetching. Only the adapter of the
     * current mode is redrawn.
     */
    private void resetLists() {
        hasMoreMembers = true;
        isLoadingMembers = false;
        nextCursor = null;
        if (memberGuids == null) {
            memberGuids = new ArrayList<>();
        } else {
            memberGuids.clear();
        }
        if (membersByGuid == null) {
            membersByGuid = new HashMap<>();
        } else {
            membersByGuid.clear();
        }
        computeRowLayout();
        if (!isSearching && manageAdapter != null) {
            manageAdapter.notifyDataSetChanged();
        }
        if (isSearching && searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the member's guid with the signed-in user's guid. A null member counts as not self.
     */
    private boolean isSelfMember(InChatMember member) {
        if (member != null) {
            return Utilities.isTwoStringEquals(member.member_guid, getUserConfig().getCurrentUser().user_guid);
        }
        return false;
    }

    private void onAcceptClick(DialogInterface dialog, int which) {
        respondToJoinRequest(true);
    }

    private void onRejectClick(DialogInterface dialog, int which) {
        respondToJoinRequest(false);
    }

    /**
     * Whitespace-only text trims to empty, which sends performSearch down its clearing path.
     */
    private void onSearchTextChanged(Object o) throws Exception {
        String query = o.toString().trim();
        performSearch(query);
    }

    /**
     * Fetches only with ViewMembers access on a group or channel. loadMembers applies the
     * remaining guards.
     */
    private void loadMoreIfNeeded() {
        if (chat != null && chat.access != null && chat.access.contains(ChatAccessEnum.ViewMembers) && (isGroup || isChannel)) {
            loadMembers();
        }
    }

    /**
     * The member is read from the cell's viewTag2 tag, and the user's profile is opened. Any
     * exception is caught, so the click then does nothing.
     */
    private void openMemberOptions(View view) {

        if (view instanceof MemberCell) {
            try {
                InChatMember absObject = (InChatMember) view.getTag(R.id.viewTag2);

                getMessengerManager().openUserProfile(absObject.member_guid, absObject.member_type, null, null, null, null, null, absObject.getAbsObject(), false);
            } catch (Exception ex) {

            }

        }

    }

    /**
     * RxBinding's textChanges emits the current text as soon as it is subscribed, and skip(1)
     * drops that first value. Example: typing "ab" quickly yields one value, "ab", 150 ms after
     * the last keystroke, delivered on the main thread.
     */
    private void bindSearchField(EditText editText, int debounceDuration) {
        RxTextView.textChanges(editText)
                .skip(1)
                .map(new Function<CharSequence, Object>() {
                    @Override
                    public Object apply(CharSequence charSequence) throws Exception {
                        String text = charSequence.toString();
                        text = text.toLowerCase();
                        return text;
                    }
                })
                .debounce(debounceDuration, TimeUnit.MILLISECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(text -> onSearchTextChanged(text));
    }


    /**
     * Assigns positions in a fixed order: info, admins, member access, black list, change creator,
     * accept creator, divider, then the member section. It reads chat.access, so chat must already
     * be set. Example: a group with SetAdmin, BanMember and ViewMembers, searching with 4 search
     * items: admins 0, black list 1, divider 2, members 3 to 7, footer 7, loading 8, 9 rows.
     */
    private void computeRowLayout() {
        memberAccessRow =-1;
        changeCreatorRow =-1;
        acceptCreatorRow =-1;

        rowCount = 0;

        if (chat.access != null && chat.access.contains(ChatAccessEnum.ChangeInfo)) {
            changeInfoRow=rowCount++;
        }else {
            changeInfoRow=-1;
        }
        unusedRow = -1; // this row is never shown
        if (chat.access != null && chat.access.contains(ChatAccessEnum.SetAdmin)) {
            adminsRow = rowCount++;
        }else {
            adminsRow = -1;
        }
        if (chat.access != null && chat.access.contains(ChatAccessEnum.SetMemberAccess)) {
            memberAccessRow = rowCount++;
        }else {
            memberAccessRow = -1;
        }
        if (chat.access != null && ((chat.isGroup() && chat.access.contains(ChatAccessEnum.BanMember)) || (chat.isChannel() && chat.access.contains(ChatAccessEnum.ViewMembers)))) {
            blackListRow = rowCount++;
        }else {
            blackListRow = -1;
        }

        if (chat.access != null && chat.access.contains(ChatAccessEnum.RemoveObject)) { // for change creator
            changeCreatorRow = rowCount++;
        }else {
            changeCreatorRow = -1;
        }

        if (chat.access != null && chat.access.contains(ChatAccessEnum.AcceptOwner)) {
            acceptCreatorRow = rowCount++;
        }else {
            acceptCreatorRow = -1;
        }
        dividerRow = rowCount++;
        if (chat.access != null && chat.access.contains(ChatAccessEnum.ViewMembers)) {
            memberStartRow = rowCount;
            // In search mode the range is sized from the search adapter's count, which includes
            // its trailing row when loadingRow was set before this call.
            if (isSearching && searchAdapter != null) {
                rowCount += searchAdapter.getItemCount();
            } else {
                rowCount += memberGuids.size();
            }
            memberEndRow = rowCount;
            rowCount++;
            footerRow = memberEndRow;
            // The loading row appears while the full list has more pages, or in search mode while
            // searchFinished is true.
            if ((!isSearching && hasMoreMembers) || (isSearching && searchFinished)) {
                loadingRow = rowCount++;
            } else {
                loadingRow = -1;
            }
        }else {
            memberStartRow = -1;
            memberEndRow = -1;
            loadingRow = -1;
            footerRow = -1;
        }

    }


    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        getNotificationCenter().removeObserver(this, NotificationCenter.membersListChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatUnavailable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            reloadMembers();
            pendingReload = false;
        }
        if (pendingRefresh) {
            refreshMembers();
            pendingRefresh = false;
        }
    }

    /**
     * Delegates the options menu for one member. When an action reports a guid, that member leaves
     * both stores and every later row shifts up by one.
     */
    public void showMemberOptions(final InChatMember member) {

        ChatMemberActions.showMemberOptions(
                currentAccount,
                chat,
                member,
                this,
                new ChatMemberActions.MemberActionCallback() {
                    @Override
                    public void onResult(String guid) {
                        memberGuids.remove(guid);
                        membersByGuid.remove(guid);
                        computeRowLayout();
                        manageAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (chat == null) {
            return;
        }
        if (id == NotificationCenter.membersListChanged) {
            String objectGuid = (String) args[0];
            if (Utilities.isTwoStringEquals(chat.object_guid, objectGuid)) {
                if (isPaused) {
                    pendingReload = true;
                } else {
                    reloadMembers();
                }
            }
        } else if (id == NotificationCenter.chatRemoved || id == NotificationCenter.chatUnavailable) {
            String objectGuid = (String) args[0];
            if (Utilities.isTwoStringEquals(chat.object_guid, objectGuid)) {
                if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()) finishFragment();
                else removeSelfFromStack();
            }
        }
        else if(id==NotificationCenter.chatInfoUpdated){
            String objectGuid = (String) args[0];
            if (Utilities.isTwoStringEquals(chat.object_guid, objectGuid)) {
                if (isPaused) {
                    pendingRefresh = true;
                } else {
                    refreshMembers();
                }
            }
        }
    }


    /**
     * Attached to a member cell's action button by configureMemberRow. It reads the member from
     * viewTag2, and a cell without one is ignored.
     */
    View.OnClickListener memberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InChatMember abs_chat_member = (InChatMember) v.getTag(R.id.viewTag2);
            if (abs_chat_member == null) {
                return;
            }
            showMemberOptions(abs_chat_member);

        }
    };



    /**
     * chat is replaced only when the input carries a cached chat. Otherwise the previous chat is
     * kept, and its type is read again. Also runs on the computation scheduler from
     * refreshMembers.
     */
    public void setChatInput(MessengerManager2.ChatInfo chatInput) {
        if (chatInput != null && chatInput.cachedChat != null) {
            ChatListItem chatListItem = chatInput.cachedChat;
            chat = chatListItem.chat;
        }
        this.chatInput = chatInput;
        ChatObject.ChatType type = this.chat.abs_object.type;
        isGroup = type == ChatObject.ChatType.Group;
        isChannel = type == ChatObject.ChatType.Channel;
    }

    // Static accessors used by the inner and anonymous classes.
    static void bindRow(ChatMemberManageFragment host, MemberCell cell, InChatMember member) {
        // Used by both adapters' member binding to reach configureMemberRow.
        host.configureMemberRow(cell, member);
    }

    static void checkSettingsPageStatic(ChatMemberManageFragment host) {
        host.checkSettingsPage();
    }

    static void computeRowLayoutStatic(ChatMemberManageFragment host) {
        host.computeRowLayout();
    }

    static boolean isSelfMemberStatic(ChatMemberManageFragment host, InChatMember member) {
        return host.isSelfMember(member);
    }

    static void loadMoreStatic(ChatMemberManageFragment host) {
        host.loadMoreIfNeeded();
    }

    /**
     * Returning false leaves long presses unconsumed, so they trigger no action here.
     */
    private static boolean onItemLongClick(View view, int position) {
        return false;
    }

}
