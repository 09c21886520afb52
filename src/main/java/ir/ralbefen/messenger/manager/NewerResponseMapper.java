/*
 * Turns a newer-messages response into a LoadMessagesResult. It saves the fetched span to the
 * database, or marks it empty, and stores the dialog state when none is stored yet. It reads
 * minId, chatGuid and the manager from its NewerLoader.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.GetMessagesOutput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.MessangerOutput;

import java.util.Collections;

import io.reactivex.functions.Function;

/**
 * Maps a newer-messages API response to a LoadMessagesResult,
 * persisting messages to local DB and reversing message order.
 */
class NewerResponseMapper implements Function<MessangerOutput<GetMessagesOutput.NewGetMessagesOutput>, ObservableSource<LoadMessagesResult>> {

    private final NewerLoader loader;

    NewerResponseMapper(NewerLoader loader) {
        this.loader = loader;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(MessangerOutput<GetMessagesOutput.NewGetMessagesOutput> result) throws Exception {
        if (result.data.messages.size() > 0) {
            // The saved span runs from minId + 1 to new_min_id - 1: minId 100 and new_min_id 151
            // give 101 to 150.
            loader.manager.getDatabaseHelper().saveMessages(loader.chatGuid, result.data.messages, loader.minId + 1, result.data.new_min_id - 1);
        } else if (result.data.has_continue) {
            // With no messages but more on the server, the same span is recorded as empty; with no
            // messages and nothing more, nothing is written.
            loader.manager.getDatabaseHelper().saveEmptyInterval(loader.chatGuid, loader.minId + 1, result.data.new_min_id - 1);
        }
        if (loader.manager.getMessengerPreferences().getDialogMessageState(loader.chatGuid) == null && result.data.state != null && !result.data.state.isEmpty())
            loader.manager.getMessengerPreferences().setDialogMessageStateWithTime(loader.chatGuid, result.data.state, result.data.timestamp);

        // Reversal happens after the save, so the database gets the server's order and the caller
        // gets the reverse.
        Collections.reverse(result.data.messages);

        LoadMessagesResult r = new LoadMessagesResult();
        r.messages = result.data.messages;
        r.has_continue_newer = result.data.has_continue;
        // Same minus-one step as the saved span's upper end; unlike the older and interval paths,
        // no removeMessagesUpTo call is made here.
        r.new_min_id = result.data.new_min_id - 1;
        return Observable.just(r);
    }
}
