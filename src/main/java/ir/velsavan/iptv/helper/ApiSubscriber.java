/*
 * A base observer whose shared onError runs onComplete, so a subclass does its tidy-up in
 * onComplete alone.
 */
package ir.velsavan.iptv.helper;

import android.util.Log;

import api.ApiException;
import io.reactivex.observers.DisposableObserver;

/**
 * Observer for backend calls whose screens tidy up (hide progress, re-enable buttons) in
 * onComplete. A stream that fails never completes, so the default onError logs the failure and
 * then runs onComplete itself: a subclass that calls super.onError gets the same tidy-up after a
 * server refusal (api.ApiException) or a network failure as after success.
 */
public abstract class ApiSubscriber<T> extends DisposableObserver<T> {

    private static final String TAG = "ApiSubscriber";

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // A server refusal is logged by its status fields without a stack trace, while other
            // failures are logged with the throwable.
            Log.w(TAG, "server refused the call: " + apiException.status + " / " + apiException.statusDetail);
        } else {
            Log.w(TAG, "call failed", e);
        }
        // This runs whatever onComplete the subclass defines. The stream itself never calls
        // onComplete after an error, so this is the only path to it.
        onComplete();
    }

    @Override
    public void onComplete() {
    }
}
