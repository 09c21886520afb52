/*
 * Shows and edits the child-lock access level for one kind of chat, chosen by the chatType number
 * passed to the constructor (0, 1, 2 or 3, each tied to its own sub-setting of the stored
 * ChildLockSettingObject). createView builds the action bar and list, loads the stored level and
 * exception sets, and then calls updateRows to give each visible row a position that the adapter
 * renders. Tapping a row either changes the level or opens a picker for exception entries. Each
 * change is written back through AppPreferences before the list refreshes. The exception value
 * text is cached in summaryText and filled in asynchronously by loadExceptionName, which calls
 * updateRows again once a name arrives.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import cells.TextCell;
import cells.TextInfoPrivacyCell;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ContactSelectFragment;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ChildLockSettingObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessengerChildLockObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import mainthread.MainScheduler;

import localization.StringResources;

public class ChildLockAccessFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Menu id given to the done item and matched in the action bar click handler.
     */
    private static final int done_button = 1;
    /**
     * updateRows sets these row positions on every call; a value of -1 means the row is not in the
     * list.
     */
    private int headerRow;
    private int everybodyRow;
    private int contactsRow;
    private int nobodyRow;
    private int infoRow;

    /**
     * These start at -1 so that position checks made before updateRows runs match no real row.
     */
    private int addExceptionRow = -1;
    private int alwaysAllowRow = -1;
    private int neverAllowRow = -1;
    private int exceptionInfoRow = -1;

    /**
     * Number of rows that the adapter reports; updateRows sets it.
     */
    private int rowCount;

    private RecyclerView2 recyclerView;
    private ChildLockAdapter adapter;
    private CheckProgressView progressView;
    private ActionBarMenuItem doneItem;

    /**
     * Becomes true once a done tap gets past its checks, and any later tap returns early while it
     * stays true.
     */
    private boolean saving;
    private Map<String, Object> pendingData;

    /**
     * 0 means everybody, 1 means nobody and 2 means contacts, matching the radio rows in
     * onRowClick and onBindViewHolder. updateRows uses it to decide which exception rows exist.
     */
    private int accessLevel;
    /**
     * The level that was selected before the last change on this screen, used at bind time to
     * uncheck the old radio; -1 means there is none, and onResume resets it.
     */
    private int previousAccessLevel = -1;
    /**
     * Becomes true when the level changes on this screen; it is passed to every radio cell's
     * setChecked call and cleared in onResume.
     */
    private boolean modified;
    private int chatType;

    private ChildLockSettingObject settings;
    /**
     * neverAllowIds is the exceptionsMines set and alwaysAllowIds is the exceptionsPlus set of the
     * current chat kind. Both stay null until loadSettings finds stored settings.
     */
    private Set<String> neverAllowIds;
    private Set<String> alwaysAllowIds;

    /**
     * Cached value text for an exception row; an empty string makes buildExceptionSummary rebuild
     * it, and any other value is returned unchanged.
     */
    private String summaryText;

    /**
     * Keeps only the chat kind and tags the screen as a messenger fragment; settings are not read
     * until createView.
     */
    public ChildLockAccessFragment(int chatType) {
        this.chatType = chatType;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChildLockSecondActivity";
    }

    /**
     * Copies the stored level and the exception sets for the current chat kind into fields. The
     * sets are kept by reference, so later edits to them change the settings object. If no
     * settings are stored, the level stays 0 and the sets start empty.
     */
    private void loadSettings() {
        settings = AppPreferences.getInstance(0).getChildLockSettings();
        // An early return here leaves summaryText and both id sets at their null defaults.
        if (settings == null) return;
        summaryText = "";
        // Only Everybody and Nobody are mapped to a number; any other stored level leaves
        // accessLevel at its current value, which is 0 on a new fragment.
        if (chatType == 2) {
            if (settings.messengerSettingObject.channelSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Everybody) {
                accessLevel = 0;
            } else if (settings.messengerSettingObject.channelSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Nobody) {
                accessLevel = 1;
            }
            neverAllowIds = settings.messengerSettingObject.channelSetting.exceptionsMines;
            alwaysAllowIds = settings.messengerSettingObject.channelSetting.exceptionsPlus;
        } else if (chatType == 1) {
            if (settings.messengerSettingObject.groupSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Everybody) {
                accessLevel = 0;
            } else if (settings.messengerSettingObject.groupSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Nobody) {
                accessLevel = 1;
            }
            neverAllowIds = settings.messengerSettingObject.groupSetting.exceptionsMines;
            alwaysAllowIds = settings.messengerSettingObject.groupSetting.exceptionsPlus;
        } else if (chatType == 3) {
            if (settings.messengerSettingObject.botSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Everybody) {
                accessLevel = 0;
            } else if (settings.messengerSettingObject.botSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Nobody) {
                accessLevel = 1;
            }
            neverAllowIds = settings.messengerSettingObject.botSetting.exceptionsMines;
            alwaysAllowIds = settings.messengerSettingObject.botSetting.exceptionsPlus;
        } else if (chatType == 0) {
            if (settings.messengerSettingObject.chatSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Everybody) {
                accessLevel = 0;
            } else if (settings.messengerSettingObject.chatSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Nobody) {
                accessLevel = 1;
            }
            neverAllowIds = settings.messengerSettingObject.chatSetting.exceptionsMines;
            alwaysAllowIds = settings.messengerSettingObject.chatSetting.exceptionsPlus;
        }
    }

    /**
     * Only rebuilds the row layout; it does not reload settings.
     */
    private void reset() {
        updateRows();
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        // An unknown chatType leaves the title unset.
        if (chatType == 2) {
            actionBar.setTitle("دسترسی به کانال");
        } else if (chatType == 1) {
            actionBar.setTitle("دسترسی به گروه");
        } else if (chatType == 0) {
            actionBar.setTitle("دسترسی به گفتگوی دو نفره");
        } else if (chatType == 3) {
            actionBar.setTitle("دسترسی به ربات");
        }
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow, which closes the screen without a save step.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    // The tap is ignored without a parent activity or while a save is in progress;
                    // with no pendingData the screen just closes.
                    if (getParentActivity() == null) {
                        return;
                    }
                    if (saving) {
                        return;
                    }
                    if (pendingData == null) {
                        finishFragment();
                        return;
                    }
                    saving = true;
                }
            }
        });

        // The done item starts invisible, and the progress view inside it fills the item and is
        // also hidden.
        doneItem = actionBar.createMenu().addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));
        doneItem.setVisibility(View.INVISIBLE);
        progressView = new CheckProgressView(context, 1);
        doneItem.addView(progressView, LayoutHelper.createFrame(-1, -1));
        progressView.setVisibility(View.INVISIBLE);

        adapter = new ChildLockAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        recyclerView = new RecyclerView2(context);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        recyclerView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        recyclerView.setAdapter(adapter);
        // Taps reach onRowClick with the adapter position, which is compared against the row
        // fields.
        recyclerView.setOnItemClickListener((view, position) -> onRowClick(view, position));

        // Settings must load before updateRows so that the exception rows match the stored level;
        // the earlier call from onFragmentCreate used the default level 0.
        loadSettings();
        updateRows();
        return fragmentView;
    }

    /**
     * Returns the value text for an exception row. An empty set gives the add label. A non-empty
     * set with an empty cache first yields the formatted count and then starts an asynchronous
     * lookup of the first id's name, which later replaces the cache and refreshes the rows. For a
     * set of 3 ids this returns "3" right away and later the shortened name followed by a count of
     * 2 more.
     */
    private String buildExceptionSummary(Set<String> set) {
        if (set.size() < 1) {
            summaryText = "افزودن";
        } else if (summaryText.isEmpty()) {
            summaryText = NumberFormatter.format(set.size());
            // Only the first entry's name is shown; the rest are counted
            for (String s : set) {
                loadExceptionName(s, set.size());
                break;
            }
        }
        return summaryText;
    }

    /**
     * Replaces the set of the clicked row with the picker's result. When alwaysList is true it
     * also removes those ids from the opposite set, so no id ends up in both. For example, never
     * {a,b} and always {b,c}, with [b,d] picked for the never row, give never {b,d} and always
     * {c}.
     */
    private void onExceptionsSelected(int rowId, ArrayList<String> selectedIds, boolean alwaysList) {
        if (rowId == neverAllowRow) {
            neverAllowIds.clear();
            neverAllowIds.addAll(selectedIds);
            if (alwaysList) {
                for (String id : neverAllowIds) {
                    alwaysAllowIds.remove(id);
                }
            }
        } else {
            alwaysAllowIds.clear();
            alwaysAllowIds.addAll(selectedIds);
            if (alwaysList) {
                for (String id : alwaysAllowIds) {
                    neverAllowIds.remove(id);
                }
            }
        }
        // Clearing the cache makes the next bind rebuild the summary from the new set.
        summaryText = "";
        // Saves whatever settings object the field holds at this moment, and then rebinds every
        // row.
        AppPreferences.getInstance(0).saveChildLockSettings(settings);
        adapter.notifyDataSetChanged();
    }

    /**
     * Radio rows change the level at once; exception rows open a picker whose result updates the
     * matching set.
     */
    private void onRowClick(View view, final int position) {

        if (position == nobodyRow || position == everybodyRow || position == contactsRow) {
            // The cache is cleared because a new level can swap which exception row is visible.
            summaryText = "";
            final int oldAccess = accessLevel;
            int newAccess = oldAccess;
            if (position == nobodyRow) {
                newAccess = 1;
            } else if (position == everybodyRow) {
                newAccess = 0;
            } else if (position == contactsRow) {
                newAccess = 2;
            }

            // Tapping the option that is already selected does nothing, so previousAccessLevel and
            // modified stay as they are.
            if (newAccess != oldAccess) {
                modified = true;
                // The old level is kept so that onBindViewHolder can uncheck its radio, while
                // modified marks that a change happened on this screen.
                previousAccessLevel = oldAccess;
                accessLevel = newAccess;
                // Settings are read again before the write. Only levels 0 and 1 map to a stored
                // value, so level 2 saves the settings without changing the level.
                settings = AppPreferences.getInstance(0).getChildLockSettings();
                if (chatType == 2) {
                    if (accessLevel == 0) {
                        settings.messengerSettingObject.channelSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Everybody;
                    } else if (accessLevel == 1) {
                        settings.messengerSettingObject.channelSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Nobody;
                    }
                } else if (chatType == 1) {
                    if (accessLevel == 0) {
                        settings.messengerSettingObject.groupSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Everybody;
                    } else if (accessLevel == 1) {
                        settings.messengerSettingObject.groupSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Nobody;
                    }
                } else if (chatType == 3) {
                    if (accessLevel == 0) {
                        settings.messengerSettingObject.botSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Everybody;
                    } else if (accessLevel == 1) {
                        settings.messengerSettingObject.botSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Nobody;
                    }
                } else if (chatType == 0) {
                    if (accessLevel == 0) {
                        settings.messengerSettingObject.chatSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Everybody;
                    } else if (accessLevel == 1) {
                        settings.messengerSettingObject.chatSetting.accessLevel = MessengerChildLockObject.AccessLevelEnum.Nobody;
                    }
                }

                AppPreferences.getInstance(0).saveChildLockSettings(settings);
                // Row positions shift with the level: going from 0 to 1 replaces the never-allow
                // row at position 5 with the always-allow row at the same position.
                updateRows();
            }
        } else if (position == neverAllowRow || position == alwaysAllowRow) {
            // Picks the set that belongs to the tapped exception row.
            Set<String> selectedIds = (position == neverAllowRow) ? neverAllowIds : alwaysAllowIds;
            // With no entries yet, the contact picker opens, filtered to this chat kind, to choose
            // a single entry. Otherwise ExceptionSelectFragment opens to edit the existing set.
            if (selectedIds.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("onlySelect", true);
                final ContactSelectFragment fragment = new ContactSelectFragment(bundle, true, false);
                if (chatType == 0) {
                    fragment.chatTypeFilter = ChatObject.ChatType.User;
                } else if (chatType == 1) {
                    fragment.chatTypeFilter = ChatObject.ChatType.Group;
                } else if (chatType == 3) {
                    fragment.chatTypeFilter = ChatObject.ChatType.Bot;
                } else if (chatType == 2) {
                    fragment.chatTypeFilter = ChatObject.ChatType.Channel;
                }

                fragment.setDelegate(new ContactSelectFragment.ContactSelectDelegate() {
                    @Override
                    public void didSelectChat(ContactSelectFragment fragment, String chatID, ChatObject.ChatType chatType, CharSequence name, boolean islandUser) {
                        fragment.finishFragment();
                        if (position == neverAllowRow) {
                            neverAllowIds.add(chatID);
                        } else {
                            alwaysAllowIds.add(chatID);
                        }
                        summaryText = "";
                        AppPreferences.getInstance(0).saveChildLockSettings(settings);
                        adapter.notifyDataSetChanged();
                    }
                });
                presentFragment(fragment);
            } else {
                // The third argument is true only when the tapped row is the always-allow row.
                ExceptionSelectFragment fragment = new ExceptionSelectFragment(selectedIds, chatType, (position == alwaysAllowRow));
                // The delegate returns the new id list and the alwaysList flag, which are passed
                // on together with the tapped position.
                fragment.setDelegate((selectedIds1, alwaysList) -> {
                    onExceptionsSelected(position, selectedIds1, alwaysList);
                });
                presentFragment(fragment);
            }
        }
    }

    /**
     * Looks up a display name for chatId and writes it into summaryText, then calls updateRows to
     * redraw. Names of 10 or more characters are cut to their first 8 plus "...", so a
     * 12-character name shows 8 and a 9-character name stays whole. When totalCount is above 1, a
     * joining word and the count minus one are added, so a totalCount of 3 appends 2 followed by
     * the kind word. Errors are ignored, so the cached count stays on screen.
     */
    private void loadExceptionName(String chatId, int totalCount) {
        if (chatType == 0) {
            // Users have no remote fetch: a 100 ms timer fires, and onNext reads the local
            // database on the main thread.
            compositeDisposable.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long value) {
                            UserObject2 user = DatabaseHelper.getInstance(currentAccount).getUser(chatId);
                            // An unknown user leaves summaryText at the count and skips the
                            // refresh.
                            if (user != null) {
                                summaryText = user.getName();
                                if (summaryText.length() >= 10) {
                                    summaryText = summaryText.substring(0, 8) + "...";
                                }
                                if (totalCount > 1) {
                                    summaryText += " و ";
                                    summaryText += NumberFormatter.format(totalCount - 1) + " نفر دیگر";
                                }
                                updateRows();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } else if (chatType == 1) {
            // Groups are fetched through the messenger manager, and the result is handled on the
            // main thread.
            compositeDisposable.add(getMessengerManager().getChatInfo(chatId, ChatObject.ChatType.Group, null, null, null, null, null, null)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                        @Override
                        public void onNext(MessengerManager2.ChatInfo value) {
                            // Falls back to the locally stored group when the result or its
                            // groupInfo is null.
                            GroupInfoObject group = value != null && value.groupInfo != null ? value.groupInfo : DatabaseHelper.getInstance(currentAccount).getGroupInfoByGuid(chatId);
                            if (group != null) {
                                summaryText = group.group_title;
                                if (summaryText.length() >= 10) {
                                    summaryText = summaryText.substring(0, 8) + "...";
                                }
                                if (totalCount > 1) {
                                    summaryText += " و ";
                                    summaryText += NumberFormatter.format(totalCount - 1) + " گروه دیگر";
                                }
                                updateRows();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));

        } else if (chatType == 2) {
            compositeDisposable.add(getMessengerManager().getChatInfo(chatId, ChatObject.ChatType.Channel, null, null, null, null, null, null)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                        @Override
                        public void onNext(MessengerManager2.ChatInfo value) {
                            // The same fallback is used for channels, with the local channel info
                            // taking over when channelInfo is null.
                            ChannelInfoObject channel = (value != null && value.channelInfo != null) ? value.channelInfo : DatabaseHelper.getInstance(currentAccount).getChannelInfo(chatId);
                            if (channel != null) {
                                summaryText = channel.channel_title;
                                if (summaryText.length() >= 10) {
                                    summaryText = summaryText.substring(0, 8) + "...";
                                }
                                if (totalCount > 1) {
                                    summaryText += " و ";
                                    summaryText += NumberFormatter.format(totalCount - 1) + " کانال دیگر";
                                }
                                updateRows();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else if (chatType == 3) {
            compositeDisposable.add(getMessengerManager().getChatInfo(chatId, ChatObject.ChatType.Bot, null, null, null, null, null, null)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<MessengerManager2.ChatInfo>() {
                        @Override
                        public void onNext(MessengerManager2.ChatInfo value) {
                            // The same fallback is used for bots, with the local bot info taking
                            // over when botInfo is null.
                            BotInfoObject bot = (value != null && value.botInfo != null) ? value.botInfo : DatabaseHelper.getInstance(currentAccount).getBotInfo(chatId);
                            if (bot != null) {
                                summaryText = bot.bot_title;
                                if (summaryText.length() >= 10) {
                                    summaryText = summaryText.substring(0, 8) + "...";
                                }
                                if (totalCount > 1) {
                                    summaryText += " و ";
                                    summaryText += NumberFormatter.format(totalCount - 1) + " ربات دیگر";
                                }
                                updateRows();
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

    /**
     * Lays out the fixed rows first, then the exception rows for the current level; contactsRow is
     * set to -1 here, so it never gets a position. Level 0 gives header 0, everybody 1, nobody 2,
     * info 3, add-exception 4, never-allow 5 and exception info 6, for 7 rows. Level 1 puts
     * always-allow at 5 instead. Level 2 gives always-allow 5, never-allow 6 and exception info 7,
     * for 8 rows.
     */
    private void updateRows() {
        contactsRow = -1;

        rowCount = 0;
        headerRow = rowCount++;
        everybodyRow = rowCount++;
        nobodyRow = rowCount++;
        infoRow = rowCount++;
        addExceptionRow = rowCount++;
        // Exception rows depend on the selected access level
        if (accessLevel == 1 || accessLevel == 2) {
            alwaysAllowRow = rowCount++;
        } else {
            alwaysAllowRow = -1;
        }
        if (accessLevel == 0 || accessLevel == 2) {
            neverAllowRow = rowCount++;
        } else {
            neverAllowRow = -1;
        }
        exceptionInfoRow = rowCount++;

        // The adapter is null when this runs from onFragmentCreate, which happens before
        // createView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        reset();
        updateRows();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With previousAccessLevel at -1, no radio takes the uncheck branch, so a rebind after
        // returning only checks the current level.
        previousAccessLevel = -1;
        modified = false;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Turns row positions into four view types, using the row fields that updateRows sets.
     */
    private class ChildLockAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public ChildLockAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the radio rows and the exception rows can be clicked; the header, add-exception
            // and info rows cannot.
            int type = holder.getAdapterPosition();
            return type == nobodyRow || type == everybodyRow || type == contactsRow || type == neverAllowRow || type == alwaysAllowRow;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a settings cell with a value, 1 is an info text, 2 is a plain text
            // cell, and any other type gets a radio cell.
            View view = null;
            switch (viewType) {
                case 0:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 2:
                    view = new TextCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                default:
                    view = new RadioCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The settings field is read again from preferences every time a row binds.
            settings = AppPreferences.getInstance(0).getChildLockSettings();
            switch (holder.getItemViewType()) {
                case 0: {
                    TextSettingsCell cell = (TextSettingsCell) holder.itemView;
                    // An empty set shows the add label directly; a non-empty set goes through the
                    // cached summary.
                    if (position == alwaysAllowRow) {
                        String value;
                        if (alwaysAllowIds.size() == 0) {
                            value = "افزودن";
                        } else {
                            value = buildExceptionSummary(alwaysAllowIds);
                        }
                        // The last argument says whether a never-allow row is also present below
                        // this one.
                        cell.setTextAndValue(StringResources.getLocalizedString("AlwaysAllow", R.string.AlwaysAllow), value, neverAllowRow != -1);
                    } else if (position == neverAllowRow) {
                        String value;
                        if (neverAllowIds.size() == 0) {
                            value = "افزودن";
                        } else {
                            value = buildExceptionSummary(neverAllowIds);
                        }
                        cell.setTextAndValue(StringResources.getLocalizedString("NeverAllow", R.string.NeverAllow), value, false);
                    }
                }
                break;
                case 1: {
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    // The info row and the exception info row each take a chat-kind text and a
                    // different shadow drawable.
                    if (position == infoRow) {
                        if (chatType == 2) {
                            cell.setText(StringResources.getString(R.string.ChildLockChannelInfo));
                        } else if (chatType == 0) {
                            cell.setText(StringResources.getString(R.string.ChildLockChatInfo));
                        } else if (chatType == 1) {
                            cell.setText(StringResources.getString(R.string.ChildLockGroupInfo));
                        } else if (chatType == 3) {
                            cell.setText(StringResources.getString(R.string.ChildLockBotInfo));
                        }
                        cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    } else if (position == exceptionInfoRow) {
                        if (chatType == 2) {
                            cell.setText(StringResources.getString(R.string.ChildLockExcptionChannelInfo));
                        } else if (chatType == 0) {
                            cell.setText(StringResources.getString(R.string.ChildLockExcptionChatInfo));
                        } else if (chatType == 1) {
                            cell.setText(StringResources.getString(R.string.ChildLockExcptionGroupInfo));
                        } else if (chatType == 3) {
                            cell.setText(StringResources.getString(R.string.ChildLockExcptionBotInfo));
                        }
                        cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    }
                }
                break;
                case 2: {
                    TextCell cell = (TextCell) holder.itemView;
                    // The header question depends on the chat kind; the add-exception row shows a
                    // localized string.
                    if (position == headerRow) {
                        if (chatType == 2) {
                            cell.setText("دسترسی به چه کانال هایی اجازه داده شود؟");
                        } else if (chatType == 1) {
                            cell.setText("دسترسی به چه گروه هایی اجازه داده شود؟");
                        } else if (chatType == 0) {
                            cell.setText("امکان گفتگوی دو نفره با چه کسانی اجازه داده شود؟");
                        } else if (chatType == 3) {
                            cell.setText("دسترسی به چه ربات هایی اجازه داده شود؟");
                        }
                    } else if (position == addExceptionRow) {
                        cell.setText(StringResources.getLocalizedString("AddExceptions", R.string.AddExceptions));
                    }
                }
                break;
                case 3: {
                    RadioCell cell = (RadioCell) holder.itemView;
                    // currentAccess records which level this radio stands for, so it can be
                    // compared with the previous and current levels below.
                    int currentAccess = 0;
                    if (position == everybodyRow) {
                        cell.setText("همه", previousAccessLevel == 0, true);
                        currentAccess = 0;
                    } else if (position == contactsRow) {
                        cell.setText("مخاطبین من", previousAccessLevel == 2, nobodyRow != -1);
                        currentAccess = 2;
                    } else if (position == nobodyRow) {
                        cell.setText("هیچ کدام", previousAccessLevel == 1, false);
                        currentAccess = 1;
                    }
                    // The radio for the previous level is unchecked and the radio for the current
                    // level is checked. Going from 0 to 1 unchecks everybody and checks nobody,
                    // and any other radio gets no setChecked call.
                    if (previousAccessLevel == currentAccess) {
                        cell.setChecked(false, modified);
                    } else if (accessLevel == currentAccess) {
                        cell.setChecked(true, modified);
                    }
                }
                break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Hidden rows hold -1, so they never match a real position. A position that matches no
            // row falls through to type 0.
            if (position == neverAllowRow || position == alwaysAllowRow) {
                return 0;
            } else if (position == exceptionInfoRow || position == infoRow) {
                return 1;
            } else if (position == headerRow || position == addExceptionRow) {
                return 2;
            } else if (position == everybodyRow || position == contactsRow || position == nobodyRow) {
                return 3;
            }

            return 0;
        }
    }

}
