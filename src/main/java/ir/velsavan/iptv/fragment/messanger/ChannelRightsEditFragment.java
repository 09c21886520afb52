/*
 * Shows an editor of admin rights for one chat member in a group or a channel. The list holds the
 * member's row, a divider, a header and then one checkbox row per right. createView builds the
 * action bar and the list. It then either fetches the member's current rights from the API in edit
 * mode, or seeds them from the chat's access list through initAccessRows, which also assigns each
 * row its position. Row clicks toggle entries in groupAdminAccess or channelAdminAccess, and the
 * adapter reads those same sets back when it binds rows and decides which are enabled; the done
 * button sends the chosen set to the API and closes the screen on success.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import cells.ShadowSectionCell;
import cells.TextCell;
import cells.UserCell;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListOutput;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.SetChannelAdminInput;
import ir.velsavan.iptv.model.messenger.SetGroupAdminInput;
import ir.velsavan.iptv.model.messenger.SetGroupAndChannelAdminOutput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import localization.StringResources;

/**
 * All row positions and rights sets live on this object and are shared with the inner adapter.
 * initAccessRows must run before the list can show anything, because getItemCount returns
 * rowCount.
 */
public class ChannelRightsEditFragment extends ActionBarHost {
    /**
     * Spinner placed inside the done button; setSavingState swaps it with the button's icon while
     * a save request runs.
     */
    private CheckProgressView progressView;
    /**
     * Shown by the list when it has no rows; it carries the retry text and the loading indicator
     * used while rights are fetched.
     */
    private EmptyTextView emptyView;
    private RecyclerView2 recyclerView;
    private AccessListAdapter adapter;

    private ActionBarMenuItem doneButton;
    /**
     * Transition currently running between the done icon and the spinner, or null once it has been
     * cancelled; setSavingState cancels it before starting a new one.
     */
    private AnimatorSet animatorSet;

    /**
     * Number of list rows; it is 0 until initAccessRows runs, which keeps the list empty and the
     * empty view visible while loading.
     */
    private int rowCount;
    /**
     * Holds -1, which no adapter position takes, so the branches that test it never match.
     */
    private int noRow = -1;
    /**
     * Adapter positions of the group checkbox rows, assigned in initAccessRows only for a group.
     * In a channel they keep the default 0, which is the member row, and every check of position 0
     * comes first, so they never match there.
     */
    private int groupChangeInfoRow;
    private int groupSetAdminRow;
    private int groupDeleteMessagesRow;
    private int groupBanMemberRow;
    private int groupPinMessagesRow;
    private int groupJoinLinkRow;
    private int groupMemberAccessRow;

    /**
     * Adapter positions of the channel checkbox rows, assigned in initAccessRows only for a
     * channel; for a group they stay 0 in the same way.
     */
    private int channelChangeInfoRow;
    private int channelViewMembersRow;
    private int channelViewAdminsRow;
    private int channelPinMessagesRow;
    private int channelSendMessagesRow;
    private int channelEditMessagesRow;
    private int channelDeleteMessagesRow;
    private int channelAddMemberRow;
    private int channelJoinLinkRow;
    private int channelSetAdminRow;

    //for group
    private Set<ChatObject.EnumSetGroupAdminAccess> groupAdminAccess;

    //for channel
    private Set<ChatObject.EnumSetChannelAdminAccess> channelAdminAccess;
    /**
     * String forms of the entries in the chat's access list; a right may be ticked on only if its
     * name is in here or the member already holds it, as isEnabled checks.
     */
    private Set<String> accessNames;
    /**
     * Chat id sent with every request and with the change notification; it is taken from the chat
     * passed in.
     */
    private String chatGuid;
    /**
     * Member whose rights are edited; the first row shows them and their member_guid goes into
     * every request.
     */
    private InChatMember member;
    private ChatObject chatObject;
    /**
     * True when the member's existing rights are fetched from the server, false when rights are
     * seeded from the chat's access list.
     */
    private boolean editMode;

    /**
     * Only stores its arguments; no view or row exists until createView runs. The chat is read
     * without a null check in createView and initAccessRows, so it needs to be non-null by the
     * time the view is built.
     */
    public ChannelRightsEditFragment(boolean editMode, InChatMember member, ChatObject chat) {
        super();

        chatGuid = chat != null ? chat.object_guid : "";
        chatObject = chat;
        this.member = member;
        this.editMode = editMode;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChannelRightsEditActivity";
    }


    /**
     * Builds the action bar, the done button with its spinner and the list, wires row clicks, and
     * then starts loading or seeding the rights; the returned FrameLayout is the whole screen.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);

        // The title separates editing an existing admin from adding a new one.
        if (editMode)
            actionBar.setTitle(StringResources.getString(R.string.EditAdmin));
        else
            actionBar.setTitle(StringResources.getString(R.string.ChannelAddAdmin));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Menu id -1 is the back arrow and 1 is the done button added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    saveAdminAccess();
                }
            }
        });

        // Item id 1 matches the save branch in the click listener above; the button is 56 dp wide.
        doneButton = actionBar.createMenu().addItem(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        doneButton.setVisibility(View.VISIBLE);
        // The spinner fills the done button's frame and starts hidden; only setSavingState shows
        // it.
        progressView = new CheckProgressView(context, 1);
        doneButton.addView(progressView, LayoutHelper.createFrame(-1, -1));
        progressView.setVisibility(View.INVISIBLE);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;


        // The retry text stays set while the same view also shows loading during a fetch.
        emptyView = new EmptyTextView(context);
        emptyView.setText(StringResources.getString(R.string.Retry).toString());
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));
        recyclerView = new RecyclerView2(context);

        // Vertical orientation; the layout manager keeps its default vertical scrolling.
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context, 1, false);

        recyclerView.setItemAnimator(null);
        // With rowCount at 0 the list shows this view instead, so a reply that carries no access
        // list leaves a screen with only the retry text.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is kept in a field so the load callbacks can refresh it and
        // onFragmentDestroy can release it.
        recyclerView.setAdapter(adapter = new AccessListAdapter(context));
        // Puts the scroll bar on the right for left-to-right text and on the left for
        // right-to-left text.
        recyclerView.setVerticalScrollbarPosition(!StringResources.isRTL ? View.SCROLLBAR_POSITION_RIGHT : View.SCROLLBAR_POSITION_LEFT);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        // Position 0 is the member row. Every other row that reacts is a checkbox, whose position
        // is matched against the row fields to pick the right to add or remove.
        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the member row opens a private chat with that member, built from the
                // member's own data.
                if (position == 0) {
                    getMessenger().openChat(member.member_guid, ChatObject.ChatType.User, null, null, member.toUserObject(), null, null, null, false);
                } else if (view instanceof CheckBoxCell) {
                    CheckBoxCell cell = ((CheckBoxCell) view);
                    // A disabled cell is left unchanged, so neither its tick nor the rights set
                    // moves.
                    if (!cell.isEnabled()) {
                        return;
                    }
                    // The tick is flipped first, and each branch below then reads the new state to
                    // decide whether to add or remove the right, keeping the set equal to what is
                    // shown.
                    cell.setChecked(!cell.isChecked());

                    // Group rows each map one-to-one to a group right and carry no links to other
                    // rows.
                    if (position == groupChangeInfoRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.ChangeInfo);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.ChangeInfo);
                    } else if (position == groupDeleteMessagesRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.DeleteGlobalAllMessages);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.DeleteGlobalAllMessages);
                    } else if (position == groupSetAdminRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.SetAdmin);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.SetAdmin);
                    } else if (position == groupBanMemberRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.BanMember);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.BanMember);
                    } else if (position == noRow) {

                    } else if (position == groupPinMessagesRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.PinMessages);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.PinMessages);
                    } else if (position == groupJoinLinkRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.SetJoinLink);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.SetJoinLink);
                    } else if (position == groupMemberAccessRow) {
                        if (cell.isChecked())
                            groupAdminAccess.add(ChatObject.EnumSetGroupAdminAccess.SetMemberAccess);
                        else
                            groupAdminAccess.remove(ChatObject.EnumSetGroupAdminAccess.SetMemberAccess);
                    } else if (position == channelChangeInfoRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.ChangeInfo);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.ChangeInfo);
                    } else if (position == channelAddMemberRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.AddMember);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.AddMember);
                    } else if (position == channelJoinLinkRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.SetJoinLink);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.SetJoinLink);
                    } else if (position == channelDeleteMessagesRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.DeleteGlobalAllMessages);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.DeleteGlobalAllMessages);
                    } else if (position == channelEditMessagesRow) {
                        // Editing all messages needs sending: ticking it also adds SendMessages
                        // and ticks the send row. The sets are the source of truth, so if that row
                        // is off screen only the set changes, and onBindViewHolder ticks the row
                        // when it is next bound.
                        if (cell.isChecked()) {
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.EditAllMessages);
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.SendMessages);
                            try {
                                // findViewByPosition returns null for a row that is not laid out,
                                // so the call on it throws and the catch below skips only the
                                // visual update.
                                CheckBoxCell c = (CheckBoxCell) (recyclerView.getLayoutManager().findViewByPosition(channelSendMessagesRow));
                                if (!c.isChecked())
                                    c.setChecked(true);
                            } catch (Exception e) {
                                // row not on screen
                            }
                        } else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.EditAllMessages);
                    } else if (position == channelPinMessagesRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.PinMessages);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.PinMessages);
                    } else if (position == channelSendMessagesRow) {
                        // Unticking send also removes EditAllMessages and unticks the edit row, so
                        // this handler never leaves edit without send. Example: with both ticked,
                        // one tap on send leaves neither.
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.SendMessages);
                        else {
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.SendMessages);
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.EditAllMessages);
                            try {
                                CheckBoxCell c = (CheckBoxCell) (recyclerView.getLayoutManager().findViewByPosition(channelEditMessagesRow));
                                if (c.isChecked())
                                    c.setChecked(false);
                            } catch (Exception e) {
                                // row not on screen
                            }
                        }
                    } else if (position == channelSetAdminRow) {
                        // Adding admins needs seeing members: ticking SetAdmin also adds
                        // ViewMembers and ticks that row if it is on screen.
                        if (cell.isChecked()) {
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.SetAdmin);
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.ViewMembers);
                            try {
                                CheckBoxCell c = (CheckBoxCell) (recyclerView.getLayoutManager().findViewByPosition(channelViewMembersRow));
                                if (!c.isChecked())
                                    c.setChecked(true);
                            } catch (Exception e) {
                                // row not on screen
                            }
                        } else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.SetAdmin);
                    } else if (position == channelViewAdminsRow) {
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.ViewAdmins);
                        else
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.ViewAdmins);
                    } else if (position == channelViewMembersRow) {
                        // Unticking view members also drops SetAdmin and unticks its row, the
                        // counterpart of the rule above.
                        if (cell.isChecked())
                            channelAdminAccess.add(ChatObject.EnumSetChannelAdminAccess.ViewMembers);
                        else {
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.ViewMembers);
                            channelAdminAccess.remove(ChatObject.EnumSetChannelAdminAccess.SetAdmin);
                            try {
                                CheckBoxCell c = (CheckBoxCell) (recyclerView.getLayoutManager().findViewByPosition(channelSetAdminRow));
                                if (c.isChecked())
                                    c.setChecked(false);
                            } catch (Exception e) {
                                // row not on screen
                            }
                        }
                    }
                }
            }
        });

        // In edit mode the member's current rights come from the server, with the group or channel
        // call picked by chat type; otherwise rows and default ticks are set up at once.
        if (editMode) {
            if (chatObject.isGroup())
                loadGroupAdminAccess();
            else
                loadChannelAdminAccess();
        } else
            initAccessRows();

        return fragmentView;
    }

    /**
     * Fetches the member's channel rights. While the request runs the list has no rows and the
     * done button is hidden, so nothing can be saved before the data arrives. The request is added
     * to compositeDisposable, so it is disposed together with the screen.
     */
    private void loadChannelAdminAccess() {
        emptyView.showLoading();
        doneButton.setVisibility(View.INVISIBLE);

        String member_guid = member.member_guid;
        GetChannelAdminAccessInput input = new GetChannelAdminAccessInput(chatGuid, member_guid);
        compositeDisposable.add(getApi().getChannelAdminAccess(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetChannelAdminAccessOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetChannelAdminAccessOutput> output) {
                        // initAccessRows must run first because it builds the rows and seeds
                        // defaults. The next line then replaces the seeded channel set with the
                        // server's list, so the server's rights win. If the reply has no list, no
                        // rows are built and the empty view stays.
                        if (output != null && output.data != null && output.data.access_list != null) {
                            initAccessRows();
                            // The set from the reply is used as it is, so the click handler later
                            // adds to and removes from it directly.
                            channelAdminAccess = output.data.access_list;
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        // Runs whatever the reply held, so the done button comes back even when no
                        // rows were built; saveAdminAccess then returns early because the rights
                        // set is still null.
                        emptyView.hideLoading();
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request falls back to the defaults seeded from the chat's
                        // access list, so the user can still pick rights and save.
                        emptyView.hideLoading();
                        initAccessRows();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Same flow as loadChannelAdminAccess, but with the group request and the group rights set.
     */
    private void loadGroupAdminAccess() {
        emptyView.showLoading();
        doneButton.setVisibility(View.INVISIBLE);

        String member_guid = member.member_guid;
        GetGroupAdminAccessListInput input = new GetGroupAdminAccessListInput(chatGuid, member_guid);
        compositeDisposable.add(getApi().getGroupAdminAccessList(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetGroupAdminAccessListOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetGroupAdminAccessListOutput> output) {
                        // Rows are built first, then the server's list replaces the seeded group
                        // set.
                        if (output != null && output.data != null && output.data.access_list != null) {
                            initAccessRows();
                            groupAdminAccess = output.data.access_list;
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        emptyView.hideLoading();
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen falls back to rights seeded from the chat's access
                        // list.
                        emptyView.hideLoading();
                        initAccessRows();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Sends the ticked rights for the member with the SetAdmin action, choosing the group or
     * channel request by chat type. Nothing is sent if the matching set was never built, or if the
     * chat is neither a group nor a channel.
     */
    private void saveAdminAccess() {
        Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> observable = null;

        // Group is tested before channel, so a chat reporting both is saved as a group.
        if (chatObject.isGroup()) {
            if (groupAdminAccess == null)
                return;

            SetGroupAdminInput input = new SetGroupAdminInput();
            input.access_list = new ArrayList<>();
            // Copies the set into the request's list, leaving out null entries; the order follows
            // the set's own iteration order.
            for (ChatObject.EnumSetGroupAdminAccess access : groupAdminAccess) {
                if (access != null)
                    input.access_list.add(access);
            }
            input.group_guid = chatGuid;
            input.action = SetGroupAdminInput.AdminActionEnum.SetAdmin;
            input.member_guid = member.member_guid;

            observable = getApi().setGroupAdmin(input);
        } else if (chatObject.isChannel()) {
            if (channelAdminAccess == null)
                return;

            SetChannelAdminInput input = new SetChannelAdminInput();
            input.access_list = new ArrayList<>();
            for (ChatObject.EnumSetChannelAdminAccess access : channelAdminAccess) {
                if (access != null)
                    input.access_list.add(access);
            }
            input.channel_guid = chatGuid;
            // The channel request also takes its action value from the group input's enum.
            input.action = SetGroupAdminInput.AdminActionEnum.SetAdmin;
            input.member_guid = member.member_guid;

            observable = getApi().setChannelAdmin(input);
        }

        // The button switches to the spinner only when a request was built; each reply path below
        // switches it back.
        if (observable != null) {
            setSavingState(true);
            compositeDisposable.add(observable.subscribeWith(new DisposableObserver<MessangerOutput<SetGroupAndChannelAdminOutput>>() {

                        @Override
                        public void onNext(MessangerOutput<SetGroupAndChannelAdminOutput> setAdminOutputMessengerOutput) {
                            // Listeners of NOTIFY_ADMIN_SETTINGS_CHANGED get the chat id plus the
                            // updated member when the reply has one, or the chat id alone
                            // otherwise.
                            if (setAdminOutputMessengerOutput != null &&
                                    setAdminOutputMessengerOutput.data != null &&
                                    setAdminOutputMessengerOutput.data.in_chat_member != null) {
                                getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_ADMIN_SETTINGS_CHANGED, chatGuid, setAdminOutputMessengerOutput.data.in_chat_member);
                            } else {
                                getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_ADMIN_SETTINGS_CHANGED, chatGuid);
                            }
                            // Any voice chat participation update in the reply is passed to the
                            // messenger manager before the screen closes.
                            if (setAdminOutputMessengerOutput != null && setAdminOutputMessengerOutput.data != null)
                                getMessengerManager().processGroupVoiceChatUpdate(setAdminOutputMessengerOutput.data.group_voice_chat_participate_update, false);
                            // The spinner is swapped back before finishFragment, so the button is
                            // left in its normal state.
                            setSavingState(false);
                            finishFragment();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the button is restored and the screen stays open with the
                            // ticks as they were, so the user can tap done again.
                            setSavingState(false);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
    }


    /**
     * Rebuilds the rights sets from the chat's access list and assigns every row position. The
     * sets are replaced with new empty ones, so any earlier ticks are dropped. That is why the
     * load callbacks call it before putting the server's list in place.
     */
    private void initAccessRows() {
        groupAdminAccess = new HashSet<>();
        channelAdminAccess = new HashSet<>();
        accessNames = new HashSet<>();
        // accessNames stays empty when the chat has no access list, and then every right starts
        // unticked.
        if (chatObject.access != null) {
            for (ChatObject.ChatAccessEnum access : chatObject.access) {
                accessNames.add("" + access);
            }
        }
        //init group access list
        if (chatObject.isGroup()) {
            // Ticks each group right whose string form appears in the chat's access list, except
            // SetAdmin and SetMemberAccess, which always start unticked.
            ChatObject.EnumSetGroupAdminAccess t[] = ChatObject.EnumSetGroupAdminAccess.values();
            for (int i = 0; i < t.length; i++) {
                if (t[i] == ChatObject.EnumSetGroupAdminAccess.SetAdmin) continue;
                if (t[i] == ChatObject.EnumSetGroupAdminAccess.SetMemberAccess) continue;
                if (accessNames.contains("" + t[i]))
                    groupAdminAccess.add(t[i]);
            }
        }
        if (chatObject.isChannel()) {
            // The same seeding for a channel, matching by name(), with only SetAdmin left out.
            // Example: if the chat's access holds entries named PinMessages and SetAdmin, only
            // PinMessages starts ticked.
            ChatObject.EnumSetChannelAdminAccess t[] = ChatObject.EnumSetChannelAdminAccess.values();
            for (int i = 0; i < t.length; i++) {
                if (t[i] == ChatObject.EnumSetChannelAdminAccess.SetAdmin) continue;
                if (accessNames.contains(t[i].name()))
                    channelAdminAccess.add(t[i]);
            }
        }

        //init group or channel rows
        rowCount += 3;
        // Rows 0 to 2 are the member cell, a shadow divider and the header, reserved by the += 3
        // above; the checkbox rows follow in display order. Worked from a rowCount of 0, a group
        // gets ChangeInfo at 3 through MemberAccess at 9, with rowCount ending at 10. A channel
        // gets ChangeInfo at 3 through SetAdmin at 12, with rowCount ending at 13.
        if (chatObject.isGroup()) {
            groupChangeInfoRow = rowCount++;
            groupPinMessagesRow = rowCount++;
            groupDeleteMessagesRow = rowCount++;
            groupBanMemberRow = rowCount++;
            groupSetAdminRow = rowCount++;
            groupJoinLinkRow = rowCount++;
            groupMemberAccessRow = rowCount++;
        } else if (chatObject.isChannel()) {
            channelChangeInfoRow = rowCount++;
            channelViewMembersRow = rowCount++;
            channelViewAdminsRow = rowCount++;
            channelPinMessagesRow = rowCount++;
            channelSendMessagesRow = rowCount++;
            channelEditMessagesRow = rowCount++;
            channelDeleteMessagesRow = rowCount++;
            channelAddMemberRow = rowCount++;
            channelJoinLinkRow = rowCount++;
            channelSetAdminRow = rowCount++;
        }

    }

    /**
     * Animates the done button between its icon and the spinner over 150 ms, and disables the
     * button while saving so done cannot be sent twice. It does nothing before createView has made
     * the button.
     */
    private void setSavingState(boolean saving) {
        if (doneButton == null) {
            return;
        }
        // Cancelling first stops an unfinished transition from fighting the new one; its cancel
        // callback clears the field while the field still points at the old set.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Saving: the spinner is made visible before it fades in, while the icon shrinks to 0.1
        // scale and fades out.
        if (saving) {
            progressView.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 1.0f));
        } else {
            // Restoring: the icon is made visible before it grows back, while the spinner shrinks
            // and fades.
            doneButton.getImageView().setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(progressView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0f));
        }
        // Both callbacks compare the animation with the current field, so a stale set cannot act
        // after a newer one has replaced it.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a transition that ran to its end hides the view that faded out. A cancelled
                // one has already cleared the field in onAnimationCancel, so this check fails and
                // nothing is hidden.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!saving) {
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        doneButton.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Calls the base teardown first, then releases the adapter if createView made one.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Adapter for the rights list. It holds no data of its own and reads rowCount, the row fields
     * and the rights sets of the outer screen, so notifyDataSetChanged is needed after any of
     * those change.
     */
    private class AccessListAdapter extends RecyclerView2.Adapter {
        private Context context;

        public AccessListAdapter(Context ctx) {
            context = ctx;
        }

        /** Called when the screen goes away: the adapter lets go of the screen's context. */
        public void release() {
            context = null;
        }

        /**
         * The list length is rowCount, which initAccessRows sets; before that the list is empty.
         */
        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Maps a position to a view type: 0 for the member cell, 5 for the shadow divider at 1, 3
         * for the header at 2, 4 for any checkbox row and 2 for anything else. Position 0 is
         * tested before the row fields, since unassigned row fields also hold 0.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == 0) {
                return 0;
            } else {
                if (i == 1) {
                    return 5; //ShadowSectionCell
                } else if (i == 2) {
                    return 3;  //HeaderCell
                }
                if (i == groupChangeInfoRow
                        || i == groupDeleteMessagesRow
                        || i == groupSetAdminRow
                        || i == groupBanMemberRow
                        || i == noRow
                        || i == groupPinMessagesRow
                        || i == groupJoinLinkRow
                        || i == groupMemberAccessRow
                        || i == channelViewMembersRow
                        || i == channelViewAdminsRow
                        || i == channelSetAdminRow
                        || i == channelSendMessagesRow
                        || i == channelPinMessagesRow
                        || i == channelEditMessagesRow
                        || i == channelDeleteMessagesRow
                        || i == channelChangeInfoRow
                        || i == channelAddMemberRow
                        || i == channelJoinLinkRow) {
                    return 4;  //checkbox
                }
                // Positions that are neither fixed rows nor rights rows get a plain text cell;
                // after one run of initAccessRows every position from 3 up is a rights row.
                return 2; //TextCell
            }
        }

        /**
         * Creates the cell for a view type with the theme's white background where one is set;
         * type 5 falls to the default branch and gets its divider drawable in onBindViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view;
            switch (i) {
                case 0:
                    view = new UserCell(context, 1, 0, false, false);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
                case 2:
                    view = new TextCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 4:
                    view = new CheckBoxCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                default:
                    view = new ShadowSectionCell(context);
                    break;
            }
            // Every cell is wrapped in the same holder class; the view type alone tells
            // onBindViewHolder how to bind it.
            return new RecyclerView2.Holder(view);
        }

        /**
         * A rights row is enabled when the chat's access list names that right or the member
         * already holds it. Held rights can therefore always be removed, but new ones can only be
         * granted from the chat's list. Example: in a channel whose access lacks ViewAdmins, that
         * row is disabled unless the member already has ViewAdmins.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (chatObject.isGroup()) {
                if (position == groupChangeInfoRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.ChangeInfo.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.ChangeInfo);
                else if (position == groupPinMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.PinMessages.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.PinMessages);
                else if (position == groupDeleteMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.DeleteGlobalAllMessages.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.DeleteGlobalAllMessages);
                else if (position == groupBanMemberRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.BanMember.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.BanMember);
                else if (position == groupSetAdminRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.SetAdmin.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetAdmin);
                else if (position == groupJoinLinkRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.SetJoinLink.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetJoinLink);
                else if (position == groupMemberAccessRow)
                    return accessNames.contains(ChatObject.EnumSetGroupAdminAccess.SetMemberAccess.name()) || groupAdminAccess != null && groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetMemberAccess);
            } else if (chatObject.isChannel()) {
                if (position == channelChangeInfoRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.ChangeInfo.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ChangeInfo);
                else if (position == channelViewMembersRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.ViewMembers.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ViewMembers);
                else if (position == channelViewAdminsRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.ViewAdmins.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ViewAdmins);
                else if (position == channelPinMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.PinMessages.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.PinMessages);
                else if (position == channelSendMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.SendMessages.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SendMessages);
                else if (position == channelEditMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.EditAllMessages.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.EditAllMessages);
                else if (position == channelDeleteMessagesRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.DeleteGlobalAllMessages.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.DeleteGlobalAllMessages);
                else if (position == channelAddMemberRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.AddMember.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.AddMember);
                else if (position == channelJoinLinkRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.SetJoinLink.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SetJoinLink);
                else if (position == channelSetAdminRow)
                    return accessNames.contains(ChatObject.EnumSetChannelAdminAccess.SetAdmin.name()) || channelAdminAccess != null && channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SetAdmin);
            }
            // Reached for the member, divider and header rows, and for any position that matches
            // no rights row of this chat type.
            return true;
        }

        /**
         * Fills a cell from the outer screen's state. Checkbox ticks are read from the rights sets
         * on every bind, which is how rows that were off screen during a linked toggle come back
         * with the right state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 2 cells get no binding here.
            switch (holder.getItemViewType()) {
                case 0: {
                    UserCell cell = (UserCell) holder.itemView;
                    cell.setData(member, null, null, 0);
                    break;
                }
                case 3: {
                    HeaderCell cell = (HeaderCell) holder.itemView;
                    cell.setText(StringResources.getString("EditAdminWhatCanDo", R.string.EditAdminWhatCanDo));
                    break;
                }
                case 4: {
                    CheckBoxCell cell = (CheckBoxCell) holder.itemView;
                    // Group rows take their labels from string resources. The rights set for the
                    // current chat type exists here, because initAccessRows creates it whenever it
                    // makes rows.
                    if (position == groupChangeInfoRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminChangeGroupInfo).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.ChangeInfo), true);
                    } else if (position == groupDeleteMessagesRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminGroupDeleteMessages).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.DeleteGlobalAllMessages), true);
                    } else if (position == groupSetAdminRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminAddAdmins).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetAdmin), true);
                    } else if (position == groupBanMemberRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminBanUsers).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.BanMember), true);
                    } else if (position == noRow) {
                    } else if (position == groupPinMessagesRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminPinMessages).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.PinMessages), true);
                    } else if (position == groupJoinLinkRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.InviteToGroupByLink).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetJoinLink), true);
                    } else if (position == groupMemberAccessRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.SetMemberAccess).toString(), groupAdminAccess.contains(ChatObject.EnumSetGroupAdminAccess.SetMemberAccess), true);
                    } else if (position == channelAddMemberRow) {
                        // Several channel rows use fixed literal labels instead of string
                        // resources.
                        cell.setTextAndCheck("\u0627\u0641\u0632\u0648\u062f\u0646 \u0627\u0639\u0636\u0627", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.AddMember), true);
                    } else if (position == channelJoinLinkRow) {
                        cell.setTextAndCheck("\u062f\u0639\u0648\u062a \u0628\u0647 \u06a9\u0627\u0646\u0627\u0644 \u0628\u0627 \u0644\u06cc\u0646\u06a9", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SetJoinLink), true);
                    } else if (position == channelChangeInfoRow) {
                        cell.setTextAndCheck("\u062a\u063a\u06cc\u06cc\u0631 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06a9\u0627\u0646\u0627\u0644", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ChangeInfo), true);
                    } else if (position == channelDeleteMessagesRow) {
                        cell.setTextAndCheck("\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u067e\u06cc\u0627\u0645 \u0647\u0627", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.DeleteGlobalAllMessages), true);
                    } else if (position == channelEditMessagesRow) {
                        cell.setTextAndCheck("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u06cc\u0627\u0645 \u0647\u0627", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.EditAllMessages), true);
                    } else if (position == channelPinMessagesRow) {
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminPinMessages).toString(), channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.PinMessages), true);
                    } else if (position == channelSendMessagesRow) {
                        cell.setTextAndCheck("\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SendMessages), true);
                    } else if (position == channelSetAdminRow) {
                        // The add-admins label is shared with the group row for the same right.
                        cell.setTextAndCheck(StringResources.getString(R.string.EditAdminAddAdmins).toString(), channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.SetAdmin), true);
                    } else if (position == channelViewAdminsRow) {
                        cell.setTextAndCheck("\u062f\u06cc\u062f\u0646 \u0644\u06cc\u0633\u062a \u0645\u062f\u06cc\u0631\u0627\u0646", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ViewAdmins), true);
                    } else if (position == channelViewMembersRow) {
                        cell.setTextAndCheck("\u062f\u06cc\u062f\u0646 \u0644\u06cc\u0633\u062a \u0627\u0639\u0636\u0627", channelAdminAccess.contains(ChatObject.EnumSetChannelAdminAccess.ViewMembers), true);
                    }
                    break;
                }
                // The divider's background is set again each time it binds.
                case 5: {
                    ShadowSectionCell cell = (ShadowSectionCell) holder.itemView;
                    cell.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    break;
                }
            }
        }
    }
}
