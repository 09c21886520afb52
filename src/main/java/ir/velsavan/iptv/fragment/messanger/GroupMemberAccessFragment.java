/*
 * Lets a group member edit the group's default member permissions and its slow-mode delay, then
 * save both in one request chain. createView builds the action bar, with a done item and a
 * progress view inside it, plus a list and a loading view. For groups it calls loadAccessList,
 * which fills the shared access set and, through updateRows, the row positions that
 * MembersAccessAdapter uses for item count and view types. Switch taps edit access and
 * SlowmodeSlider writes slowmodeIndex. The done item calls saveAccess, which sends the access
 * list, chains a group-info edit when the slider moved, and closes the screen once the chain
 * emits, while animateButtons swaps the done icon and the progress view.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.AccessibilityHelper;
import cells.ShadowSectionCell;
import cells.SliderAccessHelper;
import cells.TextCell;
import cells.TextInfoPrivacyCell;
import cells.UserCell;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import mainthread.MainScheduler;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import app.rx.IoScheduler;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.EmptyStateView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.EditGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessOutput;
import ir.velsavan.iptv.model.messenger.SetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.MessengerManager2;

import localization.StringResources;

import mainthread.MainScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GroupMemberAccessFragment extends ActionBarHost {

    private EmptyStateView emptyView;
    private RecyclerView2 listView;
    private MembersAccessAdapter adapter;
    private UserObject2 user;
    private String chatGuid;
    private ChatObject chat;

    /**
     * Row positions are handed out in order by updateRows, counting up from itemCount 0;
     * banMemberRow starts at -1 so it matches no adapter position until it is assigned.
     */
    private int itemCount;
    private int accessHeaderRow;
    private int viewMembersRow;
    private int viewAdminsRow;
    private int sendMessagesRow;
    private int addMemberRow;
    private int slowmodeHeaderRow;
    private int slowmodeSliderRow;
    private int slowmodeInfoRow;
    /**
     * Slider position from 0 to 6, as mapped by slowmodeSecondsOf; saveAccess compares it with
     * initialSlowmodeIndex, the position loaded from group info, to decide whether to send a
     * slow-mode edit.
     */
    private int slowmodeIndex = 0;
    private int initialSlowmodeIndex = 0;
    private int banMemberRow = -1;

    private ActionBarMenuItem doneButton;
    private CheckProgressView doneProgress;

    /**
     * Member permissions being edited: updateRows replaces it with an empty set, the server list
     * replaces it on load, switch taps add and remove entries, and saveAccess sends its non-null
     * entries.
     */
    private Set<ChatObject.EnumSetGroupMemberAccess> access;
    /**
     * Names of the viewer's own chat access entries; isEnabled compares them by string with
     * EnumSetGroupMemberAccess names, because the two enum types differ.
     */
    private Set<String> initialAccess;
    /**
     * The running done/progress animation; it is cleared when cancelled, and only the animation
     * still held here may hide views when it ends.
     */
    private AnimatorSet animator;

    /**
     * Supplies the cached chat, the group info whose slow_mode seeds the slider, and the guid used
     * for the slow-mode edit.
     */
    private final MessengerManager2.ChatInfo params;

    /**
     * The chat comes from the cached entry in chatInfo; chatGuid falls back to an empty string
     * when that chat is null.
     */
    public GroupMemberAccessFragment(MessengerManager2.ChatInfo chatInfo) {
        chat = chatInfo.cachedChat.chat;
        params = chatInfo;
        chatGuid = chat != null ? chat.object_guid : "";
        fragmentType = FragmentType.Messenger;
        fragmentName = "SetMembersAccessActivity";
    }

    /**
     * Shows loading and hides the done item until a response arrives; the error path does not show
     * it again, so saving is only reachable after a successful load.
     */
    private void loadAccessList() {
        emptyView.showLoading();
        doneButton.setVisibility(View.INVISIBLE);
        GetGroupDefaultAccessInput getLinksInput1 = new GetGroupDefaultAccessInput(chatGuid);
        Observable<MessangerOutput<GetGroupDefaultAccessOutput>> ob = getApi().getGroupDefaultAccess(getLinksInput1);
        compositeDisposable.add(ob.subscribeWith(new DisposableObserver<MessangerOutput<GetGroupDefaultAccessOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetGroupDefaultAccessOutput> getGroupDefaultAccessOutputMessangerOutput) {
                doneButton.setVisibility(View.VISIBLE);
                // updateRows runs before access is assigned because it resets access to an empty
                // set; the other order would throw away the server list.
                updateRows();
                // Any slow_mode value not in slowmodeIndexOf's table, or a chat opened without its
                // group info, lands on position 0 (off). Saving without moving the slider leaves it
                // unchanged on the server.
                slowmodeIndex = initialSlowmodeIndex = slowmodeIndexOf(params.groupInfo != null ? params.groupInfo.slow_mode : 0);
                // If the response has no access_list, access stays the empty set from updateRows,
                // so every switch is bound unchecked.
                if (getGroupDefaultAccessOutputMessangerOutput != null && getGroupDefaultAccessOutputMessangerOutput.data != null && getGroupDefaultAccessOutputMessangerOutput.data.access_list != null) {
                    access = getGroupDefaultAccessOutputMessangerOutput.data.access_list;
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable e) {
                // On failure the rows are still built, using an empty access set, and the done
                // item stays invisible.
                emptyView.hideLoading();
                updateRows();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Only groups build a request; for other chats observable stays null and the method does
     * nothing. A null access set also returns before any request is made.
     */
    private void saveAccess() {
        Observable<?> observable = null;
        if (chat.isGroup()) {
            if (access == null) {
                return;
            }

            // The set is copied into a new list, skipping null entries, so the request carries
            // each permission at most once.
            SetGroupDefaultAccessInput input = new SetGroupDefaultAccessInput(chatGuid);
            input.access_list = new ArrayList<>();

            for (ChatObject.EnumSetGroupMemberAccess ins : access) {
                if (ins != null)
                    input.access_list.add(ins);
            }

            observable = getApi().setGroupDefaultAccess(input);
        }
        if (observable != null) {
            if (initialSlowmodeIndex != slowmodeIndex) {
                // the slow mode change is sent only after the access list was saved
                observable = observable.flatMap(new Function() {
                    @Override
                    public Object apply(Object aBoolean) throws Exception {

                        // The group is identified here by params.guid rather than chatGuid. For
                        // example, slider position 5 sends slow_mode 900 with only "slow_mode"
                        // listed in updated_parameters.
                        EditGroupInfoInput2 input = new EditGroupInfoInput2();
                        input.group_guid = params.guid;
                        input.slow_mode = slowmodeSecondsOf(slowmodeIndex);
                        input.updated_parameters = new ArrayList<>();
                        input.updated_parameters.add("slow_mode");
                        // Results are saved to the database and passed to the messenger manager on
                        // the io scheduler, then groupInfoUpdated is posted on the main thread.
                        // The edit response becomes the item the outer observer receives.
                        return getApi().editGroupInfo(input)
                                .observeOn(IoScheduler.ioScheduler())
                                .doOnNext(new Consumer<MessangerOutput<EditGroupInfoOutput2>>() {
                                    @Override
                                    public void accept(MessangerOutput<EditGroupInfoOutput2> output) throws Exception {
                                        if (output != null && output.data != null) {
                                            if (output.data.group != null) {
                                                DatabaseHelper.getInstance(currentAccount).saveGroupInfo(output.data.group);
                                            }

                                            if (output.data.chat_update != null) {
                                                getMessengerManager().processChatUpdate(output.data.chat_update);
                                            }
                                            if (output.data.message_update != null) {
                                                getMessengerManager().processMessageUpdate(output.data.message_update, false);
                                            }
                                        }
                                    }
                                })
                                .observeOn(MainScheduler.mainThread())
                                .doOnNext(new Consumer<MessangerOutput<EditGroupInfoOutput2>>() {
                                    @Override
                                    public void accept(MessangerOutput<EditGroupInfoOutput2> output) throws Exception {
                                        getNotificationCenter().postNotificationName(NotificationCenter.groupInfoUpdated, chatGuid);
                                    }
                                });
                    }
                });
            }
            // The done icon turns into progress before subscribing. Both onNext and onError turn
            // it back, and the first emission closes the screen; with slow mode chained, that
            // emission is the edit response.
            animateButtons(true);
            compositeDisposable.add(observable.subscribeWith(new DisposableObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    animateButtons(false);
                    finishFragment();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the screen stays open with the edited switches and slider kept,
                    // so saving can be tried again.
                    animateButtons(false);
                }

                @Override
                public void onComplete() {

                }
            }));

        }
    }

    /**
     * Picks a unit by size and uses integer division: 45 gives seconds 45, 90 gives minute 1, 300
     * gives minute 5, and 3600 gives hours 1.
     */
    private String formatSlowmodeTime(int v) {
        String text;
        if (v < 60) {
            text = "" + StringResources.formatString(R.string.seconds, v);
        } else if (v < 60 * 60) {
            text = "" + StringResources.formatString(R.string.minute, v / 60);
        } else {
            text = "" + StringResources.formatString(R.string.hours, v / 60 / 60);
        }
        return text;
    }

    /**
     * Rebuilds the permission sets and the row layout. A group whose access includes BanMember
     * gets nine rows: header 0, view members 1, view admins 2, send messages 3, add member 4, ban
     * 5, slow-mode header 6, slider 7 and info 8. Without BanMember there are five rows, and a
     * non-group chat gets none.
     */
    private void updateRows() {
        access = new HashSet<>();
        initialAccess = new HashSet();

        // A null chat.access leaves initialAccess empty, so a switch is enabled only while its
        // permission is in access.
        if (chat.access != null) {
            for (ChatObject.ChatAccessEnum acc : chat.access) {
                initialAccess.add(acc.name());
            }
        }
        itemCount = 0;

        if (chat.isGroup()) {
            accessHeaderRow = itemCount++;
            viewMembersRow = itemCount++;
            viewAdminsRow = itemCount++;
            sendMessagesRow = itemCount++;
            addMemberRow = itemCount++;
            // slow mode rows are shown only to members allowed to ban
            if (chat.access != null && chat.access.contains(ChatObject.ChatAccessEnum.BanMember)) {
                banMemberRow = itemCount++;
                slowmodeHeaderRow = itemCount++;
                slowmodeSliderRow = itemCount++;
                slowmodeInfoRow = itemCount++;
            }
        }
    }

    /**
     * Cross-fades the done icon and the progress view over 150 ms. With loading true the icon
     * shrinks to 0.1 scale and fades out while progress grows in, and the done item is disabled;
     * with false the reverse happens and the item is enabled again.
     */
    private void animateButtons(boolean loading) {
        if (doneButton == null) {
            return;
        }
        if (animator != null) {
            // Cancelling the previous set runs its onAnimationCancel while the field still points
            // to it, which nulls the field; its later end callback then finds no match, so a
            // replaced animation cannot hide a view.
            animator.cancel();
        }
        animator = new AnimatorSet();
        if (loading) {
            // The incoming view is made visible before it fades in; the outgoing one is set
            // invisible only in onAnimationEnd of the current animator.
            doneProgress.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            animator.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneProgress, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneProgress, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneProgress, "alpha", 1.0f));
        } else {
            doneButton.getImageView().setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            animator.playTogether(
                    ObjectAnimator.ofFloat(doneProgress, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneProgress, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneProgress, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0f));
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator1) {
                // Only the animation still stored in the field hides the faded-out view: progress
                // after restoring, the icon after loading.
                if (animator != null && animator.equals(animator1)) {
                    if (!loading) {
                        doneProgress.setVisibility(View.INVISIBLE);
                    } else {
                        doneButton.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator1) {
                if (animator != null && animator.equals(animator1)) {
                    animator = null;
                }
            }
        });
        animator.setDuration(150);
        animator.start();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString(R.string.GroupMemberAccess));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button and id 1 is the done item created below with that id.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    saveAccess();
                }
            }
        });

        doneButton = actionBar.createMenu().addItem(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        // The done item stays hidden until loadAccessList gets a response.
        doneButton.setVisibility(View.INVISIBLE);

        // The progress view fills the done item and starts invisible; animateButtons swaps between
        // it and the item's icon.
        doneProgress = new CheckProgressView(context, 1);
        doneButton.addView(doneProgress, LayoutHelper.createFrame(-1, -1));
        doneProgress.setVisibility(View.INVISIBLE);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout container = (FrameLayout) fragmentView;


        emptyView = new EmptyStateView(context);
        emptyView.setText(StringResources.getString(R.string.Retry).toString());
        container.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        listView = new RecyclerView2(context);
        // Vertical scrolling is turned off, so only the rows that fit on screen can be reached.
        HorizontalLayoutManager mLayoutManager = new HorizontalLayoutManager(context, 1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // The loading view is registered as the list's empty view, and it shares the container
        // with the list.
        listView.setEmptyView(emptyView);
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(adapter = new MembersAccessAdapter(context));
        listView.setVerticalScrollbarPosition(StringResources.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        container.addView(listView, LayoutHelper.createFrame(-1, -1));
        listView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the profile of user, and any exception from that call is
                // ignored. Other positions are handled only when the clicked view is a
                // TextSwitchCell.
                if (position == 0) {
                    try {
                        getMessengerManager().openUserProfile(user.user_guid, ChatObject.ChatType.User, null, null, user, null, null, null, false);
                    } catch (Exception ignored) {

                    }
                } else {
                    if (view instanceof TextSwitchCell) {
                        TextSwitchCell textCell = (TextSwitchCell) view;
                        // Disabled switches, as decided by the adapter's isEnabled, ignore taps.
                        if (!textCell.isEnabled()) {
                            return;
                        }

                        // The switch is flipped first, so the branches below read its new state
                        // when they update access.
                        textCell.setChecked(!textCell.isChecked());

                        if (position == viewMembersRow) {
                            if (textCell.isChecked()) {
                                access.add(ChatObject.EnumSetGroupMemberAccess.ViewMembers);
                            } else {
                                // adding members requires seeing them, so it is turned off too
                                access.remove(ChatObject.EnumSetGroupMemberAccess.ViewMembers);
                                access.remove(ChatObject.EnumSetGroupMemberAccess.AddMember);
                                // findViewByPosition yields null for a row that is not laid out;
                                // the resulting exception is caught, access still changes, and the
                                // next bind shows the right state.
                                try {
                                    TextSwitchCell cell = (TextSwitchCell) listView.getLayoutManager().findViewByPosition(addMemberRow);
                                    if (cell.isChecked()) {
                                        cell.setChecked(false);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        } else if (position == viewAdminsRow) {
                            if (textCell.isChecked()) {
                                access.add(ChatObject.EnumSetGroupMemberAccess.ViewAdmins);
                            } else {
                                access.remove(ChatObject.EnumSetGroupMemberAccess.ViewAdmins);
                            }
                        } else if (position == sendMessagesRow) {
                            if (textCell.isChecked()) {
                                access.add(ChatObject.EnumSetGroupMemberAccess.SendMessages);
                            } else {
                                access.remove(ChatObject.EnumSetGroupMemberAccess.SendMessages);
                            }
                        } else if (position == addMemberRow) {
                            // Turning on AddMember also turns on ViewMembers, which keeps the rule
                            // that adding members implies viewing them; the matching switch is
                            // checked when it is on screen.
                            if (textCell.isChecked()) {
                                access.add(ChatObject.EnumSetGroupMemberAccess.AddMember);
                                access.add(ChatObject.EnumSetGroupMemberAccess.ViewMembers);
                                try {
                                    TextSwitchCell cell = (TextSwitchCell) listView.getLayoutManager().findViewByPosition(viewMembersRow);
                                    if (!cell.isChecked()) {
                                        cell.setChecked(true);
                                    }
                                } catch (Exception ignored) {

                                }
                            } else {
                                access.remove(ChatObject.EnumSetGroupMemberAccess.AddMember);
                            }
                        }
                    }
                }
            }
        });

        // Only groups load anything; for other chats itemCount stays 0 and the list stays empty.
        if (chat.isGroup()) {
            loadAccessList();
        }

        return fragmentView;
    }


    // maps a slow mode delay in seconds to its slider position
    private int slowmodeIndexOf(int second) {
        // Only the six listed delays have a position; any other value, for example 120, maps to 0,
        // the off position. The order must match the slider labels and slowmodeSecondsOf.
        if (second == 10) {
            return 1;
        }
        if (second == 30) {
            return 2;
        }
        if (second == 60) {
            return 3;
        }
        if (second == 300) {
            return 4;
        }
        if (second == 900) {
            return 5;
        }
        if (second == 3600) {
            return 6;
        }
        return 0;
    }

    // maps a slider position back to the slow mode delay in seconds
    private int slowmodeSecondsOf(int slowmodeIndex) {
        // Position 0, or any position outside 1 to 6, gives 0 seconds, which the info row shows as
        // off and the edit request sends as slow_mode 0.
        if (slowmodeIndex == 1) {
            return 10;
        }
        if (slowmodeIndex == 2) {
            return 30;
        }
        if (slowmodeIndex == 3) {
            return 60;
        }
        if (slowmodeIndex == 4) {
            return 300;
        }
        if (slowmodeIndex == 5) {
            return 900;
        }
        if (slowmodeIndex == 6) {
            return 3600;
        }
        return 0;
    }

    /**
     * Works from the fragment's row fields, access, initialAccess and slowmodeIndex; it holds none
     * of that state itself.
     */
    private class MembersAccessAdapter extends RecyclerView2.Adapter {
        private Context context;

        public MembersAccessAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // A permission switch is enabled when the viewer's own access has an entry with the
            // same name, or when the permission is currently granted in access. Any other row is
            // enabled.
            int position = holder.getAdapterPosition();
            if (chat.isGroup()) {
                if (position == viewMembersRow) {
                    return initialAccess.contains(ChatObject.EnumSetGroupMemberAccess.ViewMembers.name()) || (access != null && access.contains(ChatObject.EnumSetGroupMemberAccess.ViewMembers));
                } else if (position == viewAdminsRow) {
                    return initialAccess.contains(ChatObject.EnumSetGroupMemberAccess.ViewAdmins.name()) || (access != null && access.contains(ChatObject.EnumSetGroupMemberAccess.ViewAdmins));
                } else if (position == sendMessagesRow) {
                    return initialAccess.contains(ChatObject.EnumSetGroupMemberAccess.SendMessages.name()) || (access != null && access.contains(ChatObject.EnumSetGroupMemberAccess.SendMessages));
                } else if (position == addMemberRow) {
                    return initialAccess.contains(ChatObject.EnumSetGroupMemberAccess.AddMember.name()) || (access != null && access.contains(ChatObject.EnumSetGroupMemberAccess.AddMember));
                }
            }
            return true;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View types: 0 user, 1 info text, 2 plain text, 3 header, 4 switch, 9 slow-mode
            // slider; type 10 and any other value get a section divider.
            switch (viewType) {
                case 0:
                    view = new UserCell(context, 1, 0, false, false);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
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
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 9:
                    view = new SlowmodeSlider(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 10:
                    new ActionCell(context);
                    EmptyStateView emptyState = emptyView;
                    // falls through to the section cell
                default:
                    view = new ShadowSectionCell(context);
                    break;
            }
            return new RecyclerView2.Holder(view);
        }


        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    UserCell cell = (UserCell) holder.itemView;
                    cell.setData(user, null, null, 0);
                    break;
                case 1:
                    // Only the slow-mode info row gets text. For example, position 4 gives 300
                    // seconds, which formatSlowmodeTime turns into minute 5 inside
                    // SlowmodeInfoSelected; position 0 shows SlowmodeInfoOff.
                    if (position == slowmodeInfoRow) {
                        TextInfoPrivacyCell infoCell = (TextInfoPrivacyCell) holder.itemView;
                        int seconds = slowmodeSecondsOf(slowmodeIndex);
                        if (seconds == 0) {
                            infoCell.setText(StringResources.getString(R.string.SlowmodeInfoOff));
                        } else {
                            String time = formatSlowmodeTime(seconds);
                            infoCell.setText(StringResources.formatString(R.string.SlowmodeInfoSelected, time));
                        }
                    }
                    break;
                case 3:
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == accessHeaderRow) {
                        headerCell.setText(StringResources.getString(R.string.GroupMembersWhatCanDo));
                    } else if (position == slowmodeHeaderRow) {
                        headerCell.setText(StringResources.getString(R.string.Slowmode));
                    }
                    break;
                case 4:
                    // access is non-null whenever rows exist, because updateRows assigns it before
                    // setting itemCount above 0.
                    TextSwitchCell textCell = (TextSwitchCell) holder.itemView;
                    if (position == viewMembersRow) {
                        textCell.bind(StringResources.getString(R.string.ViewMembers).toString(), access.contains(ChatObject.EnumSetGroupMemberAccess.ViewMembers), true);
                    } else if (position == viewAdminsRow) {
                        textCell.bind(StringResources.getString(R.string.ViewAdmins).toString(), access.contains(ChatObject.EnumSetGroupMemberAccess.ViewAdmins), true);
                    } else if (position == sendMessagesRow) {
                        textCell.bind(StringResources.getString(R.string.SendMessage).toString(), access.contains(ChatObject.EnumSetGroupMemberAccess.SendMessages), true);
                    } else if (position == addMemberRow) {
                        textCell.bind(StringResources.getString(R.string.AddMember).toString(), access.contains(ChatObject.EnumSetGroupMemberAccess.AddMember), true);
                    }
                    break;
                case 5:
                    ShadowSectionCell sectionCell = (ShadowSectionCell) holder.itemView;
                    sectionCell.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    break;
                // The slider needs no binding, because it reads slowmodeIndex directly when it
                // draws.
                case 9:
                    break;
            }
        }

        /**
         * The checks run in order, header first. In the nine-row layout, position 5 gives 10, 6
         * gives 3, 7 gives 9 and 8 gives 1; positions matching no row give 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == accessHeaderRow || position == slowmodeHeaderRow) {
                return 3;
            } else if (position == viewMembersRow || position == viewAdminsRow || position == sendMessagesRow || position == addMemberRow) {
                return 4;
            } else if (position == slowmodeInfoRow) {
                return 1;
            } else if (position == slowmodeSliderRow) {
                return 9;
            } else if (position == banMemberRow) {
                return 10;
            }
            return 2;
        }
    }

    /**
     * A seven-stop slider drawn by hand. Touch, and the accessibility helper, write the fragment's
     * slowmodeIndex through selectIndex.
     */
    private class SlowmodeSlider extends View {

        /**
         * Label i describes the delay that slowmodeSecondsOf(i) returns; labelWidths holds each
         * label's width, measured once for placing it in onDraw.
         */
        private ArrayList<String> labels = new ArrayList<>();
        private ArrayList<Integer> labelWidths = new ArrayList<>();

        private int dotDiameter;
        private int sidePadding;
        private int lineLength;
        private int lineGap;

        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        private boolean pressedOnSelected;
        private boolean dragging;
        private float touchDownX;
        private int startIndex;
        private final AccessibilityHelper accessibilityHelper;

        public SlowmodeSlider(Context context) {
            super(context);

            textPaint.setTextSize(AndroidUtilities.dp(13));
            for (int a = 0; a < 7; a++) {
                String text;
                switch (a) {
                    case 0:
                        text = StringResources.getString("SlowmodeOff", R.string.SlowmodeOff);
                        break;
                    case 1:
                        text = "" + StringResources.formatString(R.string.SlowmodeSeconds, 10);
                        break;
                    case 2:
                        text = "" + StringResources.formatString(R.string.SlowmodeSeconds, 30);
                        break;
                    case 3:
                        text = "" + StringResources.formatString(R.string.SlowmodeMinutes, 1);
                        break;
                    case 4:
                        text = "" + StringResources.formatString(R.string.SlowmodeMinutes, 5);
                        break;
                    case 5:
                        text = "" + StringResources.formatString(R.string.SlowmodeMinutes, 15);
                        break;
                    case 6:
                        text = "" + StringResources.formatString(R.string.SlowmodeHours, 1);
                        break;
                    default:
                        text = "" + StringResources.formatString(R.string.SlowmodeHours, 1);
                        break;
                }
                labels.add(text);
                labelWidths.add((int) Math.ceil(textPaint.measureText(text)));
            }
            // Exposes the slider to accessibility as a range from 0 to labels.size() - 1, which is
            // 6. The spoken value is "off" or the formatted delay, and setting a value goes
            // through selectIndex.
            accessibilityHelper = new SliderAccessHelper() {

                @Override
                protected CharSequence getValueText(View view) {
                    String text;
                    if (slowmodeIndex == 0) {
                        text = StringResources.getString("SlowmodeOff", R.string.SlowmodeOff);
                    } else {
                        text = formatSlowmodeTime(slowmodeSecondsOf(slowmodeIndex));
                    }
                    return text;
                }

                @Override
                public int getMaxValue() {
                    return labels.size() - 1;
                }

                @Override
                public int getCurrentValue() {
                    return slowmodeIndex;
                }

                @Override
                public void setCurrentValue(int value) {
                    selectIndex(value);
                }
            };
        }

        /**
         * Writes the shared slowmodeIndex, then refreshes the info row text and redraws the
         * slider.
         */
        private void selectIndex(int index) {
            slowmodeIndex = index;
            adapter.notifyItemChanged(slowmodeInfoRow);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {

            textPaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));

            // The dots and lines sit 11dp below the vertical centre: with the fixed 74dp height,
            // that is 48dp, below the label baseline at 28dp.
            int textTop = AndroidUtilities.dp(11) + getMeasuredHeight() / 2;
            for (int a = 0; a < labels.size(); a++) {
                // Dot centres are spaced by one line, two gaps and one dot diameter. With a 1080
                // px width at 3 px per dp, the spacing is 125 + 12 + 18 = 155, so dot a sits at 75
                // + 155a.
                int cx = sidePadding + dotDiameter / 2 + a * (lineLength + lineGap * 2 + dotDiameter);

                // Dots and the lines leading into them are coloured up to and including the
                // selected position; later ones use the track colour.
                if (a <= slowmodeIndex) {
                    linePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlueHeader"));
                } else {
                    linePaint.setColor(ThemeUtils.getColor("switchTrack"));
                }
                // The selected dot is drawn with a 6dp radius, against 3dp for the others.
                canvas.drawCircle(cx, textTop, a == slowmodeIndex ? AndroidUtilities.dp(6) : dotDiameter / 2, linePaint);

                if (a != 0) {
                    int lineRight = (cx - dotDiameter / 2 - lineGap);
                    int line = lineLength;
                    int lineLeft = (lineRight - line);
                    // The line before the selected dot loses 3dp at its right end, and the line
                    // after it loses 3dp at its left end, leaving room for the larger dot.
                    if (a == slowmodeIndex || a == slowmodeIndex + 1) {
                        line -= AndroidUtilities.dp(3);
                    }
                    if (a == slowmodeIndex + 1) {
                        lineLeft += AndroidUtilities.dp(3);
                    }
                    canvas.drawRect(lineLeft, textTop - AndroidUtilities.dp(1), lineLeft + line, textTop + AndroidUtilities.dp(1), linePaint);
                }

                int textWidth = labelWidths.get(a);
                String str = labels.get(a);
                // The first label is left-aligned at 22dp, the last is right-aligned 22dp from the
                // edge, and the rest are centred on their dots.
                if (a == 0) {
                    canvas.drawText(str, AndroidUtilities.dp(22), AndroidUtilities.dp(28), textPaint);
                } else if (a == labels.size() - 1) {
                    canvas.drawText(str, getMeasuredWidth() - textWidth - AndroidUtilities.dp(22), AndroidUtilities.dp(28), textPaint);
                } else {
                    canvas.drawText(str, cx - textWidth / 2, AndroidUtilities.dp(28), textPaint);
                }
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            accessibilityHelper.initializeNodeInfo(this, info);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is forced to exactly 74dp; width comes from the parent.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(74), MeasureSpec.EXACTLY));

            dotDiameter = AndroidUtilities.dp(6);
            lineGap = AndroidUtilities.dp(2);
            sidePadding = AndroidUtilities.dp(22);
            // The width left after seven dots, six double gaps and both side paddings is split
            // over six lines: 1080 − 126 − 72 − 132 = 750, and 750 / 6 = 125 px in the example
            // above.
            lineLength = (getMeasuredWidth() - dotDiameter * labels.size() - lineGap * 2 * (labels.size() - 1) - sidePadding * 2) / (labels.size() - 1);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops the parent from taking over the gesture, so horizontal drags reach this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (int a = 0; a < labels.size(); a++) {
                    int cx = sidePadding + dotDiameter / 2 + a * (lineLength + lineGap * 2 + dotDiameter);
                    // A press counts when it lands within 15dp of a dot centre; pressing the
                    // already selected dot arms dragging.
                    if (x > cx - AndroidUtilities.dp(15) && x < cx + AndroidUtilities.dp(15)) {
                        pressedOnSelected = a == slowmodeIndex || false;

                        touchDownX = x;
                        startIndex = slowmodeIndex;
                        break;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pressedOnSelected) {
                    // Dragging starts only after the finger moves at least 0.5 cm from the press
                    // point.
                    if (Math.abs(touchDownX - x) >= AndroidUtilities.getPixelsInCM(0.5f, true)) {
                        dragging = true;
                        pressedOnSelected = false;
                    }
                } else if (dragging) {
                    for (int a = 0; a < labels.size(); a++) {
                        int cx = sidePadding + (lineLength + lineGap * 2 + dotDiameter) * a + dotDiameter / 2;
                        // cx2 is half the spacing between centres, so the zones tile the track and
                        // each x during a drag picks the nearest dot.
                        int cx2 = (lineLength / 2 + dotDiameter / 2) + lineGap;
                        if (x > cx - cx2 && x < cx + cx2) {
                            if (slowmodeIndex != a) {
                                selectIndex(a);
                            }
                            break;
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A tap without dragging selects the dot within 15dp of the release point, if
                // there is one.
                if (!dragging) {
                    for (int a = 0; a < labels.size(); a++) {
                        int cx = sidePadding + dotDiameter / 2 + a * (lineLength + lineGap * 2 + dotDiameter);
                        if (x > cx - AndroidUtilities.dp(15) && x < cx + AndroidUtilities.dp(15)) {
                            if (slowmodeIndex != a) {
                                selectIndex(a);
                            }
                            break;
                        }
                    }
                } else {
                    // After a drag, the final position is selected again when it differs from
                    // where the drag started.
                    if (slowmodeIndex != startIndex) {
                        selectIndex(slowmodeIndex);
                    }
                }
                pressedOnSelected = false;
                dragging = false;
            }
            // Every event is consumed, so the slider gets the whole gesture.
            return true;
        }

        @Override
        public boolean performAccessibilityAction(int action, Bundle arguments) {
            // Standard actions are tried first, and the helper handles the rest, such as stepping
            // the value.
            return super.performAccessibilityAction(action, arguments) || accessibilityHelper.performAction(this, action, arguments);
        }
    }
}
