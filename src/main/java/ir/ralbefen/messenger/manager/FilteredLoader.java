/*
 * Produces one LoadMessagesResult for a page of messages of a single filter type, older than
 * maxId, in one chat. It first asks the database helper for up to 60 filtered messages and, if it
 * gets a non-null list, emits that list marked as coming from the database. If the list is null
 * and the cached chat's access list is present but lacks ViewMessages, it emits an empty page with
 * both continuation flags false. Otherwise it sends a server request, moves to the IO scheduler,
 * and hands the response to FilteredResponseMapper, which reads this loader's package-visible
 * fields.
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
 * Loads older messages with a filter type from local DB or server API.
 */
class FilteredLoader implements Function<Integer, ObservableSource<LoadMessagesResult>> {

    final MessengerManager2 manager;
    final String chatGuid;
    /**
     * Upper bound for both the database fetch and the server request's max_id;
     * FilteredResponseMapper also checks it for zero when it picks the upper end of the range it
     * saves.
     */
    final long maxId;
    final GetMessagesInput.FilterTypeEnum filterType;
    /**
     * Passed to manager.removeMessagesUpTo on both the database path and the server path, and its
     * result decides has_continue_older.
     */
    final long upToId;
    MessengerManager2.ChatInfo chatInfo;

    FilteredLoader(MessengerManager2 manager, String chatGuid,
                  long maxId, GetMessagesInput.FilterTypeEnum filterType, long upToId, MessengerManager2.ChatInfo cache) {
        this.manager = manager;
        this.chatGuid = chatGuid;
        this.maxId = maxId;
        this.filterType = filterType;
        this.upToId = upToId;
        this.chatInfo = cache;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(Integer i) throws Exception {
        // Only the database fetch uses this count; the server request takes its limit from
        // manager.unreadMessages instead.
        int requestCount = 60;
        // A null list, not an empty one, sends control on to the access check and the server; an
        // empty non-null list is still returned as a database page.
        ArrayList<RGHMessage> messagesInDb = manager.getDatabaseHelper().fetchMessagesWithHoles(chatGuid, maxId, requestCount, true, filterType);

        boolean haveAllDbMessages;
        if (messagesInDb != null) {
            LoadMessagesResult result = new LoadMessagesResult();
            result.messages = messagesInDb;
            result.has_continue_older = true;
            haveAllDbMessages = manager.removeMessagesUpTo(messagesInDb, upToId);
            // The older flag is the inverse of what removeMessagesUpTo returns for this list.
            result.has_continue_older = !haveAllDbMessages;
            result.isFromDb = true;
            // An empty page never claims more older messages: a false return with 0 messages gives
            // has_continue_older false, while a false return with 5 messages leaves it true.
            if (!haveAllDbMessages && result.messages.size() == 0)
                result.has_continue_older = false;
            return Observable.just(result);
        }
        else if (chatInfo.cachedChat.chat.access != null && !chatInfo.cachedChat.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
            // Reached only when the database returned null and the chat's access list exists
            // without ViewMessages; a null access list falls through to the server request.
            LoadMessagesResult result;
            result = new LoadMessagesResult();
            result.messages = new ArrayList<>();
            result.has_continue_older = false;
            result.has_continue_newer = false;
            return Observable.just(result);

        } else {
            GetMessagesInput input = new GetMessagesInput(chatGuid);
            input.limit = manager.unreadMessages;
            input.object_guid = chatGuid;
            input.max_id = maxId;
            input.filter_type = filterType;
            input.sort = GetMessagesInput.SortType.FromMax;

            // observeOn moves the response onto the IO scheduler, so the database writes in
            // FilteredResponseMapper run there.
            return manager.getApiController().getMessages(input)
                    .observeOn(IoScheduler.io())
                    .flatMap(new FilteredResponseMapper(this));
        }
    }
}
