/*
 * Keeps one manager per account id, and in each manager a concurrent map of chat list items by
 * guid. Server replies, chat updates and the saved chat list all reach that map through
 * updateChat, and the ordered chats list is rebuilt from it when asked. Server calls go through
 * getApiController and database reads and writes through getDatabaseHelper. Most requests are also
 * held by compositeDisposable, while folder sync and the inline bot request keep their own
 * Disposable so a second call can see that one is running. resolveChat reads the stored records on
 * an io thread before asking the server, and resetInstance discards all of this so that
 * getInstance builds fresh managers.
 */
package ir.ralbefen.messenger.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ChatUpdateObject;
import ir.velsavan.iptv.model.GetAbsObjectsInput;
import ir.velsavan.iptv.model.GetAbsObjectsOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetFoldersInput;
import ir.velsavan.iptv.model.messenger.GetFoldersOutput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.BanGroupMemberInput;
import ir.velsavan.iptv.model.messenger.BanGroupMembersOutput;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GetChannelInfoInput2;
import ir.velsavan.iptv.model.messenger.GetChannelInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.GetGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.ErrorLogger;
import model.ChatListItem;
import org.jallavan.messenger.voip.ui.ChatCall;

/**
 * One account's in-memory view of its chats: the chat list items by guid, the group voice chats
 * that are open, and the steps that keep them and the local database in line with the server
 * (chat updates, unknown chat names, folder sync, contact resync after the tables are rebuilt).
 */
public class MessengerManager2 extends AccountServices {

    /** Folders are fetched again at most this often unless a sync is forced. */
    private static final long FOLDER_SYNC_INTERVAL_MS = 60 * 60 * 1000L;

    /**
     * One manager per account id: getInstance fills this map and resetInstance empties it. A
     * caller that keeps a manager across a reset holds one that is no longer shared.
     */
    private static final Map<Integer, MessengerManager2> instances = new ConcurrentHashMap<>();

    /** The account's chats as shown in lists, keyed by object guid. */
    public final Map<String, ChatListItem> chatsByGuid = new ConcurrentHashMap<>();
    /** The same map as chatsByGuid, under the name the share sheet uses. */
    public final Map<String, ChatListItem> chatsMap = chatsByGuid;
    /** The chats in list order (latest change first), as getChatsObservable last built it. */
    public final java.util.List<ChatListItem> chats = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Group voice chats by the guid of their group or channel. */
    private final Map<String, ChatCall> voiceChatCalls = new ConcurrentHashMap<>();

    /**
     * The folder request in flight, set by syncFolders and set back to null when it ends; while it
     * is set and not disposed, syncFolders starts no second request.
     */
    private Disposable folderSync;

    /**
     * What one screen knows about one chat: its guid and type, the user behind it for a private
     * chat, the list item of the chat and when this was put together.
     */
    public static class ChatInfo {
        /**
         * The account whose manager built this record, fixed at construction; the other fields are
         * filled in later by resolveChat or the open methods.
         */
        public final int account;
        public String guid;
        public ChatObject.ChatType type;
        public UserObject2 userInfo;
        public ChatListItem cachedChat;
        /**
         * Wall-clock millis when the record was put together. resolveChat sets it for every type,
         * openUserProfile only for users, so a profile record for another type keeps 0.
         */
        public long timestamp;
        /** The group's stored or fetched info, for a group. */
        public GroupInfoObject groupInfo;
        /** The channel's stored or fetched info, for a channel. */
        public ChannelInfoObject channelInfo;
        /** The bot's stored info, for a bot. */
        public BotInfoObject botInfo;
        /** The service's info, for a service chat. */
        public ir.velsavan.iptv.model.messenger.ServiceInfoObject serviceInfo;

        /** The avatar thumbnail of whichever info this chat has, or null. */
        public ir.velsavan.iptv.model.FileInlineObject getAvatar() {
            // The first record that has a thumbnail wins, in the order user, group, channel, bot.
            // A service record is returned whenever it is present, so its thumbnail may itself be
            // null. Example: a group record without a thumbnail and a channel record with one
            // yield the channel's thumbnail.
            if (userInfo != null && userInfo.avatar_thumbnail != null) {
                return userInfo.avatar_thumbnail;
            } else if (groupInfo != null && groupInfo.avatar_thumbnail != null) {
                return groupInfo.avatar_thumbnail;
            } else if (channelInfo != null && channelInfo.avatar_thumbnail != null) {
                return channelInfo.avatar_thumbnail;
            } else if (botInfo != null && botInfo.avatar_thumbnail != null) {
                return botInfo.avatar_thumbnail;
            } else if (serviceInfo != null) {
                return serviceInfo.avatar_thumbnail;
            }
            return null;
        }

        public ChatInfo(int account) {
            this.account = account;
        }
    }

    /** Holds this account's sticker and gif requests so they end with the account. */
    public final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /** The inline bots offered in the message box, as getSuggestedInlineBot last listed them. */
    public final ArrayList<ir.velsavan.iptv.model.messenger.BotInfoObject> inlineBots = new ArrayList<>();
    /**
     * The last suggested-bots request. fetchSuggestedInlineBots skips while it is undisposed, and
     * its observer disposes itself on completion or error so that a later call can fetch again.
     */
    private io.reactivex.disposables.Disposable inlineBotsRequest;
    /** How many recent gifs, recent stickers and favourite stickers are kept. */
    public int maxRecentGifsCount = 200;
    public int maxRecentStickersCount = 20;
    public int maxFaveStickersCount = 5;
    /** Page size of a server message request (OlderLoader, NewerLoader, FilteredLoader). */
    public int unreadMessages = 50;
    /** Page size of a read from the local message cache. */
    public int lastSyncCount = 50;

    /**
     * Public, but getInstance is what shares one manager per account; a manager built here is
     * outside the instances map, and resetInstance does not clear it.
     */
    public MessengerManager2(int accountId) {
        super(accountId);
    }

    public static MessengerManager2 getInstance(int accountId) {
        // Fast path without the lock; the ConcurrentHashMap read sees a manager that another
        // thread has already put.
        MessengerManager2 manager = instances.get(accountId);
        if (manager == null) {
            synchronized (MessengerManager2.class) {
                // Read again under the class lock, because two threads that both missed above
                // would otherwise each build and put a manager, and callers could then hold
                // different managers for the same account.
                manager = instances.get(accountId);
                if (manager == null) {
                    manager = new MessengerManager2(accountId);
                    instances.put(accountId, manager);
                }
            }
        }
        return manager;
    }

    /**
     * Drops every account's manager, with its cached chats and voice chats, after the local
     * database was rebuilt; the next getInstance starts empty.
     */
    public static void resetInstance() {
        // Takes the same lock as getInstance, so no manager is added to the map while it is being
        // emptied.
        synchronized (MessengerManager2.class) {
            for (MessengerManager2 manager : instances.values()) {
                manager.chatsByGuid.clear();
                manager.voiceChatCalls.clear();
                // A folder request still running is disposed, so its reply no longer writes folder
                // state for the discarded manager.
                if (manager.folderSync != null) {
                    manager.folderSync.dispose();
                }
            }
            instances.clear();
        }
    }

    /**
     * Keeps the device location the user last shared, where the location picker reads it back
     * (the account's lastLocation, as Gson text).
     */
    public void updateLocation(ir.velsavan.iptv.model.LocationObject location) {
        // A null location is ignored, so the location stored last stays in place.
        if (location == null) {
            return;
        }
        ir.velsavan.iptv.helper.AppPreferences.getInstance(accountId).setString(
                ir.velsavan.iptv.helper.AppPreferences.Key.lastLocation, ApplicationLoader.getGson().toJson(location));
    }

    /**
     * Forgets how far contacts were synced, as ContactsManager does when the server reports an
     * old state, so the next sync fetches every contact again from the first page.
     */
    public void resetContacts() {
        // Each key goes back to its never-synced value: the one-time full fetch is due again, the
        // state and start id are cleared, hasContinue is true so paging starts, and the last
        // update time is 0.
        MessengerPreferences preferences = getMessengerPreferences();
        preferences.putBooleanPref(MessengerPreferences.Key.isoneTimeGetAllContacts, false);
        preferences.putStringPref(MessengerPreferences.Key.contactState, null);
        preferences.putBooleanPref(MessengerPreferences.Key.getContactHasContinue, true);
        preferences.putStringPref(MessengerPreferences.Key.getContactStartId, null);
        preferences.setLongPref(MessengerPreferences.Key.lastContactUpdateTime, 0);
    }

    /**
     * Fills in, for each admin that another member promoted, who did it: from the chat list when
     * the promoter is there, else from the stored users.
     */
    public void linkPromotedByUsers(ArrayList<InChatMember> members) {
        // Null members, and members with no promoter guid, are skipped and keep whatever
        // promoted_by_absObject they already had.
        if (members == null) {
            return;
        }
        for (InChatMember member : members) {
            if (member == null || member.promoted_by_object_guid == null || member.promoted_by_object_guid.isEmpty()) {
                continue;
            }
            // The in-memory list is tried first because it holds what the last server reply gave;
            // only a miss costs a database read.
            ChatListItem item = chatsByGuid.get(member.promoted_by_object_guid);
            if (item != null && item.chat != null && item.chat.abs_object != null) {
                member.promoted_by_absObject = item.chat.abs_object;
            } else {
                member.promoted_by_absObject = getDatabaseHelper().getChat(member.promoted_by_object_guid);
            }
        }
    }

    /**
     * Puts the server's state of one chat into the chat list, creating its item if needed, and
     * with save also into the local database.
     */
    public ChatListItem updateChat(ChatObject chat, long timestamp, boolean save) {
        // A chat without a guid cannot be keyed, so nothing is stored and null is returned;
        // fetchChats skips such null items.
        if (chat == null || chat.object_guid == null) {
            return null;
        }
        ChatListItem item = chatsByGuid.get(chat.object_guid);
        // The first sighting of a guid creates the item and puts it in the map before it is
        // filled, so every later lookup shares that same item.
        if (item == null) {
            item = new ChatListItem(accountId);
            chatsByGuid.put(chat.object_guid, item);
        }
        item.chat = chat;
        // The update time only moves forward. With a stored 1000 and an incoming 900 the item
        // keeps 1000, so a late reply still replaces the chat object but cannot push the chat down
        // the list.
        if (timestamp > item.getUpdateTimestamp()) {
            item.setUpdateTimestamp(timestamp);
        }
        // Recomputes what the list shows from the new chat object, so it has to come after the
        // assignment above.
        item.refreshDisplay();
        // With save false the caller does the write itself, as fetchChats does for a whole page at
        // once.
        if (save) {
            getDatabaseHelper().saveChats(Collections.singletonList(item), true);
        }
        return item;
    }

    /**
     * Applies a chat change the server reported beside a reply: a deleted chat leaves the list and
     * the database, a new or edited one replaces the stored state.
     */
    public void processChatUpdate(ChatUpdateObject update) {
        if (update == null || update.object_guid == null) {
            return;
        }
        // A delete removes both the in-memory item and the database row. Every other action goes
        // through updateChat with save, where a null chat is ignored.
        if (update.action == ChatUpdateObject.ChatUpdateAction.Delete) {
            chatsByGuid.remove(update.object_guid);
            getDatabaseHelper().deleteChat(update.object_guid);
        } else {
            updateChat(update.chat, update.timestamp, true);
        }
    }

    /** Refreshes inlineBots from the server; a request still running is left to finish. */
    public void fetchSuggestedInlineBots() {
        if (inlineBotsRequest != null && !inlineBotsRequest.isDisposed()) {
            return;
        }
        inlineBotsRequest = getApiController().getSuggestedInlineBot(new ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotInput())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotOutput> output) {
                        // The list is replaced only by a reply that carries bots, so a failed or
                        // empty reply keeps the previous suggestions.
                        if (output.data != null && output.data.bots != null) {
                            inlineBots.clear();
                            inlineBots.addAll(output.data.bots);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
        // Also held by compositeDisposable, so disposing that ends this request together with the
        // account's other requests.
        compositeDisposable.add(inlineBotsRequest);
    }

    /**
     * Applies a change to a stored message that the server reported beside a reply (an edit or a
     * delete) to the database. notify is kept for callers that also refresh open chats.
     */
    public void processMessageUpdate(ir.velsavan.iptv.model.MessageUpdateObject update, boolean notify) {
        if (update == null || update.object_guid == null) {
            return;
        }
        // updateMessagesFromUpdates takes updates grouped by chat guid, so the single update is
        // wrapped as a one-entry map holding a one-item list.
        java.util.Map<String, ArrayList<ir.velsavan.iptv.model.MessageUpdateObject>> updates = new java.util.HashMap<>();
        ArrayList<ir.velsavan.iptv.model.MessageUpdateObject> list = new ArrayList<>();
        list.add(update);
        updates.put(update.object_guid, list);
        getDatabaseHelper().updateMessagesFromUpdates(updates);
    }

    public void processChatUpdates(ArrayList<ChatUpdateObject> updates) {
        if (updates == null) {
            return;
        }
        // Updates are applied in list order, so a delete followed by an update for the same guid
        // leaves the chat recreated.
        for (ChatUpdateObject update : updates) {
            processChatUpdate(update);
        }
    }

    /**
     * Fetches the folder list when forced or when the last sync is older than an hour, and keeps
     * its state, which MessengerPreferences.updateFoldersState compares against. One sync runs at
     * a time.
     */
    public void syncFolders(boolean force) {
        final MessengerPreferences preferences = getMessengerPreferences();
        // A missing preference reads as 0, so the first call always syncs. Example: with the last
        // sync 30 minutes ago and force false, 1800000 is below 3600000 and the call returns.
        long lastSync = preferences.getLongPref(MessengerPreferences.Key.lastTimeSyncFolders, 0);
        if (!force && System.currentTimeMillis() - lastSync < FOLDER_SYNC_INTERVAL_MS) {
            return;
        }
        // Checked after the interval test, so even a forced call yields to a sync that is already
        // running.
        if (folderSync != null && !folderSync.isDisposed()) {
            return;
        }
        // Replies are handled on an io thread, where the state is serialised with Gson and written
        // to the preferences.
        folderSync = getApiController().getFolders(new GetFoldersInput())
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<MessangerOutput<GetFoldersOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetFoldersOutput> output) {
                        // The sync time is stamped only when data came back, so after a reply
                        // without data the next call is free to try again.
                        if (output.data != null) {
                            preferences.putFoldersState(ApplicationLoader.getGson().toJson(output.data));
                            preferences.setLongPref(MessengerPreferences.Key.lastTimeSyncFolders, System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared on either ending so that a finished request does not block the
                        // next syncFolders.
                        folderSync = null;
                    }

                    @Override
                    public void onComplete() {
                        folderSync = null;
                    }
                });
    }

    /**
     * The voice chat of a group or channel; with create a new one is made when none is open.
     */
    public ChatCall getVoiceChatCall(String guid, boolean create) {
        if (guid == null) {
            return null;
        }
        // With create false a missing call stays missing and null is returned;
        // processGroupCallUpdate only looks up the map, so it never creates a call.
        ChatCall chatCall = voiceChatCalls.get(guid);
        if (chatCall == null && create) {
            // A new call starts with its chat guid and an empty GroupVoiceChat, and stays in the
            // map until resetInstance.
            chatCall = new ChatCall(accountId);
            chatCall.chatId = guid;
            chatCall.call = new GroupCallModels.GroupVoiceChat();
            voiceChatCalls.put(guid, chatCall);
        }
        return chatCall;
    }

    /**
     * Applies a change of one member's voice chat rights (from an admin change) to each open
     * voice chat that has that member as a participant.
     */
    public void processGroupVoiceChatUpdate(GroupCallModels.GroupVoiceChatParticipantUpdate update, boolean fromUpdate) {
        if (update == null || update.participant_object_guid_type == null) {
            return;
        }
        // processParticipantsUpdate takes a list, so the single update is wrapped in one.
        ArrayList<GroupCallModels.GroupVoiceChatParticipantUpdate> updates = new ArrayList<>();
        updates.add(update);
        for (ChatCall chatCall : voiceChatCalls.values()) {
            // Only calls whose participants map already holds the member's guid are touched; a
            // call that does not know the member yet gets nothing here.
            if (chatCall.participants.containsKey(update.participant_object_guid_type.object_guid)) {
                chatCall.processParticipantsUpdate(updates, fromUpdate);
            }
        }
    }

    /** Removes a member from a group on the server (a ban with action Set). */
    public Observable<MessangerOutput<BanGroupMembersOutput>> removeGroupMember(String groupGuid, String memberGuid) {
        // Returned as is: the caller subscribes and picks the thread the reply is observed on.
        return getApiController().banGroupMember(new BanGroupMemberInput(groupGuid, memberGuid, BanGroupMemberInput.ActionEnum.Set));
    }

    /**
     * What this account knows about one chat, for the screens that show or manage it: its list
     * item, the stored user, group, channel or bot record, and for a group or channel the
     * server's current info and chat (with the user's rights), for a bot its chat as getUserInfo
     * answers it, which also update the stored state. When the server cannot be reached the
     * stored state alone is emitted. The six hint arguments are records a caller may already
     * hold; none is needed here.
     */
    public Observable<ChatInfo> resolveChat(final String guid, final ChatObject.ChatType type, Object hint1, Object hint2, Object hint3, Object hint4, Object hint5, Object hint6) {
        // One ChatInfo is built up front and filled in by both steps, and it is this same object
        // that is emitted.
        final ChatInfo info = new ChatInfo(accountId);
        info.guid = guid;
        info.type = type;
        info.timestamp = System.currentTimeMillis();
        // The stored records are read inside fromCallable on an io thread, so the database reads
        // never run on the subscribing thread.
        return Observable.fromCallable(new java.util.concurrent.Callable<ChatInfo>() {
            @Override
            public ChatInfo call() {
                // The list item comes from memory, not the database; a chat never loaded into
                // chatsByGuid gives null here.
                info.cachedChat = chatsByGuid.get(guid);
                if (type == ChatObject.ChatType.User) {
                    info.userInfo = findUser(guid);
                } else if (type == ChatObject.ChatType.Group) {
                    info.groupInfo = getDatabaseHelper().getGroupInfoByGuid(guid);
                } else if (type == ChatObject.ChatType.Channel) {
                    info.channelInfo = getDatabaseHelper().getChannelInfo(guid);
                } else if (type == ChatObject.ChatType.Bot) {
                    info.botInfo = getDatabaseHelper().getBotInfo(guid);
                }
                return info;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<ChatInfo, Observable<ChatInfo>>() {
            @Override
            public Observable<ChatInfo> apply(final ChatInfo local) {
                // Only groups, channels and bots ask the server; users and other types emit the
                // stored state just as it was read.
                if (type == ChatObject.ChatType.Group) {
                    // onErrorReturnItem emits the local record if the request fails, so a caller
                    // without a connection still gets a ChatInfo holding the stored state instead
                    // of an error.
                    return getApiController().getGroupInfo(new GetGroupInfoInput2(guid))
                            .observeOn(Schedulers.io())
                            .map(new Function<MessangerOutput<GetGroupInfoOutput2>, ChatInfo>() {
                                @Override
                                public ChatInfo apply(MessangerOutput<GetGroupInfoOutput2> output) {
                                    // The server's group record replaces the stored one in both
                                    // the emitted info and the database. Its chat goes through
                                    // updateChat with save, so the list and the database get the
                                    // same state and the item's time only moves forward.
                                    if (output.data != null && output.data.group != null) {
                                        local.groupInfo = output.data.group;
                                        getDatabaseHelper().saveGroupInfo(output.data.group);
                                    }
                                    if (output.data != null && output.data.chat != null) {
                                        local.cachedChat = updateChat(output.data.chat, output.data.timestamp, true);
                                    }
                                    return local;
                                }
                            }).onErrorReturnItem(local);
                } else if (type == ChatObject.ChatType.Channel) {
                    // Mirrors the group branch for channels, with the same fallback to the stored
                    // state.
                    return getApiController().getChannelInfo(new GetChannelInfoInput2(guid))
                            .observeOn(Schedulers.io())
                            .map(new Function<MessangerOutput<GetChannelInfoOutput2>, ChatInfo>() {
                                @Override
                                public ChatInfo apply(MessangerOutput<GetChannelInfoOutput2> output) {
                                    if (output.data != null && output.data.channel != null) {
                                        local.channelInfo = output.data.channel;
                                        getDatabaseHelper().saveChannelInfo(output.data.channel);
                                    }
                                    if (output.data != null && output.data.chat != null) {
                                        local.cachedChat = updateChat(output.data.chat, output.data.timestamp, true);
                                    }
                                    return local;
                                }
                            }).onErrorReturnItem(local);
                } else if (type == ChatObject.ChatType.Bot) {
                    // A bot's chat, with its status for this user, comes with the bot's user info.
                    return ContactsManager.getInstance(accountId).getUserInfo(guid).map(info -> {
                        // Only the cached chat is taken from the user info; the stored bot record
                        // read in the first step is kept.
                        local.cachedChat = info.cachedChat;
                        return local;
                    }).onErrorReturnItem(local);
                }
                return Observable.just(local);
            }
        });
    }

    /** The same as resolveChat. */
    public Observable<ChatInfo> getChatInfo(String guid, ChatObject.ChatType type, Object hint1, Object hint2, Object hint3, Object hint4, Object hint5, Object hint6) {
        return resolveChat(guid, type, hint1, hint2, hint3, hint4, hint5, hint6);
    }

    /** Hands a voice chat update to the open voice chat of its chat, if there is one. */
    public void processGroupCallUpdate(GroupCallModels.GroupVoiceChatUpdate update) {
        if (update == null || update.chat_guid_type == null) {
            return;
        }
        // An update for a chat with no open call is dropped, and no call is created for it.
        ChatCall chatCall = voiceChatCalls.get(update.chat_guid_type.object_guid);
        if (chatCall != null) {
            chatCall.processGroupVoiceChatUpdate(update);
        }
    }

    /**
     * Looks up chats this account knows only by guid and stores their names and avatars with
     * the users, groups, channels and bots, so later database reads find them. Emits how many
     * came back.
     */
    public Observable<Integer> fetchAbsObjects(ArrayList<String> guids) {
        // All guids go to the server in one request.
        GetAbsObjectsInput input = new GetAbsObjectsInput();
        input.objects_guids = guids;
        return getApiController().getAbsObjects(input)
                .observeOn(Schedulers.io())
                .map(new Function<MessangerOutput<GetAbsObjectsOutput>, Integer>() {
                    @Override
                    public Integer apply(MessangerOutput<GetAbsObjectsOutput> output) {
                        // A reply without objects counts as 0 and stores nothing.
                        if (output.data == null || output.data.abs_objects == null) {
                            return 0;
                        }
                        saveAbsObjects(output.data.abs_objects);
                        // The count is what the server returned, including entries that
                        // saveAbsObjects skips because they have no type.
                        return output.data.abs_objects.size();
                    }
                });
    }

    private void saveAbsObjects(ArrayList<ChatAbsObject> absObjects) {
        // Users, channels and bots are collected and written in one batch each after the loop;
        // groups are written one at a time as they are met.
        ArrayList<UserObject2> users = new ArrayList<>();
        ArrayList<ChatAbsObject> channels = new ArrayList<>();
        ArrayList<ChatAbsObject> bots = new ArrayList<>();
        for (ChatAbsObject abs : absObjects) {
            if (abs == null || abs.type == null) {
                continue;
            }
            // Only an AvatarFileInline thumbnail is carried over; any other kind leaves the avatar
            // null on the stored user or group.
            AvatarFileInline avatar = abs.avatar_thumbnail instanceof AvatarFileInline ? (AvatarFileInline) abs.avatar_thumbnail : null;
            switch (abs.type) {
                case User:
                    UserObject2 user = new UserObject2();
                    user.user_guid = abs.object_guid;
                    user.first_name = abs.first_name;
                    user.last_name = abs.last_name;
                    user.avatar_thumbnail = avatar;
                    user.is_verified = abs.is_verified;
                    user.is_deleted = abs.is_deleted;
                    users.add(user);
                    break;
                case Group:
                    GroupInfoObject group = new GroupInfoObject();
                    group.group_guid = abs.object_guid;
                    // Groups take the single title from getTitle, while users keep first and last
                    // name apart.
                    group.group_title = abs.getTitle();
                    group.avatar_thumbnail = avatar;
                    group.is_verified = abs.is_verified;
                    group.is_deleted = abs.is_deleted;
                    getDatabaseHelper().saveGroupInfo(group);
                    break;
                case Channel:
                    channels.add(abs);
                    break;
                case Bot:
                    bots.add(abs);
                    break;
                // Types other than these four are skipped.
                default:
                    break;
            }
        }
        if (!users.isEmpty()) {
            // Only name, avatar and flags are written, and an existing row keeps its contact flag.
            getDatabaseHelper().saveUsers(users, true, false, false);
        }
        // Channels and bots hand the summary objects straight to the database, whereas users and
        // groups are first copied into their own record types.
        getDatabaseHelper().saveChannelInfos(channels);
        getDatabaseHelper().updateBotInfos(bots);
    }

    /**
     * Drops every message older than upToId from the list (the caller already has those) and
     * says whether upToId was reached, that is whether nothing older is left to load. An upToId
     * of 0 or less means no limit.
     */
    public boolean removeMessagesUpTo(ArrayList<ir.velsavan.iptv.model.messenger.RGHMessage> messages, long upToId) {
        // A null list, or a limit of 0 or less, changes nothing and reports false.
        if (messages == null || upToId <= 0) {
            return false;
        }
        boolean reached = false;
        // Walking from the end means that removing index i never shifts an element not yet
        // visited. Example: ids 12, 10, 8 with upToId 10 drop 8, keep 10 because equal ids stay,
        // and return true; with upToId 5 nothing is dropped and the result is false.
        for (int i = messages.size() - 1; i >= 0; i--) {
            long id = messages.get(i).message_id;
            if (id <= upToId) {
                reached = true;
                if (id < upToId) {
                    messages.remove(i);
                }
            }
        }
        return reached;
    }

    /** Tells the server that this account has seen the chat up to messageId. */
    public void markChatSeen(String guid, ChatObject.ChatType type, long messageId) {
        ir.velsavan.iptv.model.SeenChatInput input = new ir.velsavan.iptv.model.SeenChatInput();
        // seen_list maps a chat guid to the last seen message id, so one request could cover
        // several chats; here it holds just one.
        input.seen_list.put(guid, messageId);
        getApiController().seenChat(input).subscribe(new DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.SeenChatOutput>>() {
            @Override
            public void onNext(MessangerOutput<ir.velsavan.iptv.model.SeenChatOutput> output) {
                // The local unseen count is zeroed only after the server accepts, so a failed
                // request leaves the badge as it was.
                ChatListItem item = chatsByGuid.get(guid);
                if (item != null && item.chat != null) {
                    item.chat.count_unseen = 0;
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.log(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** Shows the other side of the chat what this account is doing (typing, uploading ...). */
    public void sendChatActivity(String chatGuid, ir.velsavan.iptv.model.SendChatActivityInput.ActivityEnum activity) {
        ir.velsavan.iptv.model.SendChatActivityInput input = new ir.velsavan.iptv.model.SendChatActivityInput();
        input.object_guid = chatGuid;
        input.activity = activity;
        // The reply is ignored and only errors are logged; the request is not held by
        // compositeDisposable.
        getApiController().sendChatActivity(input).subscribe(new DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.SendChatActivityOutput>>() {
            @Override
            public void onNext(MessangerOutput<ir.velsavan.iptv.model.SendChatActivityOutput> output) {
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.log(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // ---- profile screen actions (ProfileActivity) ----

    /** The chat's info read again from the store and the server; the same as resolveChat. */
    public Observable<ChatInfo> fetchChatInfo(String guid, ChatObject.ChatType type) {
        return resolveChat(guid, type, null, null, null, null, null, null);
    }

    /** Mutes or unmutes a chat on the server and in the cached chat list. */
    public void setMute(final String guid, final boolean mute) {
        // The cached flag changes before the request is sent, so the list shows the new state at
        // once; the server reply is not used to set it.
        ChatListItem item = chatsByGuid.get(guid);
        if (item != null && item.chat != null) {
            item.chat.is_mute = mute;
        }
        ir.velsavan.iptv.model.SetChatActionInput input = new ir.velsavan.iptv.model.SetChatActionInput();
        input.object_guid = guid;
        input.action = mute ? ir.velsavan.iptv.model.SetChatActionInput.ActionEnum.Mute : ir.velsavan.iptv.model.SetChatActionInput.ActionEnum.Unmute;
        compositeDisposable.add(getApiController().setChatAction(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.SetChatActionOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<ir.velsavan.iptv.model.SetChatActionOutput> output) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /** Adds the users whose guids are listed (comma-separated) to a group. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.AddGroupmembersOutput>> addGroupMembers(String groupGuid, String memberGuids) {
        ir.velsavan.iptv.model.messenger.AddGroupMembersInput2 input = new ir.velsavan.iptv.model.messenger.AddGroupMembersInput2();
        input.group_guid = groupGuid;
        // The guids are split on commas, trimmed, and blanks are dropped. Example: "a, b,,c "
        // becomes a, b and c; a null string sends the group guid with no members.
        if (memberGuids != null) {
            for (String guid : memberGuids.split(",")) {
                if (!guid.trim().isEmpty()) {
                    input.member_guids.add(guid.trim());
                }
            }
        }
        // The reply is observed on the main thread, but subscribing is left to the caller.
        return getApiController().addGroupMembers(input).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /** Joins a channel (join true) or leaves it; the observer gets the reply on the main thread. */
    public DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.JoinChannelActionOutput>> joinOrLeaveChannel(String channelGuid, boolean join,
            DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.JoinChannelActionOutput>> observer) {
        ir.velsavan.iptv.model.JoinChannelActionInput input = new ir.velsavan.iptv.model.JoinChannelActionInput();
        input.channel_guid = channelGuid;
        input.action = join ? ir.velsavan.iptv.model.JoinChannelActionInput.ActionEnum.Join : ir.velsavan.iptv.model.JoinChannelActionInput.ActionEnum.Leave;
        // The caller's observer is returned once subscribed so that the caller can dispose it; it
        // is not added to compositeDisposable.
        return getApiController().joinChannelAction(input)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /** Leaves a group; the observer gets the reply on the main thread. */
    public DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.LeaveGroupOutput>> leaveGroup(String groupGuid,
            DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.LeaveGroupOutput>> observer) {
        ir.velsavan.iptv.model.LeaveGroupInput input = new ir.velsavan.iptv.model.LeaveGroupInput();
        input.group_guid = groupGuid;
        return getApiController().leaveGroup(input)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /** Stops a bot; the subscriber gets the reply on the main thread. */
    public void stopBot(String botGuid, DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.messenger.StopBotOutput>> subscriber) {
        ir.velsavan.iptv.model.StopBotInput input = new ir.velsavan.iptv.model.StopBotInput();
        input.bot_guid = botGuid;
        // Unlike joinOrLeaveChannel, this subscriber is held by compositeDisposable, so it ends
        // with the account's other requests.
        compositeDisposable.add(getApiController().stopBot(input)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
    }

    /**
     * Starts (or restarts) a bot by sending it the start command as a message; once sent, the
     * bot's chat info is announced as changed, so a screen showing it reads its status again. The
     * reply target is not used here.
     */
    public void startBot(String botGuid, Object startParam, Object replyTo) {
        ir.velsavan.iptv.model.SendMessageInput input = new ir.velsavan.iptv.model.SendMessageInput();
        input.object_guid = botGuid;
        input.rnd = newRnd();
        // A String parameter becomes the argument of the start command: startParam "ref" sends
        // "/start ref", while any other value, null included, sends a bare "/start".
        input.text = startParam instanceof String ? "/start " + startParam : "/start";
        // The notification is posted on the main thread only after the server accepts the message,
        // naming the bot guid and marking just the chat part as changed; on an error it is only
        // logged and nothing is posted.
        compositeDisposable.add(getApiController().sendMessage(input).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(output -> getNotificationCenter().postNotificationName(ir.jallavan.messenger.NotificationCenter.chatInfoDidLoad, botGuid,
                        java.util.EnumSet.of(ir.jallavan.messenger.NotificationCenter.ObjectInfoChangeEnum.chat)), ErrorLogger::logError));
    }

    /**
     * Sends a message. Of the many optional parts a caller may hand over, this build sends the
     * shared contact; the text and the flags are kept for the callers' shape.
     */
    public void sendMessage(String guid, ChatObject.ChatType type, Object a1, Object a2, Object a3, Object a4, Object a5,
            Object a6, Object a7, Object a8, Object a9, Object a10, ir.velsavan.iptv.model.ContactMessageObject contact,
            long replyToMessageId, boolean b1, boolean b2, boolean b3, boolean b4, Object a11, Object a12, boolean b5) {
        ir.velsavan.iptv.model.SendMessageInput input = new ir.velsavan.iptv.model.SendMessageInput();
        input.object_guid = guid;
        // Every send gets a fresh rnd, and the reply id is copied as given, 0 included.
        input.rnd = newRnd();
        input.reply_to_message_id = replyToMessageId;
        input.contact_message = contact;
        // a1 becomes the text only when it is a String; any other value leaves the text unset.
        if (a1 instanceof String) {
            input.text = (String) a1;
        }
        postMessage(input);
    }

    /** A random positive int, as StoryObject makes its rnd: the answer's message carries it as RGHMessage.rnd, an int. */
    static int newRnd() {
        // nextInt(Integer.MAX_VALUE - 1) gives 0 to 2147483645, so adding 1 yields 1 to
        // 2147483646: never 0 or negative, and always within an int.
        return new java.util.Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    private void postMessage(ir.velsavan.iptv.model.SendMessageInput input) {
        // The reply is ignored; failures are only logged.
        compositeDisposable.add(getApiController().sendMessage(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput> output) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Opens the profile screen of a user, group, channel, bot or service over the main activity.
     * The summary object, when given, fills the cached chat's title and avatar until the full info
     * arrives; the other arguments are records callers may hold and are not needed here.
     */
    public void openUserProfile(String guid, ChatObject.ChatType type, Object hint1, Object hint2, Object hint3, Object hint4, Object hint5,
            ChatAbsObject absObject, boolean fromChat) {
        // Nothing opens without the main activity or a guid.
        ir.velsavan.iptv.activity.MainActivity activity = ApplicationLoader.mainActivity;
        if (activity == null || guid == null) {
            return;
        }
        ChatInfo info = new ChatInfo(accountId);
        info.guid = guid;
        // The type comes from the argument, else from the summary object, else User; a call with
        // neither therefore opens a user profile.
        info.type = type != null ? type : (absObject != null && absObject.type != null ? absObject.type : ChatObject.ChatType.User);
        info.cachedChat = chatsByGuid.get(guid);
        if (info.type == ChatObject.ChatType.User) {
            // The stored user, or the signed-in user, is preferred; a user built from the summary
            // carries only guid, names and avatar.
            info.userInfo = findUser(guid);
            if (info.userInfo == null && absObject != null) {
                info.userInfo = new UserObject2();
                info.userInfo.user_guid = guid;
                info.userInfo.first_name = absObject.first_name;
                info.userInfo.last_name = absObject.last_name;
                info.userInfo.avatar_thumbnail = absObject.avatar_thumbnail;
            }
            // What is stored is shown at once; the screen re-reads it a minute later at the earliest.
            info.timestamp = System.currentTimeMillis();
        }
        // For types other than User the record carries only guid, type and cached chat, with
        // timestamp still 0.
        activity.presentFragment(new ir.jallavan.ui.ProfileActivity(info));
    }

    /**
     * Opens the chat screen of a user, group, channel or bot over the main activity; the other
     * arguments are records callers may hold and are not needed here.
     */
    public void openChat(String guid, ChatObject.ChatType type, Object hint1, Object hint2, UserObject2 user, Object hint3, Object hint4,
            Object hint5, boolean fromProfile) {
        ir.velsavan.iptv.activity.MainActivity activity = ApplicationLoader.mainActivity;
        if (activity == null || guid == null) {
            return;
        }
        // Only the guid and the type reach the chat screen.
        activity.presentFragment(new ir.velsavan.iptv.fragment.messanger.ChatFragment(guid, type));
    }

    /** The chat's page of messages below maxId, newest first, as OlderLoader gives it (the local cache, else the server). */
    public Observable<ir.velsavan.iptv.model.LoadMessagesResult> loadOlderMessages(ChatInfo info, long maxId) {
        // just(0) followed by observeOn moves the work onto an io thread; the emitted 0 only
        // triggers flatMap, which hands it to OlderLoader.
        return Observable.just(0).observeOn(Schedulers.io()).flatMap(new OlderLoader(this, info.guid, maxId, 0, info));
    }

    /**
     * The chat's page of messages of one kind (media, files, voice, music, links) up to maxId,
     * newest first, as FilteredLoader gives it (the local cache, else the server).
     */
    public Observable<ir.velsavan.iptv.model.LoadMessagesResult> loadFilteredMessages(ChatInfo info, long maxId,
            ir.velsavan.iptv.model.GetMessagesInput.FilterTypeEnum filterType) {
        // Starts on an io thread the same way as loadOlderMessages, with the filter passed on to
        // FilteredLoader.
        return Observable.just(0).observeOn(Schedulers.io()).flatMap(new FilteredLoader(this, info.guid, maxId, filterType, 0, info));
    }

    /**
     * Loads the account's chat list at the signed-in start, so that the lists of chats (the share
     * sheet, the chat picker) show them before any is opened: the saved list first, then every page
     * of getChats, which is saved; then chatsListUpdated is posted. Emits how many chats are known.
     */
    public Observable<Integer> loadChats() {
        return Observable.fromCallable(new java.util.concurrent.Callable<Integer>() {
            @Override
            public Integer call() {
                // chats and chatUpdateTimes are parallel lists read by the same index, so each
                // saved chat gets its own update times.
                ir.velsavan.iptv.messanger.sqlite.DatabaseHelper.ChatListResult saved = getDatabaseHelper().getChatList();
                for (int i = 0; i < saved.chats.size(); i++) {
                    ChatListItem item = new ChatListItem(accountId);
                    item.chat = saved.chats.get(i);
                    item.updateTimes = saved.chatUpdateTimes.get(i);
                    item.refreshDisplay();
                    // putIfAbsent keeps any item already in memory, which may hold newer server
                    // state than the saved row.
                    chatsByGuid.putIfAbsent(item.chat.object_guid, item);
                }
                return saved.chats.size();
            }
        }).subscribeOn(Schedulers.io()).flatMap(saved -> fetchChats(null)).map(fetched -> {
            // Posted only after the last page is stored. The count emitted is the size of the
            // whole map, saved and fetched chats together, not the number fetched.
            getNotificationCenter().postNotificationNameOnUIThread(ir.jallavan.messenger.NotificationCenter.chatsListUpdated);
            return chatsByGuid.size();
        });
    }

    /** Puts the chats of the getChats page from startId and of the pages after it into the list and the database. */
    private Observable<Integer> fetchChats(String startId) {
        // A null start id asks for the first page.
        ir.velsavan.iptv.model.GetChatsInput input = new ir.velsavan.iptv.model.GetChatsInput();
        input.start_id = startId;
        return getApiController().getChats(input).observeOn(Schedulers.io()).flatMap(output -> {
            ArrayList<ChatListItem> items = new ArrayList<>();
            // Each chat's own time becomes its update time; updateChat runs without save so that
            // the whole page is written in one saveChats call.
            for (ChatObject chat : output.data.chats) {
                ChatListItem item = updateChat(chat, chat.time, false);
                if (item != null) {
                    items.add(item);
                }
            }
            // Each page is stored before the next is requested, so an error on a later page keeps
            // the pages already stored.
            getDatabaseHelper().saveChats(items, true);
            // Paging stops when has_continue is false or no next id is given. Each page adds one
            // nested flatMap, and only the last page's count reaches the caller.
            if (output.data.has_continue && output.data.next_start_id != null) {
                return fetchChats(output.data.next_start_id);
            }
            return Observable.just(items.size());
        });
    }

    /**
     * Rebuilds chats from chatsByGuid in list order (latest change first) on a background thread
     * and emits how many there are; callers read chats after it emits.
     */
    public Observable<Integer> getChatsObservable() {
        return Observable.fromCallable(new java.util.concurrent.Callable<Integer>() {
            @Override
            public Integer call() {
                // The values are copied first, so the sort works on a snapshot while other threads
                // go on changing the map.
                ArrayList<ChatListItem> sorted = new ArrayList<>(chatsByGuid.values());
                Collections.sort(sorted, new java.util.Comparator<ChatListItem>() {
                    @Override
                    public int compare(ChatListItem a, ChatListItem b) {
                        // Comparing b before a puts the newest first: with a at 200 and b at 100,
                        // compare returns -1 and a comes first.
                        return Long.compare(b.getUpdateTimestamp(), a.getUpdateTimestamp());
                    }
                });
                // The lock keeps two rebuilds from interleaving their clear and addAll.
                synchronized (chats) {
                    chats.clear();
                    chats.addAll(sorted);
                }
                return sorted.size();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** A user from the local store, or the signed-in user (who is not stored as a contact). */
    private UserObject2 findUser(String guid) {
        // The signed-in user is checked only when the store has no row for the guid.
        UserObject2 user = getDatabaseHelper().getUser(guid);
        if (user == null) {
            UserObject2 me = getAppPreferences().getCurrentUser();
            if (me != null && guid != null && guid.equals(me.user_guid)) {
                user = me;
            }
        }
        return user;
    }
}
