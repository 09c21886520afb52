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
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.UserObject2;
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

    private static final Map<Integer, MessengerManager2> instances = new ConcurrentHashMap<>();

    /** The account's chats as shown in lists, keyed by object guid. */
    public final Map<String, ChatListItem> chatsByGuid = new ConcurrentHashMap<>();

    /** Group voice chats by the guid of their group or channel. */
    private final Map<String, ChatCall> voiceChatCalls = new ConcurrentHashMap<>();

    private Disposable folderSync;

    /**
     * What one screen knows about one chat: its guid and type, the user behind it for a private
     * chat, the list item of the chat and when this was put together.
     */
    public static class ChatInfo {
        public final int account;
        public String guid;
        public ChatObject.ChatType type;
        public UserObject2 userInfo;
        public ChatListItem cachedChat;
        public long timestamp;

        public ChatInfo(int account) {
            this.account = account;
        }
    }

    public MessengerManager2(int accountId) {
        super(accountId);
    }

    public static MessengerManager2 getInstance(int accountId) {
        MessengerManager2 manager = instances.get(accountId);
        if (manager == null) {
            synchronized (MessengerManager2.class) {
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
        synchronized (MessengerManager2.class) {
            for (MessengerManager2 manager : instances.values()) {
                manager.chatsByGuid.clear();
                manager.voiceChatCalls.clear();
                if (manager.folderSync != null) {
                    manager.folderSync.dispose();
                }
            }
            instances.clear();
        }
    }

    /**
     * Forgets how far contacts were synced, as ContactsManager does when the server reports an
     * old state, so the next sync fetches every contact again from the first page.
     */
    public void resetContacts() {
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
        if (members == null) {
            return;
        }
        for (InChatMember member : members) {
            if (member == null || member.promoted_by_object_guid == null || member.promoted_by_object_guid.isEmpty()) {
                continue;
            }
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
        if (chat == null || chat.object_guid == null) {
            return null;
        }
        ChatListItem item = chatsByGuid.get(chat.object_guid);
        if (item == null) {
            item = new ChatListItem(accountId);
            chatsByGuid.put(chat.object_guid, item);
        }
        item.chat = chat;
        if (timestamp > item.getUpdateTimestamp()) {
            item.setUpdateTimestamp(timestamp);
        }
        item.refreshDisplay();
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
        if (update.action == ChatUpdateObject.ChatUpdateAction.Delete) {
            chatsByGuid.remove(update.object_guid);
            getDatabaseHelper().deleteChat(update.object_guid);
        } else {
            updateChat(update.chat, update.timestamp, true);
        }
    }

    public void processChatUpdates(ArrayList<ChatUpdateObject> updates) {
        if (updates == null) {
            return;
        }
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
        long lastSync = preferences.getLongPref(MessengerPreferences.Key.lastTimeSyncFolders, 0);
        if (!force && System.currentTimeMillis() - lastSync < FOLDER_SYNC_INTERVAL_MS) {
            return;
        }
        if (folderSync != null && !folderSync.isDisposed()) {
            return;
        }
        folderSync = getApiController().getFolders(new GetFoldersInput())
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<MessangerOutput<GetFoldersOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetFoldersOutput> output) {
                        if (output.data != null) {
                            preferences.putFoldersState(ApplicationLoader.getGson().toJson(output.data));
                            preferences.setLongPref(MessengerPreferences.Key.lastTimeSyncFolders, System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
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
        ChatCall chatCall = voiceChatCalls.get(guid);
        if (chatCall == null && create) {
            chatCall = new ChatCall(accountId);
            chatCall.chatId = guid;
            chatCall.call = new GroupCallModels.GroupVoiceChat();
            voiceChatCalls.put(guid, chatCall);
        }
        return chatCall;
    }

    /** Hands a voice chat update to the open voice chat of its chat, if there is one. */
    public void processGroupCallUpdate(GroupCallModels.GroupVoiceChatUpdate update) {
        if (update == null || update.chat_guid_type == null) {
            return;
        }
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
        GetAbsObjectsInput input = new GetAbsObjectsInput();
        input.objects_guids = guids;
        return getApiController().getAbsObjects(input)
                .observeOn(Schedulers.io())
                .map(new Function<MessangerOutput<GetAbsObjectsOutput>, Integer>() {
                    @Override
                    public Integer apply(MessangerOutput<GetAbsObjectsOutput> output) {
                        if (output.data == null || output.data.abs_objects == null) {
                            return 0;
                        }
                        saveAbsObjects(output.data.abs_objects);
                        return output.data.abs_objects.size();
                    }
                });
    }

    private void saveAbsObjects(ArrayList<ChatAbsObject> absObjects) {
        ArrayList<UserObject2> users = new ArrayList<>();
        ArrayList<ChatAbsObject> channels = new ArrayList<>();
        ArrayList<ChatAbsObject> bots = new ArrayList<>();
        for (ChatAbsObject abs : absObjects) {
            if (abs == null || abs.type == null) {
                continue;
            }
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
                default:
                    break;
            }
        }
        if (!users.isEmpty()) {
            // Only name, avatar and flags are written, and an existing row keeps its contact flag.
            getDatabaseHelper().saveUsers(users, true, false, false);
        }
        getDatabaseHelper().saveChannelInfos(channels);
        getDatabaseHelper().updateBotInfos(bots);
    }
}
