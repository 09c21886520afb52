/*
 * Shows the members of a group or channel in a mode picked by listType and subType. listType 0
 * pages members with a ban action on each row, listType 1 pages admins (subType 2 turns it into
 * choosing a new creator), and listType 2 pages members, with subType 1 keeping only non-admins to
 * promote. createView builds the list, then resetMembers seeds members and calls loadNextPage,
 * which routes to the loader for the mode. Each loader checks loadingInProgress, advances either
 * the nextPage/hasMore or the searchNextPage/searchHasMore cursor, and appends rows. It then calls
 * updateItemPositions before notifying an adapter.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.melvavio.main.R;

import model.Utilities;
import model.ChatListItem;

import cells.DividerCell;
import cells.TextCell;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import logging.ErrorLogger;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import cells.ShadowSectionCell;
import ir.jallavan.rghapp.LoadingCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AddChannelMemberInput;
import ir.velsavan.iptv.model.messenger.AddchannelMemberOutput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorOutput;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import mainthread.MainScheduler;
import app.rx.IoScheduler;
import ir.velsavan.iptv.helper.ToastHelper;
import localization.StringResources;
import io.reactivex.functions.Consumer;

public class ChannelUsersFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Set as the recycler view's empty view; updateState is called after searches, failed loads
     * and some successful loads so it can re-check whether the list has rows.
     */
    private EmptyTextView emptyView;
    private MembersAdapter adapter;
    /**
     * Holds the latest chat re-resolve started by loadChatInfo; disposed before each new resolve
     * so an earlier one cannot overwrite chat after a later one.
     */
    private DisposableObserver chatInfoDisposable;
    private SearchAdapter searchAdapter;
    private ActionBarMenuItem searchItem;

    /**
     * Top-level mode: 0 pages members with ban actions, 1 pages admins, 2 pages members. It
     * decides the title, the row layout, the loader picked by loadNextPage and the access check in
     * checkAccessAndClose.
     */
    private int listType;
    /**
     * Variant within listType. With listType 1, value 2 is the creator-change mode. With listType
     * 2, value 0 lists members, value 1 lists non-admins to promote, and value 2 only sets a title
     * and has no loader.
     */
    private int subType;
    /**
     * Chat whose members are shown; its access set gates the add row, row actions and whether the
     * screen stays open. loadChatInfo replaces it when a resolve returns a cached chat.
     */
    private ChatObject chat;
    /**
     * Full resolve result kept next to chat; showAddMemberOptions reads its channelInfo, and the
     * add-admin row passes it to the nested picker screen.
     */
    private MessengerManager2.ChatInfo chatResponse;

    private RecyclerView2 recyclerView;

    /**
     * Subscription of the page load in flight; performSearch and onSearchCollapse dispose it so a
     * stale page cannot land in the wrong list.
     */
    private DisposableObserver loadDisposable;
    private DisposableObserver searchDisposable;
    private DisposableObserver cancelRequestDisposable;
    private DisposableObserver changeRequestDisposable;
    /**
     * Guid of the member an ownership transfer is waiting on, or null when none is known.
     * loadPendingCreator and a successful requestCreatorChange set it, and
     * cancelCreatorChangeRequest clears it. It switches the creator info text, the status labels
     * and the confirm dialogs.
     */
    private String pendingCreatorGuid;

    /**
     * Row index fields like this one hold -1 when the row is absent. Adapter positions are never
     * negative, so a -1 never matches; updateItemPositions resets and recomputes them all.
     */
    private int headerRowPos;
    private int dividerPos;
    private int emptyRowPos;
    private int emptyListPos;
    /**
     * Single guard for every page loader: each returns at once while it is true. onNext, onError
     * and onComplete clear it, as do resetMembers, performSearch and onSearchCollapse when they
     * abandon a load.
     */
    public boolean loadingInProgress;

    /**
     * Cursor for the unfiltered list: hasMore says whether the server reported more pages and
     * nextPage is the start id for the next request. resetMembers(null) rewinds them to null/true.
     */
    public boolean hasMore;
    public String nextPage;

    /**
     * Cursor for server-side search pages, kept apart from nextPage so searching does not disturb
     * the main list's paging; performSearch seeds searchNextPage from nextPage before its first
     * server page.
     */
    public boolean searchHasMore;
    public String searchNextPage;

    /**
     * Trimmed search text. loadBlacklist and loadAdmins send it with every request, while
     * loadMoreMembers and loadMoreNonAdmins send it only while searching.
     */
    public String searchQuery;
    /**
     * Fixed at construction from the cached chat; loadBlacklist picks its endpoint from these, and
     * several loaders refuse to run when both are false.
     */
    public boolean isGroup;
    public boolean isChannel;
    private int creatorRowPos;
    private int blockedHeaderPos;
    private int blockedStartPos;
    private int blockedEndPos;
    /**
     * When true and a search item exists, createView opens the search field straight away.
     */
    private boolean autoSearch;

    /**
     * Members handed to the seven-argument constructor; otherwise null, which makes resetMembers
     * rewind the cursor and fetch the first page itself.
     */
    ArrayList<InChatMember> initialMembers;


    /**
     * Rows of the unfiltered list, in server order except that member-changed notifications and
     * newly added channel members are put at the front.
     */
    private ArrayList<InChatMember> members = new ArrayList<>();

    /**
     * Row for an extra loading cell in non-search listType 2, assigned only while extraRowShown is
     * true; both adapters map it to a loading-style view.
     */
    private int searchLoadingPos;

    /**
     * Adapter for the unfiltered list. Its item count and view types come from the row index
     * fields that updateItemPositions computes, so those must be recomputed before any notify
     * call.
     */
    private class MembersAdapter extends RecyclerView2.Adapter {

        private Context context;

        public MembersAdapter(Context context) {
            this.context = context;
        }

        /**
         * Member rows (0) and action rows (2) accept clicks, as does type 6. Dividers, headers,
         * text rows, placeholders and loading rows ignore them.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int itemViewType = holder.getItemViewType();
            if (itemViewType == 0 || itemViewType == 2 || itemViewType == 6) return true;
            return false;
        }

        /**
         * Lets a member cell release what it holds before the view is reused for another position.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            if (view instanceof MemberCell) {
                ((MemberCell) view).recycle();
            }
        }

        /**
         * Returns zero while an empty state is allowed but not yet shown; otherwise returns
         * itemCount as last computed by updateItemPositions.
         */
        @Override
        public int getItemCount() {
            if (emptyStateAllowed && !emptyStateShown) return 0;
            return itemCount;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binding the last member row asks for the next page; with membersStartPos 1 and 20
            // members, binding position 20 calls loadNextPage. Repeated binds do no harm, because
            // each loader returns early while loadingInProgress is set or its cursor has no more
            // pages.
            if (position == membersStartPos + members.size() - 1) {
                loadNextPage();
            }
            switch (holder.getItemViewType()) {
                case 0: {
                    MemberCell cell = (MemberCell) holder.itemView;
                    cell.setTag(position);
                    // getMemberAt returns null outside the member range, so the bind is skipped
                    // rather than casting a wrong row.
                    InChatMember member = getMemberAt(position);
                    if (member != null) {
                        bindMemberRow(member, cell, holder);
                    }
                    break;
                }
                case 1: {
                    TextCell textCell = (TextCell) holder.itemView;
                    // Text rows are either the footer (emptyRowPos) or the creator-change
                    // explanation (creatorRowPos). The explanation switches wording once a
                    // transfer is pending.
                    if (position == emptyRowPos) {
                        if (listType == 0) {
                            if (chat.isGroup()) {
                                textCell.setText(String.format("%1$s", StringResources.getString(R.string.NoBlockedGroup)));
                            } else {
                                textCell.setText("");
                            }
                        } else if (listType == 1) {

                        } else if (listType == 2) {
                            textCell.setText("");
                        }
                    } else if (position == creatorRowPos) {
                        if (pendingCreatorGuid == null) {
                            textCell.setText(StringResources.getString(R.string.changeCreatorInfo));
                        } else {
                            textCell.setText(StringResources.getString(R.string.changeCreatorInfo2));
                        }
                    }
                    break;
                }
                case 2: {
                    // Only addRowPos gets a label here. updateItemPositions assigns it in listType
                    // 1 only with SetAdmin access and subType 0, and in listType 2 only for
                    // channels with AddMember or SetJoinLink.
                    ActionCell actionCell = (ActionCell) holder.itemView;
                    if (position == addRowPos) {
                        if (listType == 0) {

                        } else if (listType == 1) {
                            actionCell.setAction(StringResources.getString(R.string.ChannelAddAdmin).toString(), null, R.drawable.group_admin_new, false);
                        } else if (listType == 2) {
                            if (subType == 0) {
                                if (chat != null && chat.isChannel()) {
                                    actionCell.setAction(StringResources.getString("AddSubscriber", R.string.AddSubscriber), null, R.drawable.menu_invite, true);
                                }
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    // headerRowPos is assigned only in listType 0 when members exist;
                    // blockedHeaderPos stays -1 in updateItemPositions, so its branch cannot
                    // match.
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == headerRowPos) {
                        headerCell.setText(StringResources.getString(R.string.ChannelRestrictedUsers).toString());
                    } else if (position == blockedHeaderPos) {
                        headerCell.setText(StringResources.getString(R.string.ChannelBlockedUsers).toString());
                    }
                    break;
                }
                case 6: {
                    LoadingCell cell = (LoadingCell) holder.itemView;
                    break;
                }
            }
        }

        /**
         * Maps an adapter position to a members index by subtracting membersStartPos. For example,
         * with membersStartPos 2, position 5 gives members[3]. Positions outside the member range
         * give null.
         */
        public InChatMember getMemberAt(int position) {
            if (membersStartPos != -1 && position >= membersStartPos && position < membersEndPos) {
                if (members != null && members.size() > 0) {
                    return members.get(position - membersStartPos);
                }
            } else if (blockedStartPos != -1 && position >= blockedStartPos && position < blockedEndPos) {

            }
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    // Member cells are configured from the mode: the second argument is 8 for
                    // listType 0 and 1 otherwise, and the flags come from subType and the
                    // creator-change mode.
                    view = new MemberCell(context, listType == 0 ? 8 : 1, subType == 0, listType == 1 && subType == 2);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;

                case 1: {
                    view = new TextCell(context);
                    break;
                }
                case 2: {
                    view = new ActionCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                }
                case 3: {
                    view = new DividerCell(context);
                    break;
                }
                case 4: {
                    // Placeholder used when listType 0 has no members and nothing more to load. It
                    // measures to the parent's height minus 56dp so the icon and texts centre in
                    // that space.
                    view = new FrameLayout(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
                        }
                    };
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, (int) R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    ((FrameLayout) view).addView(linearLayout, LayoutHelper.createFrame(-2, -2, Gravity.CENTER, 20, 0, 20, 0));
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.group_ban_empty);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("emptyListPlaceholder"), PorterDuff.Mode.MULTIPLY));
                    linearLayout.addView(imageView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL));
                    TextView textView = new TextView(context);
                    textView.setText(StringResources.getString(R.string.NoBlockedUsers));
                    textView.setTextColor(ThemeUtils.getColor("emptyListPlaceholder"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
                    textView = new TextView(context);
                    if (chat.isGroup()) {
                        textView.setText(StringResources.getString(R.string.NoBlockedGroup));
                    } else {
                        textView.setText("");
                    }
                    textView.setTextColor(ThemeUtils.getColor("emptyListPlaceholder"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
                case 5: {
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                }
                case 7: {
                    view = new ShadowSectionCell(context);
                    break;
                }
                case 8: {
                    // Placeholder for the creator-change mode when no other admin could be chosen,
                    // which is when creatorEmptyPos is set; it is sized the same way as the type 4
                    // placeholder.
                    view = new FrameLayout(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
                        }
                    };
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, (int) R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    ((FrameLayout) view).addView(linearLayout, LayoutHelper.createFrame(-2, -2, Gravity.CENTER, 20, 0, 20, 0));
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.creator_change);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("emptyListPlaceholder"), PorterDuff.Mode.MULTIPLY));
                    linearLayout.addView(imageView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL));
                    TextView textView = new TextView(context);
                    textView.setText(StringResources.getString(R.string.noAdminToChangeCreator));
                    textView.setTextColor(ThemeUtils.getColor("emptyListPlaceholder"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
                    textView = new TextView(context);
                    textView.setText(StringResources.getString(R.string.noAdminToChangeCreatorDetails));
                    textView.setTextColor(ThemeUtils.getColor("emptyListPlaceholder"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
                default: {
                    // Type 7 (loadingRowPos, searchLoadingPos) and any other type not listed above
                    // become a loading cell.
                    view = new LoadingCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                }
            }
            return new RecyclerView2.Holder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order and the first match wins. Example for listType 1, subType 0,
            // SetAdmin access, three admins and no more pages: add row 0, divider 1, members 2–4,
            // footer 5, itemCount 6. Position 5 then returns 1. Unmatched positions fall through
            // to 0.
            if (position == addRowPos || position == secondActionRowPos) {
                return 2;
            } else if ((position >= membersStartPos && position < membersEndPos) || (position >= blockedStartPos && position < blockedEndPos)) {
                return 0;
            } else if (position == dividerPos || position == secondDividerPos) {
                return 3;
            } else if (position == emptyRowPos || position == creatorRowPos) {
                return 1;
            } else if (position == headerRowPos || position == blockedHeaderPos) {
                return 5;
            } else if (position == emptyListPos) {
                return 4;
            } else if (position == loadingRowPos || position == searchLoadingPos) {
                return 7;
            } else if (position == creatorEmptyPos) {
                return 8;
            } else {
                return 0;
            }
        }
    }

    /**
     * Rebuilds every row index from scratch from members, searchMembers, searching, the cursors
     * and chat access. Callers must run it after changing any of these and before notifying an
     * adapter. With chat null it returns before the reset, keeping the previous layout.
     */
    private void updateItemPositions(){
        if (chat == null) return;
        addRowPos = -1;
        headerRowPos = -1;
        dividerPos = -1;
        secondActionRowPos = -1;

        membersStartPos = -1;
        blockedStartPos = -1;

        membersEndPos = -1;
        blockedHeaderPos = -1;
        blockedEndPos = -1;
        emptyRowPos = -1;

        creatorRowPos = -1;
        emptyListPos = -1;
        searchLoadingPos = -1;
        secondDividerPos = -1;
        loadingRowPos = -1;

        creatorEmptyPos = -1;

        itemCount = 0;

        // Layout: header, members, then a loading row or the empty placeholder, then a footer only
        // when members exist. Example with 5 members and hasMore true: header 0, members 1–5,
        // loading 6, footer 7, itemCount 8. With no members and no more pages, the only row is the
        // placeholder at 0.
        if (listType == 0) {
            if (!members.isEmpty()) {
                headerRowPos = itemCount++;
                membersStartPos = itemCount;
                itemCount += members.size();
                membersEndPos = itemCount;
            }

            if ((searching && searchHasMore) || (!searching && hasMore)) {
                loadingRowPos = itemCount++;
            } else if (members.isEmpty()) {
                emptyListPos = itemCount++;
            }

            if (membersStartPos != -1 || blockedStartPos != -1) {
                emptyRowPos = itemCount++;
            }
        } else if (listType == 1) {
            // In the creator-change mode an explanation row leads the list, but only when there
            // are admins to choose from.
            if (subType == 2 && members != null && members.size() > 0) {
                creatorRowPos = itemCount++;
            } else {
                creatorRowPos = -1;
            }

            if (subType == 0 && chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin)) {
                addRowPos = itemCount++;
                dividerPos = itemCount++;
            }

            if (!members.isEmpty()) {
                membersStartPos = itemCount;
                itemCount += members.size();
                membersEndPos = itemCount;
            } else {
                membersStartPos = -1;
                membersEndPos = -1;
            }

            // A loading row follows while the active cursor has more pages. Otherwise, in the
            // creator-change mode with no admins, the full-size placeholder takes its place.
            if ((searching && searchHasMore) || (!searching && hasMore)) {
                loadingRowPos = itemCount++;
            } else if (subType == 2 && members.size() == 0) {
                creatorEmptyPos = itemCount++;
            }

            // The footer row is left out in the creator-change mode, where the explanation row at
            // the top does its job.
            if (subType != 2) {
                emptyRowPos = itemCount++;
            } else {
                emptyRowPos = -1;
            }

        } else if (listType == 2) {
            // While searching, rows are only the search results plus an optional loading row, and
            // there is no add row or footer. Inside this branch the loading test reduces to
            // searchHasMore, so SearchAdapter sees search results starting at position 0.
            if (searching) {
                if (!searchMembers.isEmpty()) {
                    membersStartPos = itemCount;
                    itemCount += searchMembers.size();
                    membersEndPos = itemCount;
                } else {
                    membersStartPos = -1;
                    membersEndPos = -1;
                }
                if ((searching && searchHasMore) || (!searching && hasMore)) {
                    loadingRowPos = itemCount++;
                }
            } else {
                // The add row appears only for channels whose access includes AddMember or
                // SetJoinLink; onItemClicked sends it to showAddMemberOptions.
                if (subType == 0 && chat != null){
                    if (chat.isChannel() && chat.access != null){
                        if (chat.access.contains(ChatObject.ChatAccessEnum.AddMember) || chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink)) {
                            addRowPos = itemCount++;
                            dividerPos = itemCount++;
                        }
                    }
                }

                if (extraRowShown) {
                    searchLoadingPos = itemCount++;
                }
                if (!members.isEmpty()) {
                    membersStartPos = itemCount;
                    itemCount += members.size();
                    membersEndPos = itemCount;
                } else {
                    membersStartPos = -1;
                    membersEndPos = -1;
                }
                if ((searching && searchHasMore) || (!searching && hasMore)) {
                    loadingRowPos = itemCount++;
                }
                // The non-search members list always ends with a footer row, even when empty.
                emptyRowPos = itemCount++;
            }
        }
    }

    /**
     * Hides the extra loading row; updateItemPositions then drops searchLoadingPos.
     */
    private void clearExtraRow() {
        extraRowShown = false;
    }

    /**
     * Reads chat.cachedChat.chat, so the resolve result must carry a cached chat. No initial
     * members are set, so resetMembers(null) in createView rewinds the cursor and loads the first
     * page.
     */
    public ChannelUsersFragment(MessengerManager2.ChatInfo chat, int type, int typeSub, boolean autoSearch) {
        super();
        this.listType = type;
        this.subType = typeSub;
        this.isGroup = chat.cachedChat.chat.isGroup();
        this.isChannel = chat.cachedChat.chat.isChannel();
        this.autoSearch = autoSearch;
        this.chatResponse = chat;
        this.chat = chat.cachedChat.chat;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChannelUsersActivity";
    }

    /**
     * Registers for four notifications, all of which didReceivedNotification handles;
     * onFragmentDestroy removes the same four.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.objectInfoChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.chatMemberChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.chatLeft);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.chatMemberChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatLeft);
        getNotificationCenter().removeObserver(this, NotificationCenter.objectInfoChanged);
    }

    /**
     * Rebinds all rows on return. A full reload happens only when a member-changed notification
     * could not be applied in place (reloadPending) and the mode is listType 1 or subType 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (reloadPending && (listType == 1 || subType == 1)) {
            reloadPending = false;
            refresh();
        }
    }

    /**
     * Disposes any subscription still held by the reused cell before it shows a different member.
     * A null member leaves the cell unbound.
     */
    private void bindMemberRow(InChatMember member, MemberCell cell, RecyclerView.ViewHolder holder) {
        if (cell!=null){
            if (cell.disposable != null) {
                cell.disposable.dispose();
            }
        }

        if (member == null) {
            return;
        }
        // listType 0 rows always get the ban action.
        if (listType == 0) {
            cell.bind(member, null, null);
            cell.setActions(true, banClickListener);
        } else if (listType == 1) {
            String description = null;
            // Admin rows get a description: creators are labelled as creator, and admins show who
            // promoted them, with fixed wording when the current user did it. The promoter's title
            // is used only when both the guid and the object are present.
            if (member.join_type == InChatMember.JoinTypeEnum.Creator) {
                description = StringResources.getString(R.string.ChannelCreator).toString();
            } else if (member.join_type == InChatMember.JoinTypeEnum.Admin) {
                if (Utilities.isTwoStringEquals(member.promoted_by_object_guid, getUserConfig().getCurrentUser().user_guid)) {
                    description = StringResources.format(R.string.EditAdminPromotedBy, "شما").toString();
                } else {
                    if (member.promoted_by_object_guid != null && member.promoted_by_absObject != null) {
                        description = StringResources.format(R.string.EditAdminPromotedBy, member.promoted_by_absObject.getTitle()).toString();
                    }
                }
            }


            // No remove action for the current user or the creator. Otherwise removal needs
            // SetAdmin, plus either SuperAdmin or being the member's promoter. For example, an
            // admin holding SetAdmin but not SuperAdmin can remove only admins they promoted.
            if (Utilities.isTwoStringEquals(member.member_guid, getUserConfig().getCurrentUser().user_guid)) {
                cell.setActions(false, null);
            } else if (member.join_type == InChatMember.JoinTypeEnum.Creator) {
                cell.setActions(false, null);
            } else if (chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin)) {
                if (chat.access.contains(ChatObject.ChatAccessEnum.SuperAdmin) || Utilities.isTwoStringEquals(member.promoted_by_object_guid, getUserConfig().getCurrentUser().user_guid)) {
                    cell.setActions(true, removeClickListener);
                } else {
                    cell.setActions(false, null);
                }
            } else {
                cell.setActions(false, null);
            }


            String status=null;
            // Status text is used only in the creator-change mode: the pending label for the
            // member awaiting transfer, an empty string for the others, and null in other modes.
            if(subType == 2){
                if(isPendingCreator(member.member_guid)){
                    status = StringResources.getString(R.string.pendingCreator).toString();
                }else{
                    status = "";
                }
            }
            cell.bindAdmin(member, null,description, status);
        } else if (listType == 2) {
            cell.bind(member, null, null);

            cell.setActions(false, null);

        }
    }

    // No screen transition reports its end in this build, so nothing calls this; createView opens
    // the search itself when autoSearch is set.
    protected void onTransitionEnd(boolean isOpen, boolean backward) {
        if (isOpen && !backward && autoSearch && searchItem != null) {
            searchItem.openSearch(true);
        }
    }

    /**
     * Scratch list filled on the io scheduler during local filtering, then copied into
     * searchMembers on the main thread.
     */
    ArrayList<InChatMember> searchResults;

    /**
     * Rows shown by SearchAdapter: local matches first, then pages appended by loadMoreMembers or
     * loadMoreNonAdmins while searching.
     */
    private ArrayList<InChatMember> searchMembers = new ArrayList<>();

    @Override
    public View createView(Context context) {

        // The view can be rebuilt, so search state is reset to the unfiltered list before anything
        // reads it.
        searchFocused = false;
        searching = false;

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);

        // The title is picked from listType and subType. listType 1 shows the change-creator title
        // in mode 2 and the administrators title otherwise, and listType 2 shows subscribers or
        // members depending on whether the chat is a channel.
        if (listType == 0) {
            actionBar.setTitle(StringResources.getString(R.string.ChannelBlacklist));

        } else if (listType == 1) {
            if (subType == 2) {
                actionBar.setTitle(StringResources.getString(R.string.changeCreator));
            } else
                actionBar.setTitle(StringResources.getString(R.string.ChannelAdministrators));
        } else if (listType == 2) {
            if (subType == 0) {
                if (chat.isChannel()) {
                    actionBar.setTitle(StringResources.getString(R.string.subscribers));
                } else {
                    actionBar.setTitle(StringResources.getString(R.string.ChannelMembers));
                }
            } else if (subType == 1) {
                actionBar.setTitle(StringResources.getString(R.string.ChannelAddAdmin));

            } else if (subType == 2) {
                actionBar.setTitle(StringResources.getString(R.string.ChannelBlockUser));
            }
        }

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button reports id -1 and closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Search exists only in listType 2 with subType 0 or 1. Elsewhere searchItem and
        // searchAdapter stay null, so the scroll listener and autoSearch are skipped.
        if (listType == 2 && (subType == 0 || subType == 1)) {
            searchAdapter = new SearchAdapter(context);
            searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setSearchFieldListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {

                @Override
                public void onSearchExpand() {
                    searchFocused = true;
                    emptyView.setShowAtCenter(true);
                }

                // Leaving search clears the results through search(null), restores the members
                // adapter and layout, and cancels both the search and any page load. It then
                // releases loadingInProgress so the next bind can start a page for the main list.
                @Override
                public void onSearchCollapse() {
                    searchAdapter.search(null);
                    searchFocused = false;
                    searching = false;
                    ChannelUsersFragment.this.updateItemPositions();
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    recyclerView.setFastScrollVisible(true);
                    recyclerView.setVerticalScrollBarEnabled(false);
                    emptyView.setShowAtCenter(false);
                    if (searchDisposable != null) {
                        searchDisposable.dispose();
                    }
                    if (loadDisposable != null) {
                        loadDisposable.dispose();
                    }
                    loadingInProgress = false;
                    emptyView.updateState();
                }

                // The first non-empty text swaps in the search adapter. Clearing the text keeps
                // that adapter but empties its results, because search("") clears searchMembers.
                @Override
                public void onTextChanged(EditText editText) {
                    if (searchAdapter == null) {
                        return;
                    }
                    String text = editText.getText().toString();
                    if (text.length() != 0) {
                        searching = true;
                        if (recyclerView != null) {
                            recyclerView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                            recyclerView.setFastScrollVisible(false);
                            recyclerView.setVerticalScrollBarEnabled(true);
                        }
                    }
                    searchAdapter.search(text);
                }

            });
            final EditText editText = searchItem.getSearchField();
            editText.setHint(StringResources.getString(R.string.Search));
        }

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) this.fragmentView;

        // listType 1 outside the creator-change mode gets no empty text.
        emptyView = new EmptyTextView(context);
        if (listType == 0 || listType == 2) {
            emptyView.setText(StringResources.getString(R.string.NoResult).toString());
        } else if (listType == 1) {
            if (subType == 2) {
                emptyView.setText(StringResources.getString(R.string.noAdminToChangeCreator).toString());
            }
        }

        frameLayout.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView2(context);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(adapter = new MembersAdapter(context));
        recyclerView.setVerticalScrollbarPosition(StringResources.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setOnItemClickListener((view, position) -> {
            onItemClicked(view, position);
        });
        if (searchItem != null) {
            // Hides the keyboard when the user starts dragging the list while a search is active
            // and its field has been expanded.
            recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(BaseRecyclerView recyclerView, int newState) {
                    if (newState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && searchFocused && searching) {
                        AndroidUtilities.hideKeyboard(ChannelUsersFragment.this.getParentActivity().getCurrentFocus());
                    }
                }

                @Override
                public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {

                }
            });
        }

        emptyView.updateState();

        if (autoSearch && searchItem != null) {
            searchItem.openSearch(true);
        }
        updateItemPositions();
        // Seeds members from initialMembers when given and keeps the constructor's cursor. Without
        // them, it rewinds the cursor and fetches the first page.
        resetMembers(initialMembers);
        return fragmentView;
    }

    /**
     * Replaces members with pendingMembers and rebuilds rows. With 15 members handed in, nothing
     * is fetched unless the mode is creator-change. With null, nextPage becomes null, hasMore
     * true, and an empty list triggers loadNextPage. The guard is cleared first so that this load
     * is not skipped.
     */
    private void resetMembers(ArrayList<InChatMember> pendingMembers){
        loadingInProgress = false;
        if(members == null){
            members = new ArrayList<>();
        }else{
            members.clear();
        }
        if(pendingMembers != null){
            members.addAll(pendingMembers);
        }else{
            nextPage = null;
            hasMore = true;
        }

        updateItemPositions();


        if(!searching && adapter!=null){
            adapter.notifyDataSetChanged();
        }

        if(searching && searchAdapter!=null){
            searchAdapter.notifyDataSetChanged();
        }

        // The creator-change mode first asks for the pending transfer, and that callback starts
        // the first admin page when the list is empty, so the status labels can be right on first
        // bind.
        if(listType == 1 && subType == 2 ){
            loadPendingCreator();
        }else{
            if(members.size() == 0){
                loadNextPage();
            }
        }

    }

    /**
     * Set when a member-changed notification could not be applied in place. onResume consumes it
     * for listType 1 and subType 1, and loadMoreNonAdmins consumes it once a page arrives.
     */
    private boolean reloadPending;
    private int membersStartPos;
    private int membersEndPos;
    private int secondDividerPos;
    private boolean emptyStateAllowed;
    private int itemCount;
    private boolean emptyStateShown;
    private int creatorEmptyPos;
    /**
     * True between search expand and collapse; together with searching it allows the keyboard to
     * be hidden on scroll.
     */
    private boolean searchFocused;
    /**
     * Selects the adapter, cursor and target list the loaders use: searchMembers with
     * searchNextPage while true, members with nextPage otherwise.
     */
    private boolean searching;
    private boolean extraRowShown;
    private int addRowPos;
    private int secondActionRowPos;
    private int loadingRowPos;

    /**
     * Full reload: clears members, rewinds the cursor and fetches from the first page.
     */
    private void refresh() {
        resetMembers(null);
    }

    /**
     * Matches the member's guid against the signed-in user's guid; a null member is never self.
     */
    private boolean isSelf(InChatMember member) {
        if (member != null) {
            return Utilities.isTwoStringEquals(member.member_guid, getUserConfig().getCurrentUser().user_guid);
        }
        return false;
    }
    private boolean isPendingCreator(String guid){
        return Utilities.isTwoStringEquals(guid, pendingCreatorGuid);
    }


    /**
     * Expects the clicked view to carry its member under R.id.viewTag2; clicks without one are
     * ignored.
     */
    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InChatMember member = ((InChatMember) v.getTag(R.id.viewTag2));
            if (member == null) {
                return;
            }
            onRemoveMember(member);
        }
    };

    /**
     * Shows the admin options for the member. When the callback reports a guid, the first matching
     * entry leaves members and the rows are rebuilt; searchMembers is left as it is.
     */
    public void onRemoveMember(InChatMember member) {
        ChatMemberActions.showAdminOptions(currentAccount, chat, member, this, new ChatMemberActions.MemberActionCallback() {
            @Override
            public void onResult(String member_guid) {
                if (members == null) {
                    return;
                }
                InChatMember _object = null;
                for (InChatMember item : members) {
                    if (Utilities.isTwoStringEquals(item.member_guid, member_guid)) {
                        _object = item;
                        break;
                    }
                }
                if (_object != null) {
                    members.remove(_object);
                    ChannelUsersFragment.this.updateItemPositions();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * Ban action for listType 0 rows. It uses the same tag lookup as removeClickListener, and a
     * reported guid is removed from members the same way.
     */
    View.OnClickListener banClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InChatMember member = ((InChatMember) v.getTag(R.id.viewTag2));
            if (member == null) {
                return;
            }
            ChatMemberActions.showBanOptions(currentAccount, chat, member, ChannelUsersFragment.this, new ChatMemberActions.MemberActionCallback() {
                @Override
                public void onResult(String member_guid) {
                    if (members == null) {
                        return;
                    }
                    InChatMember _object = null;
                    for (InChatMember item : members) {
                        if (Utilities.isTwoStringEquals(item.member_guid, member_guid)) {
                            _object = item;
                            break;
                        }
                    }
                    if (_object != null) {
                        members.remove(_object);
                        ChannelUsersFragment.this.updateItemPositions();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };

    /**
     * Set by performSearch and cleared by the loaders' onNext. While it is true, binding the last
     * search result does not start a page.
     */
    private boolean loading;
    /**
     * Loader for listType 0. It fetches group members when isGroup, otherwise channel members when
     * isChannel, from nextPage with searchQuery. The page handler advances the cursor and appends
     * to members before the main-thread observer rebuilds rows.
     */
    public void loadBlacklist(){
        if (!hasMore) return;

        if (chat == null) return;
        String object_guid = chat.object_guid;
        if (object_guid == null) return;

        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        final Boolean[] b = {false};
        Observable<ContactsManager.MembersPage> result = null;
        if (isGroup) {
            result = getContactsManager().getGroupMembers(object_guid, nextPage, searchQuery);
        }
        else if (isChannel) {
            result = getContactsManager().getChannelMembers(object_guid, nextPage, searchQuery);
        }
        if (result != null) {
            loadDisposable = (DisposableObserver) result.observeOn(IoScheduler.io())
                    .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                        @Override
                        public void accept(ContactsManager.MembersPage membersPage) throws Exception {
                            if (membersPage != null) {
                                nextPage = membersPage.nextStartId;
                                hasMore = membersPage.hasContinue;
                                if (membersPage.inChatMembers != null && membersPage.inChatMembers.size() > 0) {
                                    members.addAll(membersPage.inChatMembers);
                                    b[0] = true;
                                }
                            }
                        }
                    })
                    .observeOn(MainScheduler.get())
                    .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                        @Override
                        public void onNext(ContactsManager.MembersPage membersPage) {
                            loading = false;
                            updateItemPositions();
                            if (adapter != null) {
                                if (membersStartPos >= 0) {
                                    // The list grew, so every row is rebound rather than a range
                                    // reported as changed.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            loadingInProgress = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingInProgress = false;
                            if (emptyView != null)
                                emptyView.updateState();
                        }

                        @Override
                        public void onComplete() {
                            loadingInProgress = false;
                        }
                    });
            compositeDisposable.add(loadDisposable);
        }
    }

    /**
     * Returns unless the active cursor has more pages. Not searching, it returns when hasMore is
     * false; searching, it returns when searchHasMore is false. For example, with searching true,
     * hasMore false and searchHasMore true, the load goes ahead.
     */
    public void loadMoreMembers() {
        if ((!hasMore || searching) && (!searching || !searchHasMore)) return;
        if (chat == null) return;
        String object_guid = chat.object_guid;
        if (object_guid == null) return;

        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        final Boolean[] b = {false};
        // The starting cursor and the search text depend on the mode. The page result later updates
        // the same cursor.
        String startId = searching ? searchNextPage : nextPage;
        loadDisposable = getContactsManager().getMembers(isGroup, object_guid, startId, searching ? searchQuery : null)
                .observeOn(MainScheduler.get())
                .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                    @Override
                    public void accept(ContactsManager.MembersPage membersPage) throws Exception {
                        if (membersPage != null) {
                            // The new cursor goes into the pair for the active mode, so a search
                            // page never advances the main list's cursor.
                            if (searching) {
                                searchNextPage = membersPage.nextStartId;
                                searchHasMore = membersPage.hasContinue;
                            } else {
                                nextPage = membersPage.nextStartId;
                                hasMore = membersPage.hasContinue;
                            }
                            if (membersPage.inChatMembers != null && membersPage.inChatMembers.size() > 0) {
                                // Search pages skip the current user, while the main list keeps
                                // every member returned.
                                if (searching) {
                                    for (InChatMember member : membersPage.inChatMembers) {
                                        if (isSelf(member)) {
                                            continue;
                                        }
                                        searchMembers.add(member);
                                    }
                                } else {
                                    members.addAll(membersPage.inChatMembers);
                                }
                                b[0] = true;
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.get())
                .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                    @Override
                    public void onNext(ContactsManager.MembersPage membersPage) {
                        loading = false;
                        // Rebuilds rows, then notifies only the adapter currently in use, and
                        // refreshes the empty view.
                        ChannelUsersFragment.this.updateItemPositions();
                        if (searching) {
                            if (searchAdapter != null) {
                                searchAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (adapter != null) {
                                if (membersStartPos >= 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        loadingInProgress = false;
                        if (emptyView != null)
                            emptyView.updateState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingInProgress = false;
                        if (emptyView != null)
                            emptyView.updateState();
                    }

                    @Override
                    public void onComplete() {
                        loadingInProgress = false;
                    }
                });
        compositeDisposable.add(loadDisposable);
    }

    /**
     * Loader for listType 1. It fetches admins from nextPage with searchQuery. The local isGroup
     * is read from chat, which loadChatInfo may have replaced, and hides the field of the same
     * name.
     */
    private void loadAdmins(){
        if (!hasMore) return;

        if (chat == null) return;
        if (!isGroup && !isChannel) return;
        boolean isGroup = chat.isGroup();
        String object_guid = chat.object_guid;
        if (object_guid == null) return;

        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // A fresh load supersedes any reload that a notification asked for.
        reloadPending = false;
        final Boolean[] b = {false};
        loadDisposable = getContactsManager().getGroupAdmins(true, isGroup, object_guid, nextPage, searchQuery)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                    @Override
                    public void accept(ContactsManager.MembersPage membersPage) throws Exception {
                        if (membersPage != null) {
                            nextPage = membersPage.nextStartId;
                            hasMore = membersPage.hasContinue;
                            if (membersPage.inChatMembers != null && membersPage.inChatMembers.size() > 0) {

                                // In the creator-change mode the current user is left out of the
                                // admin list, so they cannot be picked as the new creator.
                                if(subType == 2){
                                    String self_guid = getUserConfig().getCurrentUser().user_guid;
                                    for(InChatMember member: membersPage.inChatMembers){
                                        if(!Utilities.isTwoStringEquals(member.member_guid,  self_guid))
                                            members.add(member);
                                    }
                                }else {
                                    members.addAll(membersPage.inChatMembers);
                                }

                                b[0] = true;
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.get())
                .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                    @Override
                    public void onNext(ContactsManager.MembersPage membersPage) {
                        loading = false;
                        ChannelUsersFragment.this.updateItemPositions();
                        if (adapter != null) {
                            if (membersStartPos >= 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        loadingInProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingInProgress = false;
                        if (emptyView != null)
                            emptyView.updateState();
                    }

                    @Override
                    public void onComplete() {
                        loadingInProgress = false;
                    }
                });
        compositeDisposable.add(loadDisposable);
    }

    /**
     * Re-resolves this chat, which happens when objectInfoChanged names it. The new chat and
     * resolve result are stored, then access is checked on the main thread, which may close the
     * screen. Errors leave everything unchanged.
     */
    private void loadChatInfo() {
        if (chat == null) {
            return;
        }
        if (chatInfoDisposable != null) {
            chatInfoDisposable.dispose();
        }
        chatInfoDisposable = getMessengerManager().resolveChat(chat.object_guid, chat.getType(), null, null, null, null, null, null).observeOn(IoScheduler.io()).doOnNext(new Consumer<MessengerManager2.ChatInfo>() {
            @Override
            public void accept(MessengerManager2.ChatInfo chatInfo) throws Exception {
                ChatListItem item = chatInfo.cachedChat;
                if (item != null && item.chat != null) {
                    chat = item.chat;
                }
                chatResponse = chatInfo;
            }
        }).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
            @Override
            public void onNext(MessengerManager2.ChatInfo chatInfo) {
                checkAccessAndClose();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
        compositeDisposable.add(chatInfoDisposable);
    }
    /**
     * Access each mode needs to stay open. Creator-change needs RemoveObject. Other admin lists
     * and the promote picker need both ViewAdmins and SetAdmin, and member lists need ViewMembers.
     * listType 0 needs BanMember for groups or ViewMembers for channels. For example, a channel
     * member list whose access lacks ViewMembers closes.
     */
    private void checkAccessAndClose(){
        // without known access rights the screen is closed
        boolean close = true;
        if(chat != null && chat.access!=null) {
            if (listType == 1 && subType == 2) {
                close = !chat.access.contains(ChatObject.ChatAccessEnum.RemoveObject);
            } else if (listType == 1) {
                close = !chat.access.contains(ChatObject.ChatAccessEnum.ViewAdmins) ||
                    !chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin);
            } else if (listType == 2 && subType == 1) {
                close = !chat.access.contains(ChatObject.ChatAccessEnum.ViewAdmins) ||
                    !chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin);
            } else if (listType == 2) {
                close = !chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers);
            } else if (listType == 0) {
                close = !((isGroup && chat.access.contains(ChatObject.ChatAccessEnum.BanMember))
                    || (isChannel && chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers)));
            } else {
                close = false;
            }
        }

        if(close){
            // A fragment on top of the main activity's stack finishes itself, while one further
            // down is only taken out of the stack.
            if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()){
                finishFragment();
            }else{
                removeSelfFromStack();
            }
        }
    }

    /**
     * Asks the server whether an ownership transfer is pending, and stores the target guid only
     * when one exists. The first admin page is then loaded if the list is empty; otherwise rows
     * are rebound so labels change. A failed lookup still starts the first page.
     */
    private void loadPendingCreator(){
        compositeDisposable.add(getApiController().getPendingObjectCreator(new GetPendingObjectCreatorInput(chat.object_guid)).subscribeWith(new DisposableObserver<MessangerOutput<GetPendingObjectCreatorOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetPendingObjectCreatorOutput> getPendingObjectCreatorOutputMessangerOutput) {
                if(getPendingObjectCreatorOutputMessangerOutput != null){
                    if(getPendingObjectCreatorOutputMessangerOutput.data != null){
                        if(getPendingObjectCreatorOutputMessangerOutput.data.exist_pending_owner){
                            pendingCreatorGuid = getPendingObjectCreatorOutputMessangerOutput.data.pending_owner_user_guid;
                        }
                    }
                }
                if(members.size() == 0){
                    loadNextPage();
                }else if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(members.size() == 0){
                    loadNextPage();
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Loader for the promote picker (listType 2, subType 1), using the same cursor guard as
     * loadMoreMembers. Admin and creator entries are dropped so only members who can be promoted
     * appear, and search pages also drop the current user.
     */
    public void loadMoreNonAdmins() {
        if ((!hasMore || searching) && (!searching || !searchHasMore)) return;
        if (chat == null) return;
        String object_guid = chat.object_guid;
        if (object_guid == null) return;

        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // Cleared at the start so that a true value when the page lands can only come from a
        // member-changed notification received during this request.
        reloadPending = false;
        final Boolean[] b = {false};
        // The starting cursor and the search text depend on the mode, like the cursor the result is stored in.
        loadDisposable = getContactsManager().getMembers(isGroup, object_guid, searching ? searchNextPage : nextPage, searching ? searchQuery : null)
                .observeOn(MainScheduler.get())
                .doOnNext(new Consumer<ContactsManager.MembersPage>() {
                    @Override
                    public void accept(ContactsManager.MembersPage membersPage) throws Exception {
                        if (membersPage != null) {
                            if (searching) {
                                searchNextPage = membersPage.nextStartId;
                                searchHasMore = membersPage.hasContinue;
                            } else {
                                nextPage = membersPage.nextStartId;
                                hasMore = membersPage.hasContinue;
                            }
                            if (membersPage.inChatMembers != null && membersPage.inChatMembers.size() > 0) {
                                for (InChatMember member : membersPage.inChatMembers) {
                                    if (member.join_type == InChatMember.JoinTypeEnum.Admin || member.join_type == InChatMember.JoinTypeEnum.Creator) {
                                        continue;
                                    }
                                    if (searching) {
                                        if (!isSelf(member)) {
                                            searchMembers.add(member);
                                        }
                                    } else {
                                        members.add(member);
                                    }
                                    b[0] = true;
                                }
                            }
                        }
                    }
                })
                .observeOn(MainScheduler.get())
                .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                    @Override
                    public void onNext(ContactsManager.MembersPage membersPage) {
                        loading = false;
                        ChannelUsersFragment.this.updateItemPositions();
                        if (searching) {
                            if (searchAdapter != null) {
                                searchAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (adapter != null) {
                                if (membersStartPos >= 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        loadingInProgress = false;
                        // That notification is handled here: the flag is consumed, and the screen
                        // closes when no members are left to pick.
                        if (reloadPending) {
                            reloadPending = false;
                            if (members.size() <= 0) {
                                finishFragment();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingInProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingInProgress = false;
                        if (emptyView != null)
                            emptyView.updateState();
                    }

                });
        compositeDisposable.add(loadDisposable);
    }

    /**
     * Withdraws the pending ownership transfer behind a progress dialog that cannot be dismissed
     * by touch or back. Any reply clears pendingCreatorGuid and rebinds rows, and an error only
     * dismisses. The dialog's cancel button disposes the request, leaving the pending state
     * unchanged.
     */
    private void cancelCreatorChangeRequest(){
        if (cancelRequestDisposable != null) {
            cancelRequestDisposable.dispose();
        }

        AlertDialog dialog = new AlertDialog(getParentActivity(), 1);
        dialog.setMessage(StringResources.getString(R.string.sendingRequest));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        cancelRequestDisposable = getApiController().cancelChangeObjectCreator(new CancelChangeObjectCreatorInput(chat.object_guid)).subscribeWith(new DisposableObserver<MessangerOutput<CancelChangeObjectCreatorOutput>>() {
            @Override
            public void onNext(MessangerOutput<CancelChangeObjectCreatorOutput> cancelChangeObjectCreatorOutputMessangerOutput) {
                pendingCreatorGuid = null;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }
        });

        compositeDisposable.add(cancelRequestDisposable);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringResources.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (cancelRequestDisposable != null) {
                        cancelRequestDisposable.dispose();
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });
        dialog.show();
    }
    /**
     * Requests a transfer of ownership to member_guid behind a blocking progress dialog. Status OK
     * records the member as pending and rebinds rows, and RequestExist shows a toast. Other
     * statuses and errors only dismiss the dialog.
     */
    private void requestCreatorChange(String member_guid){
        if (changeRequestDisposable != null) {
            changeRequestDisposable.dispose();
        }

        AlertDialog dialog = new AlertDialog(getParentActivity(), 1);
        dialog.setMessage(StringResources.getString(R.string.sendingRequest));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        changeRequestDisposable = getApiController().requestChangeObjectCreator(new RequestChangeObjectCreatorInput(chat.object_guid, member_guid)).subscribeWith(new DisposableObserver<MessangerOutput<RequestChangeObjectCreatorOutput>>() {
            @Override
            public void onNext(MessangerOutput<RequestChangeObjectCreatorOutput> requestChangeObjectCreatorOutputMessangerOutput) {
                if (requestChangeObjectCreatorOutputMessangerOutput != null) {
                    if (requestChangeObjectCreatorOutputMessangerOutput.data != null) {
                        if (requestChangeObjectCreatorOutputMessangerOutput.data.status == RequestChangeObjectCreatorOutput.StatusEnum.OK) {
                            pendingCreatorGuid = member_guid;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }else if(requestChangeObjectCreatorOutputMessangerOutput.data.status == RequestChangeObjectCreatorOutput.StatusEnum.RequestExist){
                            ToastHelper.show(getParentActivity(), StringResources.getString(R.string.requestChangeCreatorExist).toString());
                        }
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            @Override
            public void onComplete() {

            }
        });

        compositeDisposable.add(changeRequestDisposable);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringResources.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (changeRequestDisposable != null) {
                        changeRequestDisposable.dispose();
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirming on the pending member withdraws the transfer, while confirming on anyone else
     * requests a new one.
     */
    private void onCreatorConfirm(String member_guid, DialogInterface dialog, int which) {
        if (isPendingCreator(member_guid)) {
            cancelCreatorChangeRequest();
        } else {
            requestCreatorChange(member_guid);
        }
    }

    /**
     * Does nothing; the OK button of the pending-transfer notice has no action of its own.
     */
    private static void onOkClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Adds one user to a channel. The returned channel info is saved to the local database on the
     * computation scheduler. On the main thread a memberCount change is posted; because it names
     * this chat, this fragment's own handler then calls loadChatInfo. Added members are put at the
     * front of the list.
     */
    private void addMemberToChannel(String member_guid) {
        if (!isChannel) {
            return;
        }
        AddChannelMemberInput input = new AddChannelMemberInput(chat.object_guid, member_guid);
        compositeDisposable.add(getApiController().addChannelMember(input).observeOn(IoScheduler.computation()).doOnNext(new Consumer<MessangerOutput<AddchannelMemberOutput>>() {
            @Override
            public void accept(MessangerOutput<AddchannelMemberOutput> addchannelMemberOutputMessangerOutput) throws Exception {
                if (addchannelMemberOutputMessangerOutput != null && addchannelMemberOutputMessangerOutput.data != null && addchannelMemberOutputMessangerOutput.data.channel != null) {
                    DatabaseHelper.getInstance(currentAccount).saveChannelInfo(addchannelMemberOutputMessangerOutput.data.channel);
                }
            }
        }).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<MessangerOutput<AddchannelMemberOutput>>() {
            @Override
            public void onNext(MessangerOutput<AddchannelMemberOutput> addchannelMemberOutputMessangerOutput) {
                HashSet<NotificationCenter.ObjectInfoChangeEnum> set = new HashSet<>();
                set.add(NotificationCenter.ObjectInfoChangeEnum.memberCount);
                getNotificationCenter().postNotificationName(NotificationCenter.objectInfoChanged, chat.object_guid, set);

                if (addchannelMemberOutputMessangerOutput != null && addchannelMemberOutputMessangerOutput.data != null && addchannelMemberOutputMessangerOutput.data.added_in_chat_members != null && addchannelMemberOutputMessangerOutput.data.added_in_chat_members.size() > 0) {
                    members.addAll(0, addchannelMemberOutputMessangerOutput.data.added_in_chat_members);
                    ChannelUsersFragment.this.updateItemPositions();
                    if (!searching && adapter != null) {
                        // Inserts only the new rows when a member range exists. For example, with
                        // add row 0 and divider 1, membersStartPos is 2, and three added members
                        // give notifyItemRangeInserted(2, 3).
                        if (membersStartPos >= 0) {
                            adapter.notifyItemRangeInserted(membersStartPos, addchannelMemberOutputMessangerOutput.data.added_in_chat_members.size());
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * For channels only. AddMember access opens the member picker, with the join-link option for
     * private channels holding SetJoinLink. Without AddMember, the join-link condition alone opens
     * the invite link screen, and with neither nothing happens.
     */
    private void showAddMemberOptions() {
        if (!isChannel) return;

        if (chat != null) {
            boolean showJoinLink = chatResponse.channelInfo != null && chatResponse.channelInfo.channel_type == ChannelInfoObject.ChannelTypeEnum.Private && chat.getType() == ChatObject.ChatType.Channel && chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.SetJoinLink);
            boolean showAddMember = chat.getType() == ChatObject.ChatType.Channel && chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.AddMember);
            if (showAddMember) {
                AddMemberFragment addMemberFragment = new AddMemberFragment(chat, !showJoinLink, new AddMemberFragment.MemberSelectCallback() {
                    @Override
                    public void onSelected(String object_guid) {
                        if (isChannel) {
                            addMemberToChannel(object_guid);
                        }
                    }
                }, true, true, true, false);
                addMemberFragment.showJoinLink = showJoinLink;
                addMemberFragment.isFromChannel = true;
                presentFragment(addMemberFragment);
            } else if (showJoinLink) {
                presentFragment(new InviteLinkFragment(chat));
            }
        }
    }

    /**
     * Routes a click by row and mode. The add row opens the promote picker for admins or the add
     * options for members. Member rows open the rights editor in the picker, a profile in plain
     * lists, or a confirm dialog in the creator-change mode.
     */
    private void onItemClicked(View view, int position) {
        if (position == addRowPos) {
            if (listType == 0) {

            } else if (listType == 1) {
                presentFragment(new ChannelUsersFragment(chatResponse, 2, 1, false));
            } else if (listType == 2) {
                if (subType == 0) {
                    showAddMemberOptions();
                }
            }
        } else if (position == secondActionRowPos) {
        }
        else if (position >= membersStartPos && position < membersEndPos) {
            // In the picker the row maps to members or searchMembers depending on search. The
            // rights editor is told whether the member already joined as admin.
            if (listType == 2 && subType == 1) {
                InChatMember member = null;
                if (!searching && members != null) {
                    try {
                        member = members.get(position - membersStartPos);
                    } catch (Exception e) {
                        // out-of-range positions are ignored
                    }
                } else if (searching && searchMembers != null) {
                    try {
                        member = searchMembers.get(position - membersStartPos);
                    } catch (Exception e) {
                        // out-of-range positions are ignored
                    }
                }
                if (member != null) {
                    boolean isJoinTypeAmin = member.join_type == InChatMember.JoinTypeEnum.Admin ;
                    presentFragment(new ChannelRightsEditFragment(isJoinTypeAmin, member, chat), true);
                }
            } else if (listType == 0 || (listType == 1 && subType == 0) || (listType == 2 && subType == 0)) {
                InChatMember user = null;
                if (!searching && members != null) {
                    user = members.get(position - membersStartPos);
                } else if (searching && searchMembers != null) {
                    user = searchMembers.get(position - membersStartPos);
                }
                if (user != null) {
                    getMessengerManager().openUserProfile(user.member_guid, ChatObject.ChatType.User, null, null, null, null, null, user.getAbsObject(),false);
                }
            }else if(listType == 1 && subType == 2){
                InChatMember member = null;
                if (!searching && members != null) {
                    member = members.get(position - membersStartPos);
                } else if (searching && searchMembers != null) {
                    member = searchMembers.get(position - membersStartPos);
                }

                if(member == null)
                    return;

                // A confirm dialog appears when no transfer is pending or the tapped member is the
                // pending one, with wording to withdraw or to request. Tapping a different member
                // while a transfer is pending shows a notice instead.
                if(pendingCreatorGuid == null || isPendingCreator(member.member_guid)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    if(isPendingCreator(member.member_guid)) {
                        builder.setMessage(StringResources.getString(R.string.AreYouSureCancelChangeCreator));
                    }else{
                        builder.setMessage(StringResources.getString(R.string.AreYouSureChangeCreator));
                    }
                    builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                    final String member_guid = member.member_guid;
                    builder.setPositiveButton(StringResources.getString(R.string.accept), (dialog, which) -> onCreatorConfirm(member_guid, dialog, which));
                    builder.setNegativeButton(StringResources.getString(R.string.cancel2), null);
                    showDialog(builder.create());


                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setMessage(StringResources.getString(R.string.pendingcreatorExist));
                    builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                    builder.setPositiveButton(StringResources.getString("OK", R.string.OK), (dialog, which) -> onOkClick(dialog, which));
                    showDialog(builder.create());
                }

            }
        }
    }

    /**
     * Reacts only to notifications whose first argument is this chat's guid. A member change
     * carrying an InChatMember replaces the entry with the same guid and moves it to the front.
     * For example, [A, B, C] with an updated B gives [B', A, C]. Without a usable member, a reload
     * is marked pending.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (chat == null) {
            return;
        }
        if (id == NotificationCenter.chatMemberChanged) {
            String object_guid = (String) args[0];
            if (!Utilities.isTwoStringEquals(chat.object_guid, object_guid)) {
                return;
            }
            if (args.length > 1) {
                try {
                    InChatMember member = (InChatMember) args[1];
                    if (member != null) {
                        if (members != null) {
                            InChatMember _object = null;
                            for (InChatMember item : members) {
                                if (Utilities.isTwoStringEquals(member.member_guid, item.member_guid)) {
                                    _object = item;
                                    break;
                                }
                            }
                            if (_object != null) {
                                members.remove(_object);
                            }
                            members.add(0, member);
                            clearExtraRow();
                            updateItemPositions();
                            if (adapter != null && !searching) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        reloadPending = true;
                    }
                } catch (Exception e) {
                    reloadPending = true;
                }
            }else{
                reloadPending = true;
            }
        } else if (id == NotificationCenter.chatLeft || id == NotificationCenter.chatDeleted) {
            // Leaving or deleting this chat closes the screen the same way checkAccessAndClose
            // does.
            String object_guid = (String) args[0];
            if (object_guid.equals(chat.object_guid)) {
                if (ApplicationLoader.mainActivity != null && this == ApplicationLoader.mainActivity.getLastFragment()){
                    finishFragment();
                }else{
                    removeSelfFromStack();
                }
            }
        } else if (id == NotificationCenter.objectInfoChanged) {
            // Changed info for this chat triggers a re-resolve and an access check.
            if (((String) args[0]).equals(chat.object_guid)) {
                loadChatInfo();
            }
        }
    }

    /**
     * Adapter shown while searching. Its rows are searchMembers followed by an optional loading
     * row, and it reuses membersStartPos and loadingRowPos computed by updateItemPositions in
     * search mode.
     */
    private class SearchAdapter extends RecyclerView2.Adapter {
        private Context context;
        private Timer searchTimer;
        private SearchHelper debouncer;

        public SearchAdapter(Context context) {
            new ArrayList<>();
            this.context = context;
            debouncer = new SearchHelper(true);
            debouncer.setListener(new SearchHelper.SearchListener() {
                @Override
                public void onResultsChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Search exists only in listType 2, where updateItemPositions starts search rows at 0, so
         * membersStartPos is 0 whenever results exist and positions map straight to indices.
         */
        public Object getSearchItem(int position) {
            if (membersStartPos != -1 && position >= membersStartPos && position < membersEndPos && searchMembers != null && searchMembers.size() > 0) {
                return searchMembers.get(position - membersStartPos);
            }
            return null;
        }

        /**
         * Results plus one loading row while more search pages exist. For example, 10 results with
         * searchHasMore give loadingRowPos 10 and a count of 11.
         */
        @Override
        public int getItemCount() {
            int count = searchMembers.size();
            if (searching && searchHasMore && loadingRowPos >= 0) {
                count++;
            }
            return count;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int itemViewType = holder.getItemViewType();
            if (itemViewType != 1) {
                return true;
            }
            return false;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            if (view instanceof MemberCell) {
                ((MemberCell) view).recycle();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Reaching the last result asks for the next page, unless loading is still set by
            // performSearch and not yet cleared by a loader's onNext.
            if (position == searchMembers.size() - 1 && !loading) {
                loadNextPage();
            }
            if (holder.getItemViewType() == 0) {
                MemberCell cell = (MemberCell) holder.itemView;
                cell.setTag(position);
                Object object = getSearchItem(position);
                if (object instanceof InChatMember) {
                    InChatMember member = (InChatMember) object;
                    bindMemberRow(member, cell, holder);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new MemberCell(context, 2, subType == 0, listType == 1 && subType == 2);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new ShadowSectionCell(context);
                    break;
                default:
                    view = new LoadingCell(context);
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

        @Override
        public int getItemViewType(int i) {
            // Loading positions get type 2, which onCreateViewHolder builds as a section shadow
            // cell; every other row is a member cell.
            if (i == loadingRowPos || i == searchLoadingPos) {
                return 2;
            }
            return 0;
        }

        /**
         * Cancels the previous search and page load and releases the load guard. An empty or null
         * query clears the results. Otherwise, after 150ms, members are filtered locally by
         * lower-cased name, leaving out the current user. The matches are published with
         * searchHasMore true, and 900ms later a server page starts from the main list's cursor.
         */
        private void performSearch(String query) {
            loading = true;
            emptyView.updateState();


            if (searchDisposable != null) {
                searchDisposable.dispose();
            }

            if (loadDisposable != null) {
                loadDisposable.dispose();
            }
            loadingInProgress = false;
            if (query == null || query.isEmpty()) {
                searchMembers.clear();

                searchHasMore = false;
                updateItemPositions();
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                return;
            }
            searchQuery = query;
            // filter the loaded members locally first, then query the server for more
            searchDisposable = (DisposableObserver) Observable.just(1).delay(150, TimeUnit.MILLISECONDS).observeOn(IoScheduler.io()).doOnNext(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    // Typing again within the first 150ms disposes this chain before any
                    // filtering, so only the last text filters.
                    if (searchResults == null) {
                        searchResults = new ArrayList<>();
                    } else {
                        searchResults.clear();

                    }
                    if (searchQuery == null || searchQuery.isEmpty() || members == null) {
                        return;
                    }
                    String lowerQuery = searchQuery.toLowerCase();
                    for (InChatMember item : members) {
                        String name = item.getSearchAbleName();
                        if (name.toLowerCase().contains(lowerQuery) && !isSelf(item)) {
                            searchResults.add(item);
                        }
                    }
                }
            }).observeOn(MainScheduler.get()).doOnNext(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    searchMembers.clear();
                    searchMembers.addAll(searchResults);
                    // Marking more results available makes updateItemPositions add the loading row
                    // while the server page is awaited.
                    searchHasMore = true;
                    updateItemPositions();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }).delay(900, TimeUnit.MILLISECONDS).observeOn(MainScheduler.get()).doOnNext(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {

                    // The server search continues from the main list's cursor rather than from the
                    // start.
                    searchNextPage = nextPage;
                    if (!searchHasMore) {
                        searchHasMore = true;
                        updateItemPositions();
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                    loadNextPage();
                }
            }).subscribeWith(new DisposableObserver<Integer>() {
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
         * Trims the query before searching; a null query stays null and clears the results.
         */
        public void search(String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }

            performSearch(query != null ? query.trim() : query);
        }
    }

    /**
     * Sends a page request to the loader for the mode. listType 1 needs a group or channel.
     * listType 2 uses loadMoreNonAdmins for subType 1 and loadMoreMembers for subType 0, and other
     * subtypes load nothing.
     */
    public void loadNextPage(){
        if (listType == 0) {
            loadBlacklist();
        } else if (listType == 1) {
            if (isGroup || isChannel) {
                loadAdmins();
            }
        } else if (listType == 2) {
            if(subType == 1){
                loadMoreNonAdmins();
            }else if(subType == 0){
                loadMoreMembers();
            }
        }
    }

    /**
     * Starts with members already loaded. The given nextPage and hasMore become the cursor, which
     * resetMembers keeps when initialMembers is set, so paging continues after the provided rows.
     * The members collection must not be null, since its entries are copied in.
     */
    public ChannelUsersFragment(MessengerManager2.ChatInfo chat, int type, int typeSub, boolean autoSearch, Collection<InChatMember> members, String nextPage, boolean hasMore) {
        super();
        this.listType = type;
        this.subType = typeSub;
        this.isGroup = chat.cachedChat.chat.isGroup();
        this.isChannel = chat.cachedChat.chat.isChannel();
        this.autoSearch = autoSearch;
        this.chat = chat.cachedChat.chat;
        this.chatResponse = chat;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChannelUsersActivity";
        this.nextPage = nextPage;
        this.hasMore = hasMore;
        this.initialMembers = new ArrayList<>();
        this.initialMembers.addAll(members);
    }
}
