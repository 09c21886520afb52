/*
 * Reshapes a newest-messages response into the interval output that IntervalResultMapper expects.
 * The constructor ignores its argument.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;

import ir.velsavan.iptv.model.GetMessagesIntervalOutput;
import ir.velsavan.iptv.model.GetMessagesOutput;
import ir.velsavan.iptv.model.MessangerOutput;

import java.util.Collections;

import io.reactivex.functions.Function;

/**
 * Maps a newest-messages response to an interval output.
 */
class IntervalResponseMapper implements Function<MessangerOutput<GetMessagesOutput.NewGetMessagesOutput>, Observable<MessangerOutput<GetMessagesIntervalOutput>>> {
    IntervalResponseMapper(IntervalRequester intervalRequester) {
    }

    @Override
    public Observable<MessangerOutput<GetMessagesIntervalOutput>> apply(MessangerOutput<GetMessagesOutput.NewGetMessagesOutput> newGetMessagesOutputMessangerOutput) throws Exception {
        MessangerOutput<GetMessagesIntervalOutput> result = new MessangerOutput<>();
        result.data = new GetMessagesIntervalOutput();
        // The reversal is done in place on the server's list; IntervalResultMapper reverses it
        // again, so on this path the caller ends up with the server's order.
        Collections.reverse(newGetMessagesOutputMessangerOutput.data.messages);
        result.data.messages = newGetMessagesOutputMessangerOutput.data.messages;
        // The page starts from the newest message, so it is marked as having nothing newer.
        result.data.new_has_continue = false;
        result.data.old_has_continue = newGetMessagesOutputMessangerOutput.data.has_continue;
        // new_max_id becomes old_max_id, which IntervalResultMapper uses as the lower end of an
        // empty interval and, plus 1, as the result's new_max_id; new_min_id keeps its default.
        result.data.old_max_id = newGetMessagesOutputMessangerOutput.data.new_max_id;
        result.data.state = newGetMessagesOutputMessangerOutput.data.state;
        result.data.timestamp = newGetMessagesOutputMessangerOutput.data.timestamp;
        return Observable.just(result);
    }
}
