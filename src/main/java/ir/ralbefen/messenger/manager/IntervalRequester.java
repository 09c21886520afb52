/*
 * Picks the server call for IntervalLoader. A nonzero middleMessageId requests the interval around
 * that message. A zero id requests the newest messages sorted from the maximum and passes them
 * through IntervalResponseMapper, so IntervalResultMapper receives the same interval output shape
 * on both paths.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;

import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.GetMessagesIntervalInput;
import ir.velsavan.iptv.model.GetMessagesIntervalOutput;
import ir.velsavan.iptv.model.MessangerOutput;

import io.reactivex.functions.Function;

/**
 * Fetches an interval of messages from server when they are not in local DB.
 * If middleMessageId is 0, it fetches the most recent messages.
 */
class IntervalRequester implements Function<Integer, Observable<MessangerOutput<GetMessagesIntervalOutput>>> {

    private final IntervalLoader loader;

    IntervalRequester(IntervalLoader loader) {
        this.loader = loader;
    }

    @Override
    public Observable<MessangerOutput<GetMessagesIntervalOutput>> apply(Integer i) throws Exception {
        // Any nonzero id, including a negative one, takes the interval request.
        if (loader.middleMessageId != 0) {
            GetMessagesIntervalInput input = new GetMessagesIntervalInput();
            input.object_guid = loader.chatGuid;
            input.middle_message_id = loader.middleMessageId;
            return loader.manager.getApiController().getMessagesInterval(input);

        } else {
            // Apart from the chat guid, only sort is set; limit and max_id keep the
            // GetMessagesInput defaults.
            GetMessagesInput getMessagesInput = new GetMessagesInput(loader.chatGuid);
            getMessagesInput.object_guid = loader.chatGuid;
            getMessagesInput.sort = GetMessagesInput.SortType.FromMax;
            return loader.manager.getApiController().getMessages(getMessagesInput)
                    .flatMap(new IntervalResponseMapper(this));
        }
    }
}
