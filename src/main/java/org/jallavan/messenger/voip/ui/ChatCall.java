/*
 * Holds the client-side state of one group voice chat: the call record, participants kept both in
 * a guid-keyed map and in a display-ordered list, invited users, and cached chat objects used to
 * show participants. loadMembers fetches the participant list page by page. Once a first page has
 * supplied a state token, it starts startGroupVoiceChatUpdatesFromServer, a polling loop whose
 * incremental updates go to processParticipantsUpdate, or trigger a full reload when the server
 * answers OldState. Updates passed in from outside, typing events and voice levels also change
 * participants; each such change re-sorts the list through sortParticipants and posts
 * NotificationCenter events for the UI. Every subscription is added to compositeDisposable, which
 * hangUp disposes and replaces.
 */
package org.jallavan.messenger.voip.ui;

import android.os.SystemClock;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.TimeManager;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.TLRPC;

import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import logging.ErrorLogger;

import org.jallavan.messenger.voip.VoIPService;

public class ChatCall {
    /**
     * Server cursor for incremental updates. It is taken from the first page of loadMembers or
     * from new_state during polling, and loadMembers(true) clears it. While it is null, the
     * polling loop refuses to start.
     */
    String state = null;
    public String chatId;
    public boolean loadingMembers;
    public boolean reloadingMembers;
    public boolean membersLoadEndReached;
    /**
     * start_id for the next page of members. A null or empty value means the next response is a
     * first page, which replaces the whole participant list.
     */
    private String nextLoadOffset;
    public GroupCallModels.GroupVoiceChat call;
    /**
     * The map and sortedParticipants hold the same participant objects. Every add or remove in
     * this class touches both, so a change to one without the other leaves the UI list and the
     * lookups out of step.
     */
    public Map<String, GroupCallModels.GroupVoiceChatParticipant> participants = new HashMap<>();
    /**
     * Display objects keyed by object_guid. loadAbsObjectForParticipant fills it from the local
     * database and, failing that, from a remote fetch.
     */
    public Map<String, ChatAbsObject> absObject = new HashMap<>();
    public ArrayList<GroupCallModels.GroupVoiceChatParticipant> sortedParticipants = new ArrayList<>();
    /**
     * invitedUsers keeps insertion order for display, and invitedUsersMap gives constant-time
     * membership checks. Both are changed together whenever an invited user appears as a
     * participant.
     */
    public ArrayList<String> invitedUsers = new ArrayList<>();
    public HashSet<String> invitedUsersMap = new HashSet<>();

    /**
     * When set, its object_guid replaces the logged-in user's guid as the id getSelfId reports, so
     * "self" checks in sorting and updates follow it.
     */
    private GroupCallModels.DisplayAsGroupVoiceChat selfPeer;
    private int lastLoadGuid;
    /**
     * Looked up by the audio source id in processVoiceLevelsUpdate. It is cleared whenever a first
     * page of members replaces the list.
     */
    public SparseArray<GroupCallModels.GroupVoiceChatParticipant> participantsBySources = new SparseArray<>();
    /**
     * Recomputed by checkOnlineParticipants as the number of scanned participants whose
     * active_date is less than 5 seconds before the current time.
     */
    public int speakingMembersCount;
    /**
     * Copied from the server's has_continue. When it is false and state is known, loadMembers
     * skips the request and only makes sure polling runs.
     */
    public boolean hasContinue = true;

    /**
     * Overwritten by the constructor. It selects which account's API client, preferences, database
     * and NotificationCenter every call uses.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Kept so a newer title request can cancel the previous one, so only the latest title's
     * response is applied.
     */
    private DisposableObserver<MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput>> setTitleObserver;
    /**
     * Handle of the polling loop. A non-null, undisposed value means the loop is running and
     * blocks a second start.
     */
    private DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> getGroupVoiceChatUpdateObservabel;
    /**
     * Handle of the current page request. loadMembers checks it for a request still in flight and
     * disposes it on reload.
     */
    private DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>> loadMemberObserver;
    /**
     * Runs when the nearest speaking window computed by checkOnlineParticipants expires. It clears
     * the flag first so the recount can schedule the next run, then tells the UI the speaking
     * state changed.
     */
    private Runnable typingUpdateRunnable = () -> {
        typingUpdateRunnableScheduled = false;
        checkOnlineParticipants();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallTypingsUpdated);
    };
    private boolean typingUpdateRunnableScheduled;

    private HashSet<Integer> loadingGuids = new HashSet<>();

    private long updatesStartWaitTime;

    private ArrayList<GroupCallModels.GroupVoiceChatParticipantUpdate> updatesQueue = new ArrayList<>();

    private Runnable checkQueueRunnable;

    /**
     * Wait after each processed poll response and after a failed request before the loop
     * continues, in milliseconds.
     */
    private long getGroupVoiceChatUpdatePeriodMilis = 15 * 1000l;

    /**
     * A disposed CompositeDisposable disposes anything added to it later, which is why hangUp
     * replaces it rather than only disposing it.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Only the account is set here. setCall must supply chatId and call before loadMembers,
     * setTitle or polling run, since those read call.voice_chat_id.
     */
    public ChatCall(int account) {
        currentAccount = account;
    }

    /**
     * Walks sortedParticipants from the top, counting members with active_date less than 5 seconds
     * old, and schedules typingUpdateRunnable after the smallest such age in seconds. Example: at
     * time 100 with active dates 98 and 97, the ages are 2 and 3, the count is 2 and the rerun
     * comes after 2000 ms.
     */
    private void checkOnlineParticipants() {
        // Cancels a pending run so at most one typingUpdateRunnable is queued at a time.
        if (typingUpdateRunnableScheduled) {
            AndroidUtilities.removeCallbacks(typingUpdateRunnable);
            typingUpdateRunnableScheduled = false;
        }
        int minDiff = Integer.MAX_VALUE;
        speakingMembersCount = 0;
        int currentTime = (int) TimeManager.getInstance().getCurrentTime();
        for (int a = 0, N = sortedParticipants.size(); a < N; a++) {
            GroupCallModels.GroupVoiceChatParticipant participant = sortedParticipants.get(a);
            int diff = currentTime - participant.active_date;
            if (diff < 5) {
                speakingMembersCount++;
                minDiff = Math.min(diff, minDiff);
            }
            // Stops at the first participant who neither joined nor spoke within the last 5
            // seconds. Entries after it are not counted, so the result depends on the order
            // sortParticipants left.
            if (Math.max(participant.join_date, participant.active_date) <= currentTime - 5) {
                break;
            }
        }
        // Nothing is scheduled when nobody counted, so the periodic recount stops until the next
        // sort.
        if (minDiff != Integer.MAX_VALUE) {
            AndroidUtilities.postDelayed(typingUpdateRunnable, minDiff * 1000);
            typingUpdateRunnableScheduled = true;
        }
    }

    /**
     * Ignored for guids that are already participants. The set prevents duplicate entries in the
     * ordered list.
     */
    public void addInvitedUser(String guid) {
        if (participants.get(guid) != null) {
            return;
        }
        if (!invitedUsersMap.contains(guid)) {
            invitedUsersMap.add(guid);
            invitedUsers.add(guid);
        }
    }

    /**
     * Falls back to the logged-in user's guid from AppPreferences when no display-as peer is set.
     */
    public String getSelfId() {
        return selfPeer != null ? selfPeer.object_guid : AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid;
    }

    public GroupCallModels.DisplayAsGroupVoiceChat getSelfPeer() {
        return selfPeer;
    }

    /**
     * Disposing ends every request of this call, including the polling loop and any pending page
     * load. The local user is then removed from both collections. Any exception from that removal
     * is ignored.
     */
    public void hangUp() {
        compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        try {
            sortedParticipants.remove(participants.remove(getSelfId()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps one participant in a list for the batch loader below.
     */
    public void loadAbsObjectForParticipant(GroupCallModels.GroupVoiceChatParticipant participant) {
        ArrayList<GroupCallModels.GroupVoiceChatParticipant> list = new ArrayList<>(1);
        list.add(participant);
        loadAbsObjectForParticipant(list);
    }

    public void loadMember(String memberId) {
    }

    /**
     * With reload, a reload already in flight wins and this call returns. Otherwise the cursor,
     * has-continue flag and state token are reset, and the running page request is cancelled.
     * Without reload, a page request still alive means only polling is ensured.
     */
    public void loadMembers(boolean reload) {
        if (reload) {
            if (reloadingMembers) {
                return;
            }
            nextLoadOffset = null;
            hasContinue = true;
            state = null;
            if (loadMemberObserver != null) {
                loadMemberObserver.dispose();
            }
        } else {
            if (loadMemberObserver != null && !loadMemberObserver.isDisposed()) {
                startGroupVoiceChatUpdatesFromServer();
                return;
            }
        }
        // The server reported no more pages and the state token is known, so there is nothing to
        // fetch and control passes to polling.
        if (!hasContinue && state != null) {
            startGroupVoiceChatUpdatesFromServer();
            return;
        }
        if (reload) {
            reloadingMembers = true;
        }
        loadingMembers = true;

        GroupCallModels.GetGroupVoiceChatParticipantsInput input = new GroupCallModels.GetGroupVoiceChatParticipantsInput();
        input.chat_guid = chatId;
        input.voice_chat_id = call.voice_chat_id;
        input.start_id = nextLoadOffset;

        // The 100 ms delay and the switch to the main thread mean onNext changes the collections
        // on the UI thread, alongside the other main-thread handlers.
        Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>> observable =
        ApiMessangerClient.getInstance(currentAccount)
                .getGroupVoiceChatParticipants(input)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
        loadMemberObserver = observable.subscribeWith(new DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>>() {
            @Override
            public void onNext(MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput> output) {
                // A missing voice chat is reported to the running VoIPService. The loading flags
                // stay set until onComplete or onError clears them.
                if (output.data.status == GroupCallModels.GetGroupVoiceChatParticipantsStatus.VoiceChatNotExist) {
                    VoIPService voIPService = VoIPService.getSharedInstance();
                    if (voIPService != null) {
                        voIPService.detectVoiceChatNotExist();
                    }
                } else if (output.data.status == GroupCallModels.GetGroupVoiceChatParticipantsStatus.OK) {
                    loadingMembers = false;
                    if (reload) {
                        reloadingMembers = false;
                    }
                    // On a first page the old map is set aside, not cleared, so the merge below
                    // can still read previous active dates from it while the new map is filled.
                    Map<String, GroupCallModels.GroupVoiceChatParticipant> oldParticipants = null;
                    if (input.start_id == null || input.start_id.isEmpty()) {
                        if (participants.size() != 0) {
                            oldParticipants = participants;
                            participants = new HashMap<>();
                        } else {
                            participants.clear();
                        }
                        sortedParticipants.clear();
                        participantsBySources.clear();
                        loadingGuids.clear();
                    }
                    // Display objects for this page are fetched in the background and do not block
                    // the merge.
                    loadAbsObjectForParticipant(output.data.participants);
                    nextLoadOffset = output.data.next_start_id;
                    hasContinue = output.data.has_continue;
                    // Compared with each participant's lastVisibleDate to decide whether
                    // active_date may be replaced by the merged value.
                    long newTime = SystemClock.elapsedRealtime();

                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallVisibleTimeUpdated, newTime);
                    for (int i = 0, N = output.data.participants.size(); i < N; i++) {
                        GroupCallModels.GroupVoiceChatParticipant participant = output.data.participants.get(i);
                        // A guid already in the current map means a later page repeats someone.
                        // The old entry is taken out of the sorted list so the re-add below does
                        // not duplicate it, and the larger active date is kept. Example: old 120
                        // and new 110 give lastTypingDate 120, and active_date becomes 120.
                        GroupCallModels.GroupVoiceChatParticipant oldPart = participants.get(participant.participant_object_guid_type.object_guid);
                        if (oldPart != null) {
                            sortedParticipants.remove(oldPart);
                            participant.lastTypingDate = Math.max(participant.active_date, oldPart.active_date);
                            if (newTime != participant.lastVisibleDate) {
                                participant.active_date = participant.lastTypingDate;
                            }
                        } else if (oldParticipants != null) {
                            oldPart = oldParticipants.get(participant.participant_object_guid_type.object_guid);
                            if (oldPart != null) {
                                participant.lastTypingDate = Math.max(participant.active_date, oldPart.active_date);
                                if (newTime != participant.lastVisibleDate) {
                                    participant.active_date = participant.lastTypingDate;
                                } else {
                                    participant.active_date = oldPart.active_date;
                                }
                            }
                        }
                        participant.allTimeStamp = output.data.timestamp;
                        participants.put(participant.participant_object_guid_type.object_guid, participant);
                        sortedParticipants.add(participant);
                    }
                    // The call's count never drops below the number of participants actually
                    // loaded.
                    if (call.participant_count < participants.size()) {
                        call.participant_count = participants.size();
                    }
                    resortParticipants(ChatCall.this);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
                    // The state token is only taken from a first page, and an empty value keeps
                    // the current token, so a later page never moves the cursor.
                    if (input.start_id == null || input.start_id.isEmpty()) {
                        if (output.data.state != null && !output.data.state.isEmpty()) {
                            state = output.data.state;
                        }
                    }

                    // Returns at once if the loop is already running or no state token exists yet.
                    startGroupVoiceChatUpdatesFromServer();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flags here lets the next loadMembers call proceed after a failure
                // or after the stream ends.
                loadingMembers = false; if (reload) reloadingMembers = false;
                dispose();
            }

            @Override
            public void onComplete() {
                loadingMembers = false; if (reload) reloadingMembers = false;
                dispose();
            }
        });
        // Registered so hangUp can cancel the page request.
        compositeDisposable.add(loadMemberObserver);
    }

    /**
     * A New action for this chat adopts the new voice_chat_id and copies the whole call record.
     * Other actions apply only to the current voice chat: Edit copies just the fields named in
     * updated_parameters, and Delete marks the call Discarded, which also ends the polling loop at
     * its next check. Only title or count edits notify the UI.
     */
    public void processGroupVoiceChatUpdate(GroupCallModels.GroupVoiceChatUpdate update) {
        if (update.action == GroupCallModels.GroupVoiceChatUpdateAction.New) {
            if (chatId.equals(update.chat_guid_type.object_guid)) {
                call.voice_chat_id = update.voice_chat_id;
                call.copyValueFrom(update.group_voice_chat);
            }
        } else if (call.voice_chat_id != null && call.voice_chat_id.equals(update.voice_chat_id)) {
            boolean changed = false;
            if (update.action == GroupCallModels.GroupVoiceChatUpdateAction.Edit) {
                if (update.updated_parameters != null) {
                    // Concatenating with an empty string yields the enum's toString, by default
                    // the constant's name, so updated_parameters is matched by parameter names.
                    if (update.updated_parameters.contains("" + GroupCallModels.GroupVoiceChatUpdateParameter.join_muted)) {
                        call.join_muted = update.group_voice_chat.join_muted;
                    }
                    if (update.updated_parameters.contains("" + GroupCallModels.GroupVoiceChatUpdateParameter.participant_count)) {
                        call.participant_count = update.group_voice_chat.participant_count;
                        changed = true;
                    }
                    if (update.updated_parameters.contains("" + GroupCallModels.GroupVoiceChatUpdateParameter.state)) {
                        call.state = update.group_voice_chat.state;
                    }
                    if (update.updated_parameters.contains("" + GroupCallModels.GroupVoiceChatUpdateParameter.title)) {
                        call.title = update.group_voice_chat.title;
                        changed = true;
                    }
                }
            } else if (update.action == GroupCallModels.GroupVoiceChatUpdateAction.Delete) {
                call.state = GroupCallModels.StateGroupVoiceChat.Discarded;
            }
            if (changed) {
                NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
            }
        }
    }

    private int isValidUpdate(TLRPC.TL_updateGroupCallParticipants updateGroupCallParticipants) {
        return 0;
    }

    /**
     * Applies a batch of per-participant changes. Delete removes the entry, New inserts an unknown
     * guid, and Edit for an unknown guid queues a fetch. For known participants each field is
     * applied only when its stored timestamp is not newer than the update's. Example: is_mute
     * stored at 50 ignores an update at 40 but takes one at 60, which stores 60. Equal timestamps
     * are applied.
     */
    public void processParticipantsUpdate(ArrayList<GroupCallModels.GroupVoiceChatParticipantUpdate> updates, boolean fromUpdate) {
        boolean changed = false;
        boolean selfChanged = false;
        String selfId = getSelfId();
        long newTime = SystemClock.elapsedRealtime();

        // This method posts through the UI-thread variant of NotificationCenter.
        NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.groupCallVisibleTimeUpdated, newTime);
        Set<String> loadUnknown = null;
        for (int a = 0, N = updates.size(); a < N; a++) {
            GroupCallModels.GroupVoiceChatParticipantUpdate update = updates.get(a);
            GroupCallModels.GroupVoiceChatParticipant participant = participants.get(update.participant_object_guid_type.object_guid);

            if (update.action == GroupCallModels.GroupVoiceChatParticipantUpdateAction.Delete) {
                if (participant != null) {
                    participants.remove(update.participant_object_guid_type.object_guid);
                    sortedParticipants.remove(participant);
                }
                // Decremented whether or not the participant was loaded, then clamped so the count
                // never goes negative.
                call.participant_count--;
                if (call.participant_count < 0) {
                    call.participant_count = 0;
                }
            } else {
                // Any non-delete update for an invited guid means that user is now in the call, so
                // the invitation is dropped from both invited collections.
                if (invitedUsersMap.contains(update.participant_object_guid_type.object_guid)) {
                    String invitedUser = update.participant_object_guid_type.object_guid;
                    invitedUsersMap.remove(invitedUser);
                    invitedUsers.remove(invitedUser);
                }
                if (participant == null) {
                    if (update.action == GroupCallModels.GroupVoiceChatParticipantUpdateAction.New) {
                        update.group_voice_chat_participant.allTimeStamp = update.timestamp;
                        sortedParticipants.add(update.group_voice_chat_participant);
                        participants.put(update.participant_object_guid_type.object_guid, update.group_voice_chat_participant);
                        // Skips the display-object lookup when the guid is already cached.
                        if (!absObject.containsKey(update.participant_object_guid_type.object_guid)) {
                            loadAbsObjectForParticipant(update.group_voice_chat_participant);
                        }
                    } else if (update.action == GroupCallModels.GroupVoiceChatParticipantUpdateAction.Edit) {
                        if (loadUnknown == null) {
                            loadUnknown = new HashSet<>();
                        }
                        // Caps one batch's fetch at 20 guids. Further unknown guids in the same
                        // batch are not requested.
                        if (loadUnknown.size() < 20) {
                            loadUnknown.add(update.participant_object_guid_type.object_guid);
                        }
                    }
                } else {
                    if (update.action == GroupCallModels.GroupVoiceChatParticipantUpdateAction.Edit) {
                        GroupCallModels.GroupVoiceChatParticipantUpdateParameter updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.is_mute;
                        // An Edit only touches fields listed in updated_parameters, each guarded
                        // by its own timestamp, so an older update cannot overwrite a newer value.
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.is_mute = update.group_voice_chat_participant.is_mute;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.can_self_unmute;
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.can_self_unmute = update.group_voice_chat_participant.can_self_unmute;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.join_date;
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.join_date = update.group_voice_chat_participant.join_date;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.request_speak;
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.request_speak = update.group_voice_chat_participant.request_speak;
                            // The raise-hand time is recorded only for other users, not for the
                            // local one.
                            if (!participant.participant_object_guid_type.object_guid.equals(selfId)) {
                                participant.lastRaiseHandDate = System.currentTimeMillis();
                            }
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.can_manage_voice_chat;
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.can_manage_voice_chat = update.group_voice_chat_participant.can_manage_voice_chat;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.active_date;
                        if (update.updated_parameters.contains("" + updateParameter) && participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            // lastTypingDate keeps the larger of the stored and incoming active
                            // dates, for the step that follows.
                            participant.lastTypingDate = Math.max(participant.active_date, update.group_voice_chat_participant.active_date);
                            // Speak time is stamped only for pushed updates (fromUpdate true), not
                            // for polled ones, and never for the local user.
                            if (fromUpdate && !participant.participant_object_guid_type.object_guid.equals(selfId)) {
                                participant.lastSpeakTime = System.currentTimeMillis();
                            }
                            participant.active_date = update.group_voice_chat_participant.active_date;
                            // This applies only to Edits carrying active_date. Unless
                            // lastVisibleDate equals this pass's newTime, active_date is set to
                            // lastTypingDate, which the step above keeps at the larger of
                            // the old and new value.
                            if (newTime != participant.lastVisibleDate) {
                                participant.active_date = participant.lastTypingDate;
                            }
                        }
                    } else if (update.action == GroupCallModels.GroupVoiceChatParticipantUpdateAction.New) {
                        GroupCallModels.GroupVoiceChatParticipantUpdateParameter updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.is_mute;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.is_mute = update.group_voice_chat_participant.is_mute;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.can_self_unmute;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.can_self_unmute = update.group_voice_chat_participant.can_self_unmute;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.join_date;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.join_date = update.group_voice_chat_participant.join_date;
                        }

                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.can_manage_voice_chat;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.can_manage_voice_chat = update.group_voice_chat_participant.can_manage_voice_chat;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.active_date;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.active_date = update.group_voice_chat_participant.active_date;
                        }
                        updateParameter = GroupCallModels.GroupVoiceChatParticipantUpdateParameter.request_speak;
                        if (participant.getUpdateParamTimeStamp(updateParameter) <= update.timestamp) {
                            participant.setUpdateParamTimeStamp(updateParameter, update.timestamp);
                            participant.request_speak = update.group_voice_chat_participant.request_speak;
                        }
                    }
                }
                // A zero active_date for the local user becomes the current time. It only reaches
                // the stored participant when this update's object was itself inserted above,
                // because known participants were already copied from it.
                if (update.participant_object_guid_type.object_guid.equals(selfId)) {
                    if (update.group_voice_chat_participant.active_date == 0) {
                        update.group_voice_chat_participant.active_date = (int) TimeManager.getInstance().getCurrentTime();
                    }
                }
            }
            // selfChanged is passed with groupCallUpdated so listeners can tell the local user's
            // own state changed.
            if (update.participant_object_guid_type.object_guid.equals(selfId)) {
                selfChanged = true;
            }
            // Any non-empty batch counts as a change and triggers a sort and notification.
            changed = true;
        }
        if (call.participant_count < participants.size()) {
            call.participant_count = participants.size();
        }
        // Edits for unknown guids are resolved by one request for all collected guids.
        if (loadUnknown != null && loadUnknown.size() > 0) {
            loadUnknownParticipants(loadUnknown);
        }

        if (changed) {
            sortParticipants();
            NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, selfChanged);
        }
    }

    /**
     * Handles one poll response. A present call record is copied over. OK applies participant
     * updates as not pushed. OldState means the cursor is stale: polling stops and members reload
     * from scratch. VoiceChatNotExist marks the call Discarded and stops polling. A disposed
     * handle stays non-null but reports isDisposed, so a later start is allowed.
     */
    public void processParticipantsUpdateFromApi(GroupCallModels.GetGroupVoiceChatUpdatesOutput update) {

        if (update.group_voice_chat != null) {
            call.copyValueFrom(update.group_voice_chat);
        }
        if (update.status == GroupCallModels.GetGroupVoiceChatUpdatesStatus.OK) {
            processParticipantsUpdate(update.group_voice_chat_participant_updates, false);
        } else if (update.status == GroupCallModels.GetGroupVoiceChatUpdatesStatus.OldState){
            if (getGroupVoiceChatUpdateObservabel != null) {
                getGroupVoiceChatUpdateObservabel.dispose();
            }
            loadMembers(true);

        } else  if (update.status == GroupCallModels.GetGroupVoiceChatUpdatesStatus.VoiceChatNotExist) {
            call.state = GroupCallModels.StateGroupVoiceChat.Discarded;
            if (getGroupVoiceChatUpdateObservabel != null) {
                getGroupVoiceChatUpdateObservabel.dispose();
            }
            if (VoIPService.getSharedInstance() != null) {
                VoIPService.getSharedInstance().detectVoiceChatNotExist();
            }
        }
        // If the server says the user is not joined and VoIPService's active group call is this
        // same voice chat, the service rejoins it.
        if (!update.is_joined){
            VoIPService voiceService = VoIPService.getSharedInstance();
            if (voiceService != null) {
                ChatCall call = voiceService.groupCall;
                // The local variable shadows the field, so call.call is the service's call record
                // and this.call is this instance's.
                if (call != null && call.call.voice_chat_id.equals(this.call.voice_chat_id)) {
                    voiceService.reJoin();
                }
            }
        }
    }

    /**
     * Typing events are looked up by String.valueOf(uid). A known participant is refreshed only
     * when more than 10 has passed since lastTypingDate. Example: lastTypingDate 100 ignores date
     * 105 but takes 111. active_date is left alone when lastVisibleDate equals the event's date.
     */
    public void processTypingsUpdate(ArrayList<Integer> arrayList, int date) {
        long newTime = SystemClock.elapsedRealtime();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallVisibleTimeUpdated, newTime);
        boolean changed = false;
        ArrayList<Integer> toLoad = null;
        for (int a = 0, N = arrayList.size(); a < N; a++) {
            Integer uid = arrayList.get(a);
            GroupCallModels.GroupVoiceChatParticipant participant = participants.get(String.valueOf(uid));
            if (participant != null) {
                if (date - participant.lastTypingDate > 10) {
                    if (participant.lastVisibleDate != date) {
                        participant.active_date = date;
                    }
                    participant.lastTypingDate = date;
                    changed = true;
                }
            } else {
                if (toLoad == null) {
                    toLoad = new ArrayList<>();
                }
                toLoad.add(uid);
            }
        }
        if (changed) {
            sortParticipants();
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
        }
    }

    /**
     * Source id 0 stands for the local user, and other ids are looked up in participantsBySources.
     * A level above 0.1 stamps speak time and amplitude, and a lower level zeroes amplitude. If
     * voice is also detected and lastTypingDate is more than 1 second old, the active time moves
     * to now and a re-sort follows. Example: lastTypingDate 100 is skipped at 101 and updated at
     * 102.
     */
    public void processVoiceLevelsUpdate(int[] ssrcs, float[] levels, boolean[] voice) {
        int currentTime = (int) TimeManager.getInstance().getCurrentTime();
        long newTime = SystemClock.elapsedRealtime();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallVisibleTimeUpdated, newTime);
        boolean changed = false;
        ArrayList<Integer> toLoad = null;
        for (int a = 0; a < ssrcs.length; a++) {
            GroupCallModels.GroupVoiceChatParticipant participant;
            if (ssrcs[a] == 0) {
                participant = participants.get(getSelfId());
            } else {
                participant = participantsBySources.get(ssrcs[a]);
            }
            if (participant != null) {
                participant.hasVoice = voice[a];
                if (levels[a] > 0.1f) {
                    if (voice[a]) {
                        if (participant.lastTypingDate + 1 < currentTime) {
                            if (newTime != participant.lastVisibleDate) {
                                participant.active_date = currentTime;
                            }
                            participant.lastTypingDate = currentTime;
                            changed = true;
                        }
                    }
                    participant.lastSpeakTime = System.currentTimeMillis();
                    participant.amplitude = levels[a];
                } else {
                    participant.amplitude = 0;
                }
            } else {
                if (toLoad == null) {
                    toLoad = new ArrayList<>();
                }
                toLoad.add(ssrcs[a]);
            }
        }
        if (changed) {
            sortParticipants();
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
        }

    }

    /**
     * Orders members who can self-unmute first, newest positive active_date first, then newest
     * join_date. Members who cannot self-unmute come after, with the local user first among them.
     * If the local user can manage the chat, raise-hand requests come next, larger request_speak
     * first, then newest join_date. Example: A unmuted and active at 200, B unmuted with active 0,
     * and C muted self sort as A, B, C.
     */
    private void sortParticipants() {
        String selfId = getSelfId();
        boolean canManage = false;
        // If the local user is not in the map, the lookup throws and canManage stays false, so
        // raise-hand ordering is skipped.
        try {
            canManage = participants.get(selfId).can_manage_voice_chat;
        } catch (Exception ignore) {
        }
        final boolean hasRaiseHand = canManage;
        Collections.sort(sortedParticipants, (o1, o2) -> {
            if (o1.can_self_unmute && o2.can_self_unmute) {
                if (o2.active_date > 0 && o1.active_date > 0) {
                    return Integer.compare(o2.active_date, o1.active_date);
                }
                if (o2.active_date > 0) {
                    return 1;
                } else if (o1.active_date > 0) {
                    return -1;
                }
                return Integer.compare(o2.join_date, o1.join_date);
            } else if (o1.can_self_unmute) {
                return -1;
            } else if (o2.can_self_unmute) {
                return 1;
            } else {
                if (o1.participant_object_guid_type.object_guid.equals(selfId)) {
                    return -1;
                } else if (o2.participant_object_guid_type.object_guid.equals(selfId)) {
                    return 1;
                } else {
                    if (hasRaiseHand) {
                        if (o1.request_speak != 0 && o2.request_speak != 0) {
                            return o2.request_speak < o1.request_speak ? -1 : o2.request_speak == o1.request_speak ? 0 : 1;
                        } else if (o1.request_speak != 0) {
                            return -1;
                        } else if (o2.request_speak != 0) {
                            return 1;
                        }
                    }
                    return Integer.compare(o2.join_date, o1.join_date);
                }
            }
        });
        // The speaking count depends on the new order, so it is recomputed and rescheduled after
        // every sort.
        checkOnlineParticipants();
    }

    /**
     * Simpler ordering by nonzero active_date descending, then join_date descending, ignoring mute
     * rights, self and raise-hand requests.
     */
    private void sortParticipantsOld() {
        Collections.sort(sortedParticipants, (o1, o2) -> {
            if (o1.active_date != 0 && o2.active_date != 0) {
                return Integer.compare(o2.active_date, o1.active_date);
            } else if (o1.active_date != 0 && o2.active_date == 0) {
                return -1;
            } else if (o1.active_date == 0 && o2.active_date != 0) {
                return 1;
            }
            return Integer.compare(o2.join_date, o1.join_date);
        });
        checkOnlineParticipants();
    }

    private void processUpdatesQueue() {
    }

    /**
     * Snapshots each listed participant's active_date into lastActiveDate.
     */
    public void saveActiveDates() {
        for (int a = 0, N = sortedParticipants.size(); a < N; a++) {
            GroupCallModels.GroupVoiceChatParticipant participant = sortedParticipants.get(a);
            participant.lastActiveDate = participant.active_date;
        }
    }

    /**
     * Must run before network methods, which read chatId and call. The sort makes the order match
     * the stored list for the new call.
     */
    public void setCall(String chatId, GroupCallModels.GroupVoiceChat chat) {
        this.chatId = chatId;
        this.call = chat;
        sortParticipants();
    }

    public void setSelfPeer(GroupCallModels.DisplayAsGroupVoiceChat peer) {
        if (peer == null) {
            selfPeer = null;
        } else {
            selfPeer = peer;
        }
    }

    /**
     * Cancels any earlier title request so only the latest response is applied. An empty title is
     * sent as null and marked with the "title" parameter. On OK the returned update goes through
     * MessengerManager2.processGroupCallUpdate, and errors are ignored.
     */
    public void setTitle(String title) {

        GroupCallModels.SetGroupVoiceChatSettingInput input = new GroupCallModels.SetGroupVoiceChatSettingInput();
        input.chat_guid = chatId;
        input.voice_chat_id = call.voice_chat_id;
        input.title = title;
        input.updated_parameters.add("title");
        if (setTitleObserver != null) {
            setTitleObserver.dispose();
        }
        if (input.title != null && input.title.isEmpty()) {
            input.title = null;
        }
        setTitleObserver = ApiMessangerClient.getInstance(currentAccount).setGroupVoiceChatSetting(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput> output) {
                        if (output.status == MessangerOutput.EnumStatus.OK) {
                            MessengerManager2.getInstance(currentAccount).processGroupCallUpdate(output.data.group_voice_chat_update);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        compositeDisposable.add(setTitleObserver);
    }

    /**
     * Fetches participants by guid and adds only those still absent, since they may have arrived
     * in the meantime. Added guids leave the invited lists. After the merge the count is clamped,
     * the list re-sorted, the UI notified and display objects loaded. Errors are ignored.
     */
    private void loadUnknownParticipants(Set<String> loadUnknown) {

        GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsInput input = new GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsInput();
        input.chat_guid = chatId;
        input.voice_chat_id = call.voice_chat_id;
        input.object_guids = loadUnknown;

        DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput>> disposable =
                ApiMessangerClient.getInstance(currentAccount).getGroupVoiceChatParticipantsByObjectGuids(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput>> (){
                    @Override
                    public void onNext(MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput> output) {

                        if (output.data.group_voice_chat_participants != null) {
                            for (int i = 0, n = output.data.group_voice_chat_participants.size(); i < n; i++) {
                                GroupCallModels.GroupVoiceChatParticipant participant = output.data.group_voice_chat_participants.get(i);
                                if (participants.get(participant.participant_object_guid_type.object_guid) == null) {
                                    participant.allTimeStamp = output.data.timestamp;
                                    participants.put(participant.participant_object_guid_type.object_guid, participant);
                                    sortedParticipants.add(participant);
                                    if (invitedUsersMap.contains(participant.participant_object_guid_type.object_guid)) {
                                        String invitedUser = participant.participant_object_guid_type.object_guid;
                                        invitedUsersMap.remove(invitedUser);
                                        invitedUsers.remove(invitedUser);
                                    }
                                }

                            }

                            if (call.participant_count < participants.size()) {
                                call.participant_count = participants.size();
                            }
                            resortParticipants(ChatCall.this);
                            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
                            loadAbsObjectForParticipant(output.data.group_voice_chat_participants);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        compositeDisposable.add(disposable);

    }


    /**
     * Calls sortParticipants on the given call from the anonymous observers.
     */
    static void resortParticipants(ChatCall call) {
        call.sortParticipants();
    }

    /**
     * No-op if a loop is running or no state token exists. Each cycle waits 5 s, requests updates
     * on the io scheduler using the token current at that moment, stores new_state and processes
     * the response on the main thread, then waits the period before repeatUntil resubscribes the
     * whole chain. Example: a start at 0 s with a reply at 5.3 s gives the next request at about
     * 25.3 s.
     */
    public void startGroupVoiceChatUpdatesFromServer() {

        if (getGroupVoiceChatUpdateObservabel != null && !getGroupVoiceChatUpdateObservabel.isDisposed()) {
            return;
        }
        if (state == null ) {
            return;
        }

        Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> requestObservable = Observable.just(1)
                .delay(5000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>>>() {
                    @Override
                    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> apply(Integer integer) throws Exception {
                        GroupCallModels.GetGroupVoiceChatUpdatesInput input = new GroupCallModels.GetGroupVoiceChatUpdatesInput();
                        // Read inside flatMap so each repeat sends the token stored by the
                        // previous response, not the one present at start.
                        input.state = state;
                        input.chat_guid = chatId;
                        input.voice_chat_id = call.voice_chat_id;
                        return ApiMessangerClient.getInstance(currentAccount).getGroupVoiceChatUpdates(input);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>>() {
                    @Override
                    public void accept(MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput> output) throws Exception {
                        // The token advances before the response is processed. An empty new_state
                        // keeps the current cursor.
                        if (output.data.new_state != null && !output.data.new_state.isEmpty() ) {
                            state = output.data.new_state;
                        }
                        processParticipantsUpdateFromApi(output.data);
                    }
                })
                .delay(getGroupVoiceChatUpdatePeriodMilis, TimeUnit.MILLISECONDS)
                .repeatUntil(new BooleanSupplier() {
                    @Override
                    public boolean getAsBoolean() throws Exception {
                        // Checked after each cycle completes, so at least one request is always
                        // made. Any state other than Running, such as Discarded after a delete or
                        // a missing chat, ends the loop through onComplete.
                        return call.state != GroupCallModels.StateGroupVoiceChat.Running;
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                // Failures are retried after the period, again including the 5 s
                                // wait, while the call runs. Otherwise the wrapped error reaches
                                // onError.
                                if (call.state != GroupCallModels.StateGroupVoiceChat.Running) {
                                    throw new Exception(throwable);
                                }else {
                                    return Observable.timer(getGroupVoiceChatUpdatePeriodMilis, TimeUnit.MILLISECONDS);
                                }
                            }
                        });
                    }
                });

        getGroupVoiceChatUpdateObservabel =
                requestObservable.subscribeWith(new DisposableObserver<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput> getGroupVoiceChatUpdatesOutputMessangerOutput) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged and the handle cleared so a later call may start a
                        // fresh loop.
                        ErrorLogger.logError(e);
                        if (getGroupVoiceChatUpdateObservabel != null) {
                            getGroupVoiceChatUpdateObservabel.dispose();
                            getGroupVoiceChatUpdateObservabel = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the handle on completion lets the next
                        // startGroupVoiceChatUpdatesFromServer begin a new loop.
                        if (getGroupVoiceChatUpdateObservabel != null) {
                            getGroupVoiceChatUpdateObservabel.dispose();
                            getGroupVoiceChatUpdateObservabel = null;
                        }
                    }
                });

        compositeDisposable.add(getGroupVoiceChatUpdateObservabel);
    }

    /**
     * On the io scheduler, collects uncached guids and resolves them from the database via chats,
     * then channel infos, then group infos. Each found guid is removed, so later lookups query
     * only leftovers. Guids still missing are fetched remotely, and each emission re-reads them
     * from the database. Example: a in chats, b in groups, c nowhere, so only c is fetched. Errors
     * are ignored.
     */
    public void loadAbsObjectForParticipant(ArrayList<GroupCallModels.GroupVoiceChatParticipant> newParticipants){

        Set<String> toLoadAbsObject = new HashSet<>();

        compositeDisposable.add(Observable.just(1)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(Integer integer) throws Exception {
                        for (GroupCallModels.GroupVoiceChatParticipant participant : newParticipants){
                            if (absObject.containsKey(participant.participant_object_guid_type.object_guid)) {
                                continue;
                            }

                            toLoadAbsObject.add(participant.participant_object_guid_type.object_guid);
                        }

                        // groupCallUpdated is posted whenever uncached guids were queried, even if
                        // no database lookup found them.
                        if (toLoadAbsObject.size() > 0) {
                            List<ChatAbsObject> chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getChats(toLoadAbsObject.toArray(new String[0]));
                            for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                absObject.put(absObject1.object_guid, absObject1);
                                toLoadAbsObject.remove(absObject1.object_guid);
                            }
                            chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getChannelInfoList(toLoadAbsObject.toArray(new String[0]));
                            for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                absObject.put(absObject1.object_guid, absObject1);
                                toLoadAbsObject.remove(absObject1.object_guid);
                            }
                            chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getGroupInfos(toLoadAbsObject.toArray(new String[0]));
                            for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                absObject.put(absObject1.object_guid, absObject1);
                                toLoadAbsObject.remove(absObject1.object_guid);
                            }
                            NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.groupCallUpdated, chatId, call.voice_chat_id, false);
                        }

                        if (toLoadAbsObject.size() > 0) {
                            ArrayList<String> arrayList = new ArrayList<>(toLoadAbsObject.size());
                            for ( String id : toLoadAbsObject) {
                                arrayList.add(id);
                            }
                            // After the remote fetch the same three database queries are repeated
                            // for the leftover guids, on the assumption that fetchAbsObjects has
                            // stored the fetched objects locally.
                            return MessengerManager2.getInstance(currentAccount).fetchAbsObjects(arrayList).doOnNext(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    List<ChatAbsObject> chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getChats(toLoadAbsObject.toArray(new String[0]));
                                    for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                        absObject.put(absObject1.object_guid, absObject1);
                                    }
                                    chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getChannelInfoList(toLoadAbsObject.toArray(new String[0]));
                                    for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                        absObject.put(absObject1.object_guid, absObject1);
                                    }
                                    chatAbsObjectList  = DatabaseHelper.getInstance(currentAccount).getGroupInfos(toLoadAbsObject.toArray(new String[0]));
                                    for (ChatAbsObject absObject1 : chatAbsObjectList) {
                                        absObject.put(absObject1.object_guid, absObject1);
                                    }
                                }
                            });
                        }
                        return Observable.just(1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith (new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // Posted on the main thread once per emission, after the cache has been
                        // filled for that pass.
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.groupCallAbsObjectsLoaded, chatId, call.voice_chat_id, false);
                    }
                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onComplete() {}
                })
        );

    }
}
