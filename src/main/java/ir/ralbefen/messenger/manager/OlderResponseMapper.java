/*
 * Turns an older-messages response into a LoadMessagesResult. It saves the messages or an empty
 * interval below the loader's maxId and stores the dialog state when none is stored yet. It reads
 * maxId, upToId, chatGuid and the manager from its OlderLoader.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.GetMessagesOutput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.MessangerOutput;

import io.reactivex.functions.Function;

/**
 * Maps an older-messages API response to a LoadMessagesResult,
 * persisting messages to local DB.
 */
class OlderResponseMapper implements Function<MessangerOutput<GetMessagesOutput.NewGetMessagesOutput>, ObservableSource<LoadMessagesResult>> {

    private final OlderLoader loader;

    OlderResponseMapper(OlderLoader loader) {
        this.loader = loader;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(MessangerOutput<GetMessagesOutput.NewGetMessagesOutput> result) throws Exception {
        // This runs before the save, so the list saved is the same one this call received.
        boolean haveAllMessages = loader.manager.removeMessagesUpTo(result.data.messages, loader.upToId);

        if (result.data.messages.size() > 0) {
            // The span runs from new_max_id + 1 up to maxId while more remain, otherwise from 0 up
            // to maxId.
            loader.manager.getDatabaseHelper().saveMessages(loader.chatGuid,
                    result.data.messages,
                    result.data.has_continue ? result.data.new_max_id + 1 : 0,
                    loader.maxId);
        } else if (!result.data.has_continue) {
            // Nothing returned and nothing more: the whole span from 1 to maxId is recorded as
            // empty.
            loader.manager.getDatabaseHelper().saveEmptyInterval(loader.chatGuid, 1, loader.maxId);
        } else {
            // Nothing returned but more remain: maxId 500 and new_max_id 399 record 400 to 500 as
            // empty.
            loader.manager.getDatabaseHelper().saveEmptyInterval(loader.chatGuid, result.data.new_max_id + 1, loader.maxId);
        }

        if (loader.manager.getMessengerPreferences().getDialogMessageState(loader.chatGuid) == null && result.data.state != null && !result.data.state.isEmpty())
            loader.manager.getMessengerPreferences().setDialogMessageStateWithTime(loader.chatGuid, result.data.state, result.data.timestamp);

        LoadMessagesResult r = new LoadMessagesResult();
        r.messages = result.data.messages;
        r.has_continue_older = result.data.has_continue && !haveAllMessages;
        // The next page's bound is one above the server's new_max_id, matching the lower end used
        // when saving.
        r.new_max_id = result.data.new_max_id + 1;
        return Observable.just(r);
    }
}
