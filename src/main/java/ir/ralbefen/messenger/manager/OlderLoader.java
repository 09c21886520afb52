/*
 * Produces one LoadMessagesResult of messages older than maxId in one chat. It first asks the
 * database helper for up to lastSyncCount messages and, if it gets a non-null list, emits it
 * marked as coming from the database, with has_continue_older taken from removeMessagesUpTo. If
 * the list is null and the cached access list is present but lacks ViewMessages, it emits an empty
 * page. Otherwise it requests the server, sorted from maxId, and OlderResponseMapper handles the
 * response on the IO scheduler using this loader's fields.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

import app.rx.IoScheduler;
import io.reactivex.functions.Function;

/**
 * Loads older messages (before maxId) from local DB first,
 * then falls back to server via API if not in DB.
 */
class OlderLoader implements Function<Integer, ObservableSource<LoadMessagesResult>> {

    final MessengerManager2 manager;
    final String chatGuid;
    final long maxId;
    final long upToId;
    private final MessengerManager2.ChatInfo chatInfo;

    OlderLoader(MessengerManager2 manager, String chatGuid,
                long maxId, long upToId, MessengerManager2.ChatInfo cache) {
        this.manager = manager;
        this.chatGuid = chatGuid;
        this.maxId = maxId;
        this.upToId = upToId;
        this.chatInfo = cache;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(Integer i) throws Exception {
        // A null list, not an empty one, sends control to the access check and the server.
        ArrayList<RGHMessage> messagesInDb = manager.getDatabaseHelper().getMessagesWithHoles(chatGuid, maxId, manager.lastSyncCount);
        boolean haveAllMessages;
        if (messagesInDb != null) {
            LoadMessagesResult result = new LoadMessagesResult();
            result.messages = messagesInDb;
            result.has_continue_older = true;
            // The older flag is the inverse of this return value.
            haveAllMessages = manager.removeMessagesUpTo(messagesInDb, upToId);
            result.has_continue_older = !haveAllMessages;
            result.isFromDb = true;
            // A false return with an empty list still ends paging: 0 messages gives
            // has_continue_older false.
            if (!haveAllMessages && result.messages.size() == 0)
                result.has_continue_older = false;
            return Observable.just(result);

        } else if (chatInfo.cachedChat.chat.access != null && !chatInfo.cachedChat.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
            LoadMessagesResult result;
            result = new LoadMessagesResult();
            result.messages = new ArrayList<>();
            result.has_continue_older = false;
            result.has_continue_newer = false;
            return Observable.just(result);

        } else {
            GetMessagesInput input = new GetMessagesInput(chatGuid);
            // The server limit comes from manager.unreadMessages, while the database fetch used
            // lastSyncCount.
            input.limit = manager.unreadMessages;
            input.object_guid = chatGuid;
            input.max_id = maxId;
            input.sort = GetMessagesInput.SortType.FromMax;
            return manager.getApiController().getMessages(input)
                    .observeOn(IoScheduler.io())
                    .flatMap(new OlderResponseMapper(this));
        }
    }
}
