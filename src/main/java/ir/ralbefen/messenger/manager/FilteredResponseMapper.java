/*
 * Turns the server's answer for a filtered older page into a LoadMessagesResult and records the
 * fetched id range in the database under the loader's filter type. It reads chatGuid, maxId,
 * upToId, filterType and the manager from the FilteredLoader that created it.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import ir.velsavan.iptv.model.GetMessagesOutput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.MessangerOutput;

import io.reactivex.functions.Function;

/**
 * Maps a filtered API response to a LoadMessagesResult and persists to DB.
 */
class FilteredResponseMapper implements Function<MessangerOutput<GetMessagesOutput.NewGetMessagesOutput>, ObservableSource<LoadMessagesResult>> {

    private final FilteredLoader loader;

    FilteredResponseMapper(FilteredLoader loader) {
        this.loader = loader;
    }

    @Override
    public ObservableSource<LoadMessagesResult> apply(MessangerOutput<GetMessagesOutput.NewGetMessagesOutput> result) throws Exception {
        // This runs before the save, so the list given to saveMessagesWithFilter is the same list
        // this call received.
        boolean haveAllMessages = loader.manager.removeMessagesUpTo(result.data.messages, loader.upToId);

        if (result.data.messages.size() > 0) {
            // The lower bound is the last message's id while the server reports more, and 1
            // otherwise; the upper bound is maxId, or the first message's id when maxId is 0. With
            // first id 90, last id 50, has_continue true and maxId 0 the saved range is 50 to 90;
            // with has_continue false and maxId 100 it is 1 to 100.
            loader.manager.getDatabaseHelper().saveMessagesWithFilter(loader.chatGuid,
                    result.data.messages,
                    result.data.has_continue ? result.data.messages.get(result.data.messages.size() - 1).message_id : 1L,
                    loader.maxId != 0 ? loader.maxId : result.data.messages.get(0).message_id,
                    loader.filterType);
        } else if (!result.data.has_continue) {
            // With no messages and nothing more on the server, the media holes for this filter are
            // cleared from 1 up to maxId.
            loader.manager.getDatabaseHelper().clearMediaMessageHoles(loader.chatGuid, 1, loader.maxId, loader.filterType);
        }

        LoadMessagesResult r = new LoadMessagesResult();
        r.messages = result.data.messages;
        // isFromDb and has_continue_newer stay at their defaults on this path.
        r.has_continue_older = result.data.has_continue && !haveAllMessages;
        return Observable.just(r);
    }
}
