/*
 * Keeps three collections. ids holds the guids in the list in insertion order, checked holds the
 * subset currently marked, and rows holds the display objects loaded for ids. A tap on a chat
 * toggles its guid in checked but never removes it from ids, so an unchecked chat stays visible
 * and can be checked again. The add row opens a ContactSelectFragment limited to the same chat
 * kind and appends what is picked. loadNames rebuilds rows from ids on an IO thread using the
 * local database, and Done returns ids filtered by checked, in list order.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import app.melvavio.main.R;
import app.rx.IoScheduler;
import cells.UserCell;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ContactSelectFragment;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import mainthread.MainScheduler;

/**
 * Edits one child-lock exception list (the chats always allowed, or never allowed, for one kind
 * of chat). It lists the chats in the list with a check mark; a tap unchecks or checks a chat,
 * the first row adds another chat through the chat picker, and Done hands the checked guids back
 * to the delegate and closes the screen.
 */
public class ExceptionSelectFragment extends ActionBarHost {

    /** Hears the edited list and which list it was (true for the always-allow list). */
    public interface ExceptionSelectDelegate {
        /**
         * ids come in the order they were first added to the list.
         */
        void didSelect(ArrayList<String> ids, boolean alwaysList);
    }

    /**
     * Menu id of the done button; -1 is the back button.
     */
    private static final int done_button = 1;

    /**
     * Ordered and free of duplicates; new picks are appended only when absent.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    /**
     * A Set, so a toggle is simply a remove or an add.
     */
    private final Set<String> checked = new HashSet<>();
    /**
     * rows.get(i) is shown at list position i + 1, because position 0 is the add row.
     */
    private final ArrayList<ChatAbsObject> rows = new ArrayList<>();
    private final int chatType;
    private final boolean isAlwaysList;
    private ExceptionSelectDelegate delegate;
    private RecyclerView2.Adapter adapter;

    /**
     * @param chatType 0 private chats, 1 groups, 2 channels, 3 bots
     */
    public ExceptionSelectFragment(Set<String> ids, int chatType, boolean isAlwaysList) {
        // A null set means an empty list; both collections start full, so every existing exception
        // shows as checked.
        if (ids != null) {
            this.ids.addAll(ids);
            this.checked.addAll(ids);
        }
        this.chatType = chatType;
        this.isAlwaysList = isAlwaysList;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChildLockExceptionActivity";
    }

    public void setDelegate(ExceptionSelectDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle(isAlwaysList ? "همیشه مجاز" : "هرگز مجاز نیست");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    ArrayList<String> result = new ArrayList<>();
                    // Walks ids rather than checked to keep list order: ids [a, b, c] with checked
                    // {c, a} gives [a, c].
                    for (String guid : ids) {
                        if (checked.contains(guid)) {
                            result.add(guid);
                        }
                    }
                    if (delegate != null) {
                        delegate.didSelect(result, isAlwaysList);
                    }
                    finishFragment();
                }
            }
        });
        // The done button is given a 56dp width.
        actionBar.createMenu().addItem(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        RecyclerView2 listView = new RecyclerView2(context);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        // The adapter is kept in a field so row toggles and loadNames can refresh it.
        listView.setAdapter(adapter = new RecyclerView2.Adapter() {
            @Override
            public int getItemCount() {
                // One add row plus one row per loaded chat.
                return 1 + rows.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Type 1 is the add row at position 0, type 0 every chat row.
                return position == 0 ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = viewType == 1 ? new ActionCell(parent.getContext()) : new UserCell(parent.getContext(), 1, 1, false, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return new RecyclerView2.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (position == 0) {
                    ((ActionCell) holder.itemView).setAction("افزودن", null, R.drawable.plus, true);
                } else {
                    // The list position is shifted by one to skip the add row.
                    ChatAbsObject chat = rows.get(position - 1);
                    UserCell cell = (UserCell) holder.itemView;
                    cell.setData(chat, null, null, 0);
                    // The mark comes from checked, so rebinding after a toggle shows the new
                    // state.
                    cell.setChecked(checked.contains(chat.object_guid), false);
                }
            }
        });
        listView.setOnItemClickListener((view, position) -> onRowClick(position));
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));
        fragmentView = frameLayout;
        loadNames();
        return fragmentView;
    }

    /**
     * Maps chatType to a ChatType; unknown values fall to User, so 7 is treated as private chats.
     */
    private ChatObject.ChatType kind() {
        switch (chatType) {
            case 1:
                return ChatObject.ChatType.Group;
            case 2:
                return ChatObject.ChatType.Channel;
            case 3:
                return ChatObject.ChatType.Bot;
            default:
                return ChatObject.ChatType.User;
        }
    }

    private void onRowClick(int position) {
        // Position 0 is the add row and opens the picker instead of toggling.
        if (position == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("onlySelect", true);
            ContactSelectFragment fragment = new ContactSelectFragment(bundle, true, false);
            // The picker offers only chats of this list's kind.
            fragment.chatTypeFilter = kind();
            // The picker is closed first; a new guid is appended to ids, a pick already listed is
            // not duplicated but is marked checked again, and then the names reload.
            fragment.setDelegate((picker, chatId, type, name, islandUser) -> {
                picker.finishFragment();
                if (chatId != null && !ids.contains(chatId)) {
                    ids.add(chatId);
                }
                checked.add(chatId);
                // The whole row list is rebuilt because rows must match ids one to one.
                loadNames();
            });
            presentFragment(fragment);
            return;
        }
        int index = position - 1;
        // Ignores positions that no longer map to a loaded row.
        if (index >= 0 && index < rows.size()) {
            String guid = rows.get(index).object_guid;
            // remove returns false when the guid was unchecked, so the add runs only in that case;
            // together the two lines toggle.
            if (!checked.remove(guid)) {
                checked.add(guid);
            }
            // Only the tapped row rebinds, to show its new mark.
            adapter.notifyItemChanged(position);
        }
    }

    /** Looks the names of the listed chats up in the database, off the main thread. */
    private void loadNames() {
        // A copy is taken because ids can still change on the main thread while the background
        // lookup runs.
        final ArrayList<String> guids = new ArrayList<>(ids);
        // The kind is worked out on the calling thread and shared by every guid in the batch.
        final ChatObject.ChatType type = kind();
        compositeDisposable.add(Observable.fromCallable(new Callable<ArrayList<ChatAbsObject>>() {
            @Override
            public ArrayList<ChatAbsObject> call() {
                DatabaseHelper database = DatabaseHelper.getInstance(currentAccount);
                ArrayList<ChatAbsObject> result = new ArrayList<>();
                for (String guid : guids) {
                    ChatAbsObject abs = new ChatAbsObject();
                    abs.object_guid = guid;
                    abs.type = type;
                    // Only users get a name and an avatar; groups, channels and bots get just a
                    // title.
                    if (type == ChatObject.ChatType.User) {
                        UserObject2 user = database.getUser(guid);
                        if (user != null) {
                            abs.first_name = user.first_name;
                            abs.last_name = user.last_name;
                            abs.avatar_thumbnail = user.avatar_thumbnail;
                        }
                    } else if (type == ChatObject.ChatType.Group) {
                        GroupInfoObject group = database.getGroupInfoByGuid(guid);
                        abs.title = group != null ? group.group_title : null;
                    } else if (type == ChatObject.ChatType.Channel) {
                        ChannelInfoObject channel = database.getChannelInfo(guid);
                        abs.title = channel != null ? channel.channel_title : null;
                    } else {
                        BotInfoObject bot = database.getBotInfo(guid);
                        abs.title = bot != null ? bot.bot_title : null;
                    }
                    // When the lookup yields no title, the raw guid is shown, so a chat missing
                    // from the database still has a visible row.
                    if (abs.getTitle().isEmpty()) {
                        abs.title = guid;
                    }
                    result.add(abs);
                }
                return result;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<ChatAbsObject>>() {
                    @Override
                    public void onNext(ArrayList<ChatAbsObject> chats) {
                        // The old rows are replaced whole on the main thread, keeping rows aligned
                        // with the ids that were copied.
                        rows.clear();
                        rows.addAll(chats);
                        // Refreshes only when the list exists.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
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
}
