/*
 * Produces one LoadMessagesResult of messages newer than minId. It first asks the database helper
 * for up to lastSyncCount messages starting at minId + 1 and returns a non-empty list reversed,
 * marked as coming from the database. An empty list leads to the ViewMessages access check, which
 * yields an empty page, or else to a server request sorted from the minimum. That response is
 * handled on the IO scheduler by NewerResponseMapper, which reads this loader's fields.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;
import java.util.Collections;

import app.rx.IoScheduler;
import io.reactivex.functions.Function;

/**
 * Loads newer messages (after minId) from local DB first,
 * then falls back to server via API if not in DB.
 */
class NewerLoader implements Function<Integer, ObservableSource<LoadMessagesResult>> {

    final MessengerManager2 manager;
    final String chatGuid;
    final long minId;
    private final MessengerManager2.ChatInfo chatInfo;

    NewerLoader(MessengerManager2 manager, String chatGuid,
                long minId, MessengerManager2.ChatInfo cache) {
        this.manager = manager;
        this.chatGuid = chatGuid;
        this.minId = minId;
        this.chatInfo = cache;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(Integer i) throws Exception {
        // Starting at minId + 1 leaves out message minId itself; an empty list, not null, is what
        // sends control onward.
        ArrayList<RGHMessage> messagesInDb = manager.getDatabaseHelper().loadMessagesFromHoles(chatGuid, minId + 1, manager.lastSyncCount);
        if (messagesInDb.size() > 0) {
            Collections.reverse(messagesInDb);
            LoadMessagesResult result = new LoadMessagesResult();
            result.messages = messagesInDb;
            result.isFromDb = true;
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
            // The server limit comes from manager.unreadMessages, not lastSyncCount.
            input.limit = manager.unreadMessages;
            input.object_guid = chatGuid;
            // Mirrors the database start point, so minId is excluded here too.
            input.min_id = minId + 1;
            input.sort = GetMessagesInput.SortType.FromMin;
            return manager.getApiController().getMessages(input)
                    .observeOn(IoScheduler.io())
                    .flatMap(new NewerResponseMapper(this));
        }
    }
}
