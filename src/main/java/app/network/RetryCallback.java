/*
 * A Retrofit callback that, on any failure not caused by cancelling, queues itself in the shared
 * NetworkRetryQueue. retry() counts the attempt and enqueues a clone of the stored call, because a
 * Call runs only once.
 */
package app.network;

import ir.velsavan.iptv.ApplicationLoader;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RetryCallback<T> implements Callback<T> {
    public int retryCount = 0;
    private final Call<T> call;

    public RetryCallback(Call<T> call) {
        this.call = call;
    }

    public void retry() {
        retryCount++;
        call.clone().enqueue(this);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) {
            NetworkRetryQueue.getInstance().queueForInternet(ApplicationLoader.applicationContext, this);
        }
    }
}
