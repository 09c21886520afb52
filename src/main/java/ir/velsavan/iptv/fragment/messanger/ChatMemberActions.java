/*
 * Builds the long-press menus for a chat member (admin options, ban options, general member
 * options) and runs the chosen action against the messenger API. Each show method filters menu
 * rows by the member's join type and the chat's access set, recording a parallel list of action
 * codes so the dialog position can be mapped back to an action. The matching on…Selected handler
 * then either opens ChannelRightsEditFragment or sends a group or channel request whose
 * subscription is added to the host's compositeDisposable. On a successful response, handlers may
 * post a NotificationCenter event and then report the member guid through MemberActionCallback.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.DialogInterface;

import model.Utilities;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberInput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberOutput;
import ir.velsavan.iptv.model.messenger.BanGroupMemberInput;
import ir.velsavan.iptv.model.messenger.BanGroupMembersOutput;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.SetChannelAdminInput;
import ir.velsavan.iptv.model.messenger.SetGroupAdminInput;
import ir.velsavan.iptv.model.messenger.SetGroupAndChannelAdminOutput;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.ArrayList;

import app.rx.IoScheduler;
import mainthread.MainScheduler;
import io.reactivex.functions.Consumer;

/**
 * Stateless holder of static helpers, so every call must pass the account index, chat, member and
 * host explicitly.
 */
public class ChatMemberActions {

    /**
     * Shown only for members whose join_type is Admin; creators and plain members get no menu.
     * Code 1 opens the rights editor and code 2 demotes.
     */
    public static void showAdminOptions(final int currentAccount, final ChatObject chat, final InChatMember member, final ActionBarHost host, final MemberActionCallback callback) {
        if (member == null || host == null || chat == null)
            return;
        if (member.join_type == InChatMember.JoinTypeEnum.Creator)
            return;
        if (member.join_type != InChatMember.JoinTypeEnum.Admin)
            return;

        // items holds the visible labels and options holds the action code at the same index; the
        // two lists must stay in step because the click handler looks up options.get(which).
        ArrayList<String> items = new ArrayList<>();
        final ArrayList<Integer> options = new ArrayList<>();

        // Both admin rows depend on the same SetAdmin access, so with it options is [1, 2] and
        // without it the method returns before building a dialog.
        if (chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin)) {
            items.add("تغییر دسترسی");
            options.add(1);
        }
        if (chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin)) {
            items.add("برکناری");
            options.add(2);
        }

        // No permitted action means no dialog at all, rather than an empty list.
        if (items.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getParentActivity());
        // Example: with options [1, 2], tapping the second row gives which = 1, options.get(1) =
        // 2, and the member is demoted.
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                    onAdminOptionSelected(options, member, chat, currentAccount, host, callback, dialog, which);
                }
        );
        host.showDialog(builder.create());
    }

    /**
     * Offers a single unban row with code 1. For groups it needs BanMember access, but for
     * channels ViewMembers access is enough.
     */
    public static void showBanOptions(final int currentAccount, final ChatObject chat, final InChatMember member, final ActionBarHost actionBarHost, final MemberActionCallback callback) {
        if (member == null || actionBarHost == null || chat == null)
            return;

        ArrayList<String> items = new ArrayList<>();
        final ArrayList<Integer> options = new ArrayList<>();

        if ((chat.isGroup() && chat.access.contains(ChatObject.ChatAccessEnum.BanMember)) || (chat.isChannel() && chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers))) {
            items.add("رفع محدودیت");
            options.add(1);
        }

        if (items.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(actionBarHost.getParentActivity());
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                    onBanOptionSelected(options, chat, member, actionBarHost, currentAccount, callback, dialog, which);
                }
        );
        actionBarHost.showDialog(builder.create());
    }

    /**
     * Offers promotion (code 1) and removal (code 2) for any non-creator member, subject to the
     * chat's access set.
     */
    public static void showMemberOptions(final int currentAccount, final ChatObject chat, final InChatMember member, final ActionBarHost actionBarHost, final MemberActionCallback callback) {
        if (member == null || actionBarHost == null || chat == null)
            return;
        if (member.join_type == InChatMember.JoinTypeEnum.Creator)
            return;

        ArrayList<String> items = new ArrayList<>();
        final ArrayList<Integer> options = new ArrayList<>();

        // Promotion is offered only to members who are neither Creator nor Admin, so an existing
        // admin never sees code 1 here.
        if (chat.access.contains(ChatObject.ChatAccessEnum.SetAdmin)) {
            if (member.join_type != InChatMember.JoinTypeEnum.Creator && member.join_type != InChatMember.JoinTypeEnum.Admin) {
                items.add("ارتقاء به مدیر");
                options.add(1);
            }
        }

        // The removal row is gated like the unban row: BanMember for groups, ViewMembers for
        // channels.
        if ((chat.isGroup() && chat.access.contains(ChatObject.ChatAccessEnum.BanMember)) || (chat.isChannel() && chat.access.contains(ChatObject.ChatAccessEnum.ViewMembers))) {
            if (member.join_type != InChatMember.JoinTypeEnum.Creator && member.join_type != InChatMember.JoinTypeEnum.Admin) {
                if (chat.isGroup())
                    items.add("حذف از گروه");
                else if (chat.isChannel())
                    items.add("حذف از کانال");
                else
                    items.add("حذف");
                // The label depends on chat type, but the code is 2 in every case, so the handler
                // does not need to know which label was shown.
                options.add(2);
            }
            // an admin can be removed by a super admin or by whoever promoted them
            if (member.join_type == InChatMember.JoinTypeEnum.Admin &&
                    (chat.access.contains(ChatObject.ChatAccessEnum.SuperAdmin) || Utilities.isTwoStringEquals(member.promoted_by_object_guid, AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid))) {
                // This branch and the one above test opposite join types, so at most one removal
                // row is added. Example: an admin promoted by someone else, in a chat without
                // SuperAdmin access, gets no removal row.
                if (chat.isGroup())
                    items.add("حذف از گروه");
                else if (chat.isChannel())
                    items.add("حذف از کانال");
                else
                    items.add("حذف");
                options.add(2);
            }
        }

        // An admin without SuperAdmin access who is not the promoter, in a chat lacking SetAdmin,
        // ends up with no rows and no dialog.
        if (items.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(actionBarHost.getParentActivity());
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                    onMemberOptionSelected(options, chat, member, actionBarHost, currentAccount, callback, dialog, which);
                }
        );
        actionBarHost.showDialog(builder.create());
    }

    /**
     * Handles the admin menu. Code 2 sends an UnsetAdmin request for a group or a channel, and
     * code 1 opens the rights editor in admin-edit mode (first argument true).
     */
    private static void onAdminOptionSelected(ArrayList<Integer> options, InChatMember m, ChatObject chat, int currentAccount, ActionBarHost host, MemberActionCallback callback, DialogInterface dialog, int which) {
        // Captured before the async call so the callback reports the guid that was actually sent.
        final String member_guid = m.member_guid;
        if (options.get(which) == 2) {
            // Stays null when the chat is neither a group nor a channel, in which case no request
            // is made.
            Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> observable = null;
            if (chat.isGroup()) {
                SetGroupAdminInput input = new SetGroupAdminInput();
                input.member_guid = member_guid;
                input.group_guid = chat.object_guid;
                input.action = SetGroupAdminInput.AdminActionEnum.UnsetAdmin;
                observable = ApiMessangerClient.getInstance(currentAccount).setGroupAdmin(input);
            } else if (chat.isChannel()) {
                SetChannelAdminInput input = new SetChannelAdminInput();
                input.member_guid = member_guid;
                input.channel_guid = chat.object_guid;
                // The channel input reuses the group input's admin action enum for its action
                // value.
                input.action = SetGroupAdminInput.AdminActionEnum.UnsetAdmin;
                observable = ApiMessangerClient.getInstance(currentAccount).setChannelAdmin(input);
            }
            // observeOn(io) runs the doOnNext stage on the I/O scheduler, and the second observeOn
            // moves onNext to the main thread, where the UI and callback work happens.
            if (observable != null)
                host.compositeDisposable.add(
                        observable
                                .observeOn(IoScheduler.io())
                                .doOnNext(new Consumer<MessangerOutput<SetGroupAndChannelAdminOutput>>() {
                                    @Override
                                    public void accept(MessangerOutput<SetGroupAndChannelAdminOutput> output) throws Exception {
                                    }
                                })
                                .observeOn(MainScheduler.mainThread())
                                .subscribeWith(new DisposableObserver<MessangerOutput<SetGroupAndChannelAdminOutput>>() {
                                    // Runs only on a successful response. Listeners are told the
                                    // admin list changed before the caller's callback runs.
                                    @Override
                                    public void onNext(MessangerOutput<SetGroupAndChannelAdminOutput> output) {
                                        NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.chatAdminsUpdated, chat.object_guid);
                                        if (callback != null) {
                                            callback.onResult(member_guid);
                                        }
                                        // Reads output.data.group_voice_chat_participate_update
                                        // from the response, so data must be present for both
                                        // group and channel replies.
                                        MessengerManager2.getInstance(currentAccount).processGroupVoiceChatUpdate(output.data.group_voice_chat_participate_update, false);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                })
                );
        } else if (options.get(which) == 1) {
            // Opening the editor sends no request; any rights change happens inside
            // ChannelRightsEditFragment.
            ChannelRightsEditFragment editFragment = new ChannelRightsEditFragment(true, m, chat);
            host.presentFragment(editFragment);
        }
    }

    /**
     * Handles the ban menu; its only code, 1, lifts the restriction with an Unset action for the
     * chat type.
     */
    private static void onBanOptionSelected(ArrayList<Integer> options, ChatObject chat, InChatMember m, ActionBarHost host, final int currentAccount, final MemberActionCallback callback, DialogInterface dialog, int which) {
        final String member_guid = m.member_guid;
        if (options.get(which) == 1) {
            if (chat.isGroup()) {

                BanGroupMemberInput input = new BanGroupMemberInput(chat.object_guid, member_guid, BanGroupMemberInput.ActionEnum.Unset);
                // The group request has no observeOn, so onNext runs on whatever scheduler
                // banGroupMember emits on.
                host.compositeDisposable.add(ApiMessangerClient.getInstance(currentAccount).banGroupMember(input)
                        .subscribeWith(new DisposableObserver<MessangerOutput<BanGroupMembersOutput>>() {

                            @Override
                            public void onNext(MessangerOutput<BanGroupMembersOutput> output) {
                                if (callback != null)
                                    callback.onResult(member_guid);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
                );

            } else if (chat.isChannel()) {

                // Channel unban fills the input field by field, with action Unset, unlike the
                // group path, which uses a constructor.
                BanChannelMemberInput banChannelMemberInput = new BanChannelMemberInput();
                banChannelMemberInput.action = BanChannelMemberInput.ActionEnum.Unset;
                banChannelMemberInput.channel_guid = chat.object_guid;
                banChannelMemberInput.member_guid = m.member_guid;

                Observable<MessangerOutput<BanChannelMemberOutput>> observable = ApiMessangerClient.getInstance(currentAccount).banChannelMember(banChannelMemberInput);
                host.compositeDisposable.add(observable
                        .observeOn(IoScheduler.io())
                        .doOnNext(new Consumer<MessangerOutput<BanChannelMemberOutput>>() {
                            // Runs on the I/O scheduler, so writing the returned channel to the
                            // local database stays off the main thread and finishes before onNext.
                            @Override
                            public void accept(final MessangerOutput<BanChannelMemberOutput> output) throws Exception {
                                // A response without channel data skips the local save but still
                                // reaches onNext.
                                if (output.data.channel != null)
                                    DatabaseHelper.getInstance(currentAccount).saveChannelInfo(output.data.channel);
                            }
                        })
                        .observeOn(MainScheduler.mainThread())
                        .subscribeWith(new DisposableObserver<MessangerOutput<BanChannelMemberOutput>>() {

                            // Reports the guid stored in the request input, which equals
                            // m.member_guid.
                            @Override
                            public void onNext(MessangerOutput<BanChannelMemberOutput> output) {
                                if (callback != null)
                                    callback.onResult(banChannelMemberInput.member_guid);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
                );

            }
        }
    }

    /**
     * Handles the member menu. Code 2 removes the member from a group, or bans them from a channel
     * with action Set, and code 1 opens the rights editor in promote mode (first argument false).
     */
    private static void onMemberOptionSelected(ArrayList<Integer> options, ChatObject chat, InChatMember m, ActionBarHost host, final int currentAccount, final MemberActionCallback callback, DialogInterface dialog, int which) {
        final String member_guid = m.member_guid;
        // Code 2 is checked first; either code leaves the chat unchanged until the user acts in
        // the editor or the request succeeds.
        if (options.get(which) == 2) {
            if (chat.isGroup()) {
                final String group_guid = chat.object_guid;
                // Group removal goes through MessengerManager2 rather than ApiMessangerClient, and
                // is not moved to the main thread here.
                host.compositeDisposable.add(MessengerManager2.getInstance(currentAccount).removeGroupMember(group_guid, member_guid)
                        .subscribeWith(new DisposableObserver<MessangerOutput<BanGroupMembersOutput>>() {

                            @Override
                            public void onNext(MessangerOutput<BanGroupMembersOutput> output) {
                                // Listeners receive the group guid and the member guid, in that
                                // order, before the caller's callback runs.
                                NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.chatMemberRemoved, group_guid, member_guid);
                                if (callback != null)
                                    callback.onResult(member_guid);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
                );
            } else if (chat.isChannel()) {
                // In this code a channel member is removed by a ban request with action Set, so
                // removing a member and banning one are the same request.
                final BanChannelMemberInput banChannelMemberInput = new BanChannelMemberInput();
                banChannelMemberInput.action = BanChannelMemberInput.ActionEnum.Set;
                banChannelMemberInput.channel_guid = chat.object_guid;
                banChannelMemberInput.member_guid = m.member_guid;

                // The same two-scheduler chain as the unban path: save the channel on I/O, then
                // notify on the main thread.
                Observable<MessangerOutput<BanChannelMemberOutput>> observable = ApiMessangerClient.getInstance(currentAccount).banChannelMember(banChannelMemberInput);
                host.compositeDisposable.add(observable
                        .observeOn(IoScheduler.io())
                        .doOnNext(new Consumer<MessangerOutput<BanChannelMemberOutput>>() {
                            @Override
                            public void accept(final MessangerOutput<BanChannelMemberOutput> output) throws Exception {
                                if (output.data.channel != null)
                                    DatabaseHelper.getInstance(currentAccount).saveChannelInfo(output.data.channel);
                            }
                        })
                        .observeOn(MainScheduler.mainThread())
                        .subscribeWith(new DisposableObserver<MessangerOutput<BanChannelMemberOutput>>() {
                            @Override
                            public void onNext(MessangerOutput<BanChannelMemberOutput> output) {
                                // Uses the same chatMemberRemoved event as the group path, so
                                // listeners can handle removal without knowing the chat type.
                                NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.chatMemberRemoved, banChannelMemberInput.channel_guid, banChannelMemberInput.member_guid);
                                if (callback != null)
                                    callback.onResult(banChannelMemberInput.member_guid);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
                );

            }
        } else if (options.get(which) == 1) {
            // promote to admin
            ChannelRightsEditFragment editFragment = new ChannelRightsEditFragment(false, m, chat);
            host.presentFragment(editFragment);
        }
    }

    /**
     * Receives the guid of the member the action applied to. It is called only from a successful
     * onNext, never when opening the rights editor.
     */
    public interface MemberActionCallback {
        void onResult(String memberGuid);
    }

}
