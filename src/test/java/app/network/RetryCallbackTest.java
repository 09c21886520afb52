/*
 * Exercises RetryCallback and NetworkRetryQueue with a real Retrofit service against the test
 * backend. The first test fills a basket, then makes getBasketStatus fail through an OkHttp
 * interceptor that throws while a flag is set. The callback shows a toast and is queued. Firing
 * onAvailable on every registered ConnectivityManager callback then makes the queue send the call
 * again. The second test shows that a failure on a cancelled call leaves the queue's size
 * unchanged.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import api.MessengerService;
import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.EmptyInputObject;
import ir.velsavan.iptv.model.GetBasketStatusOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MessengerInput;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import testsupport.TestBackend;

/** A call that failed for lack of network is retried once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class RetryCallbackTest {

    // Offline, the call fails, the user is told it will be retried, and it is queued;
    // when a network comes up, the queued call goes again and its answer arrives.
    @Test
    public void failedCallIsRetriedWhenTheNetworkIsBack() throws Exception {
        String auth = TestBackend.signIn("989370000021");
        JsonObject item = new JsonObject();
        item.addProperty("store_id", "s21");
        item.addProperty("item_id", "i21");
        item.addProperty("count", 2);
        // Seeds the basket so the status answer has a known total: one line with count 2.
        TestBackend.call("addToBasket", item, auth);

        AtomicBoolean offline = new AtomicBoolean(true);
        // An IOException thrown here reaches Retrofit as a call failure, the same path a missing
        // network takes. Clearing the flag lets later requests through unchanged.
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (offline.get()) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        }).build();
        MessengerService service = new Retrofit.Builder().baseUrl(TestBackend.get().url()).client(http)
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                .callbackExecutor(Runnable::run)
                .build().create(MessengerService.class);
        Call<MessangerOutput<GetBasketStatusOutput>> call = service.getBasketStatus(TestBackend.get().url(),
                new MessengerInput<>("getBasketStatus", new EmptyInputObject(), auth));

        AtomicReference<GetBasketStatusOutput> answer = new AtomicReference<>();
        // Only onResponse is overridden. onFailure comes from RetryCallback, and that is what
        // shows the toast and queues the call.
        RetryCallback<MessangerOutput<GetBasketStatusOutput>> callback = new RetryCallback<MessangerOutput<GetBasketStatusOutput>>(call) {
            @Override
            public void onResponse(Call<MessangerOutput<GetBasketStatusOutput>> c, Response<MessangerOutput<GetBasketStatusOutput>> response) {
                answer.set(response.body().data);
            }
        };
        call.enqueue(callback);
        String told = RuntimeEnvironment.getApplication().getString(R.string.conneciton_internet_failed_message);
        // The toast is the sign that the failure was handled, and answer must still be empty
        // because no response has come.
        TestBackend.await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(answer.get());

        offline.set(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calling onAvailable on every listener the shadow holds plays the network coming back,
        // and the retry queue is expected to be one of these listeners.
        for (ConnectivityManager.NetworkCallback listener : shadowOf(cm).getNetworkCallbacks()) {
            listener.onAvailable(cm.getActiveNetwork());
        }
        TestBackend.await(() -> answer.get() != null);
        assertEquals(2, answer.get().total_items);
        // There is one retry: the first attempt failed and the second succeeded, and total_items
        // is 2 from the seeded basket.
        assertEquals(1, callback.retryCount);
        // After the retry succeeds, the queue no longer holds the callback.
        assertTrue(NetworkRetryQueue.getInstance().callbacks.isEmpty());
    }

    // A call cancelled on purpose is not queued for a retry.
    @Test
    public void cancelledCallIsNotQueued() throws Exception {
        MessengerService service = new Retrofit.Builder().baseUrl(TestBackend.get().url())
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                .build().create(MessengerService.class);
        Call<MessangerOutput<GetBasketStatusOutput>> call = service.getBasketStatus(TestBackend.get().url(),
                new MessengerInput<>("getBasketStatus", new EmptyInputObject(), null));
        // The queue is a singleton shared across tests, so its size is compared before and after
        // rather than against zero.
        int before = NetworkRetryQueue.getInstance().callbacks.size();
        // The call is cancelled before any enqueue. onFailure is then called by hand with a
        // Canceled IOException, so the callback meets a cancelled call.
        call.cancel();
        new RetryCallback<MessangerOutput<GetBasketStatusOutput>>(call) {
            @Override
            public void onResponse(Call<MessangerOutput<GetBasketStatusOutput>> c, Response<MessangerOutput<GetBasketStatusOutput>> response) {
            }
        }.onFailure(call, new IOException("Canceled"));
        assertEquals(before, NetworkRetryQueue.getInstance().callbacks.size());
    }
}
