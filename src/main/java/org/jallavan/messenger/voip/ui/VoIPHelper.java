/*
 * Both entry points show dialogs on the given screen. startCall never places a call; it only picks
 * an explanatory message through a fixed order of checks. showGroupCallAlert asks for
 * confirmation, and only on the positive button does startGroupCall send the create request. The
 * result arrives on the main thread, is attached to the chat's call holder from MessengerManager2,
 * has its members loaded, and is announced as groupCallUpdated for that guid.
 */
package org.jallavan.messenger.voip.ui;

import android.app.Activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.ErrorLogger;
import model.ChatListItem;
import org.jallavan.messenger.Utilities;

/**
 * Starts calls from the screens: a call to one user, or a voice chat in a group or channel
 * after the user confirms.
 */
public class VoIPHelper {

    private VoIPHelper() {
    }

    /**
     * Calls a user. The one-to-one call engine is not part of this build, so the user is told
     * why no call starts: the device cannot run calls, the other side takes none, or calls are
     * not available in this version.
     */
    public static void startCall(int account, ChatAbsObject peer, boolean fromProfile, boolean video, Activity activity, UserObject2 user) {
        if (activity == null) {
            // Without an activity there is nothing to show the dialog on, so the call is ignored
            // silently.
            return;
        }
        String message;
        // The CPU check wins over the user check, and a null user skips the user check entirely.
        if (!Utilities.cpuSupportCallService()) {
            message = "این دستگاه از تماس پشتیبانی نمی‌کند";
        } else if (user != null && !user.can_receive_call) {
            message = "این کاربر تماس دریافت نمی‌کند";
        } else {
            // Only this last message depends on video, choosing the video or the voice wording.
            message = "تماس " + (video ? "تصویری" : "صوتی") + " در این نسخه در دسترس نیست";
        }
        new AlertDialog.Builder(activity).setTitle("تماس").setMessage(message).setPositiveButton("تأیید", null).show();
    }

    /**
     * Asks whether to start a voice chat in the chat; on yes, createGroupVoiceChat is sent and the
     * chat's voice chat state is kept by MessengerManager2 and loaded.
     */
    public static void showGroupCallAlert(final int account, ActionBarHost fragment, final ChatListItem chat, Object peer, boolean recreate) {
        // Any missing piece makes the method return without a dialog or a request.
        if (fragment == null || fragment.getParentActivity() == null || chat == null || chat.chat == null) {
            return;
        }
        // Taken now, so the later request uses the chat guid as it was when the dialog opened.
        final String guid = chat.chat.object_guid;
        fragment.showDialog(new AlertDialog.Builder(fragment.getParentActivity())
                .setTitle("گفتگوی صوتی")
                .setMessage("گفتگوی صوتی در این گفتگو شروع شود؟")
                .setPositiveButton("شروع", (dialog, which) -> startGroupCall(account, guid))
                .setNegativeButton("انصراف", null)
                .create());
    }

    private static void startGroupCall(final int account, final String guid) {
        GroupCallModels.CreateGroupVoiceChatInput input = new GroupCallModels.CreateGroupVoiceChatInput();
        input.chat_guid = guid;
        // onNext runs on the main thread, where it changes the shared call holder and posts to
        // NotificationCenter.
        ApiMessangerClient.getInstance(account).createGroupVoiceChat(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<MessangerOutput<GroupCallModels.CreateGroupVoiceChatOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GroupCallModels.CreateGroupVoiceChatOutput> output) {
                        // A response without a voice chat is dropped, with no notification and no
                        // error.
                        if (output.data == null || output.data.group_voice_chat == null) {
                            return;
                        }
                        ChatCall call = MessengerManager2.getInstance(account).getVoiceChatCall(guid, true);
                        // The server's voice chat is stored on the holder before loadMembers is
                        // asked to load.
                        call.call = output.data.group_voice_chat;
                        call.loadMembers(true);
                        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.groupCallUpdated, guid);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the user sees no message.
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
