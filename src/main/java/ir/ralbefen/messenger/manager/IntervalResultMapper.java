/*
 * Turns an interval response into a LoadMessagesResult, saves the messages or an empty interval to
 * the database, and stores the dialog's message state when none is stored yet. It reads chatGuid,
 * upToId and the manager from the IntervalLoader that built it.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.GetMessagesIntervalOutput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.MessangerOutput;

import java.util.Collections;

import logging.ErrorLogger;
import io.reactivex.functions.Function;

/**
 * Maps the server's interval response into a LoadMessagesResult,
 * persisting to DB.
 */
class IntervalResultMapper implements Function<MessangerOutput<GetMessagesIntervalOutput>, ObservableSource<LoadMessagesResult>> {

    private final IntervalLoader loader;

    IntervalResultMapper(IntervalLoader loader) {
        this.loader = loader;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(MessangerOutput<GetMessagesIntervalOutput> result) throws Exception {
        // Reversal comes before removeMessagesUpTo and before the save, so both see the reversed
        // order.
        Collections.reverse(result.data.messages);
        boolean haveAllMessages = loader.manager.removeMessagesUpTo(result.data.messages, loader.upToId);
        boolean loggingEnabled = ErrorLogger.enabled;

        if (result.data.messages.size() > 0) {
            // The lower bound is the last message's id while older messages remain, and 0
            // otherwise; the upper bound is the first message's id. With first id 120 and last id
            // 80 the saved range is 80 to 120, or 0 to 120 when old_has_continue is false.
            loader.manager.getDatabaseHelper().saveMessages(loader.chatGuid, result.data.messages,
                    result.data.old_has_continue ? result.data.messages.get(result.data.messages.size() - 1).message_id : 0,
                    result.data.messages.get(0).message_id);
        } else {
            // An empty page records the span from old_max_id to new_min_id as holding no messages.
            loader.manager.getDatabaseHelper().saveEmptyInterval(loader.chatGuid, result.data.old_max_id, result.data.new_min_id);
        }
        // The state is written only when none is stored for this chat yet and the server sent a
        // non-empty one.
        if (loader.manager.getMessengerPreferences().getDialogMessageState(loader.chatGuid) == null && result.data.state != null && !result.data.state.isEmpty())
            loader.manager.getMessengerPreferences().setDialogMessageStateWithTime(loader.chatGuid, result.data.state, result.data.timestamp);

        LoadMessagesResult r = new LoadMessagesResult();
        r.messages = result.data.messages;
        r.has_continue_newer = result.data.new_has_continue;
        r.has_continue_older = result.data.old_has_continue && !haveAllMessages ;
        // Both bounds step one past the server's values: old_max_id 79 gives new_max_id 80, and
        // new_min_id 121 gives new_min_id 120.
        r.new_max_id = result.data.old_max_id + 1;
        r.new_min_id = result.data.new_min_id - 1;
        return Observable.just(r);
    }
}
