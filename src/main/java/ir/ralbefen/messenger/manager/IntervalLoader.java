/*
 * Produces one LoadMessagesResult holding messages around middleMessageId. A chat whose access
 * list lacks ViewMessages gets an empty database-marked page at once. Otherwise the database is
 * asked for lastSyncCount messages on each side of the middle message, and a non-empty list is
 * reversed and returned. An empty list starts the server chain, IntervalRequester then
 * IntervalResultMapper, both on the IO scheduler, which read this loader's package-visible fields.
 * Only exceptions thrown while this method runs are caught and logged, giving an empty page;
 * failures inside the returned server chain reach the subscriber.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;
import java.util.Collections;

import app.rx.IoScheduler;
import logging.ErrorLogger;
import io.reactivex.functions.Function;

/**
 * Loads an interval of messages (around a middle message) from
 * local DB first, then falls back to server via
 * {@link IntervalRequester}.
 */
class IntervalLoader implements Function<Integer, ObservableSource<LoadMessagesResult>> {

    final MessengerManager2 manager;
    final String chatGuid;
    /**
     * Zero makes IntervalRequester fetch the newest messages instead of an interval.
     */
    final long middleMessageId;
    final long upToId;
    private final MessengerManager2.ChatInfo chatInfo;

    IntervalLoader(MessengerManager2 manager, MessengerManager2.ChatInfo cache, String chatGuid,
                   long middleMessageId, long upToId) {
        this.manager = manager;
        this.chatInfo = cache;
        this.chatGuid = chatGuid;
        this.middleMessageId = middleMessageId;
        this.upToId = upToId;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(Integer index) throws Exception {
        try {
            // Chat and access are both null-checked; a null access list skips this early return.
            if (chatInfo.cachedChat.chat != null && chatInfo.cachedChat.chat.access != null && !chatInfo.cachedChat.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                LoadMessagesResult r = new LoadMessagesResult();
                r.messages = new ArrayList<>();
                r.has_continue_older = false;
                r.has_continue_newer = false;
                r.isFromDb = true;
                return Observable.just(r);
            }

            // The same lastSyncCount is passed for both the count before and the count after the
            // middle message.
            ArrayList<RGHMessage> messagesInDb = manager.getDatabaseHelper().getMessagesAround(
                    chatGuid, middleMessageId, manager.lastSyncCount, manager.lastSyncCount);
            boolean haveAllMessages = false;

            if (messagesInDb.size() > 0) {
                // The list is reversed before removeMessagesUpTo, so that call sees the reversed
                // order.
                Collections.reverse(messagesInDb);
                haveAllMessages = manager.removeMessagesUpTo(messagesInDb, upToId);
            }

            if (messagesInDb.size() > 0) {
                LoadMessagesResult result = new LoadMessagesResult();
                result.messages = messagesInDb;

                // has_continue_older is only ever forced false here; otherwise it keeps the
                // LoadMessagesResult default.
                if (haveAllMessages)
                    result.has_continue_older = false;

                result.isFromDb = true;
                return Observable.just(result);

            } else if (chatInfo.cachedChat.chat != null && chatInfo.cachedChat.chat.access != null && !chatInfo.cachedChat.chat.access.contains(ChatObject.ChatAccessEnum.ViewMessages)) {
                LoadMessagesResult r = new LoadMessagesResult();
                r.messages = new ArrayList<>();
                r.has_continue_older = false;
                r.has_continue_newer = false;
                return Observable.just(r);

            } else {
                // The seed value 0 is ignored by IntervalRequester; it only starts the chain on
                // the IO scheduler.
                return Observable.just(0)
                        .observeOn(IoScheduler.io())
                        .flatMap(new IntervalRequester(this))
                        .observeOn(IoScheduler.io())
                        .flatMap(new IntervalResultMapper(this));
            }

        } catch (Exception error) {
            ErrorLogger.log(error);
        }
        // Reached only after a caught exception: an empty list with every flag at its default.
        LoadMessagesResult result = new LoadMessagesResult();
        result.messages = new ArrayList<>();
        return Observable.just(result);
    }
}
