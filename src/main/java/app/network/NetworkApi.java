/*
 * Builds one Retrofit service per account, with 30-second timeouts and a JSON converter, and
 * passes every endpoint call through enqueue. Each public method makes its call, queues it and
 * returns it at once, so the caller can cancel it. enqueue filters the replies: a callback's
 * onResponse runs only for a successful status with a body, and onFailure runs for everything
 * else. The base address is read once, when an account's instance is made, so a later change to
 * the property does not reach an existing instance.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ActionOnObjectInput;
import ir.velsavan.iptv.model.GetBuyServiceInput;
import ir.velsavan.iptv.model.GetListInput;
import ir.velsavan.iptv.model.GetListPayInput;
import ir.velsavan.iptv.model.GetNewsListInput;
import ir.velsavan.iptv.model.GetTokenPayInput;
import ir.velsavan.iptv.model.InviteFriendInput;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One account's gateway to the content server (news, comments, invitations, internet packages):
 * it posts through the Retrofit interface app.network.ApiService, whose bodies and replies are
 * bare models, and hands each reply to a NetworkCallback on the main thread.
 *
 * The server address is the system property "content.url" (default https://content.example/).
 * The endpoints that take their URL from the caller are posted to that address plus the
 * endpoint's name.
 */
public class NetworkApi {

    /** Used when the "content.url" property is not set. */
    public static final String DEFAULT_BASE_URL = "https://content.example/";

    /** Hears a reply (HTTP success with a body) or a failure (no answer, or an empty one). */
    public interface NetworkCallback {
        void onResponse(Call call, Response response);

        void onFailure(Call call, Throwable t);
    }

    /**
     * One instance per account id, made on first use.
     */
    private static final Map<Integer, NetworkApi> instances = new ConcurrentHashMap<>();

    public final int accountId;
    private final String baseUrl;
    private final ApiService service;

    private NetworkApi(int accountId) {
        this.accountId = accountId;
        // Read once here. The same string serves as Retrofit's base and as the start of the full
        // URLs that the endpoint methods build.
        this.baseUrl = baseUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit runs its callbacks on this executor; posting them to the main looper's handler
        // is what puts every NetworkCallback on the main thread.
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash, which is why baseUrl
        // always appends one.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                .build()
                .create(ApiService.class);
    }

    public static NetworkApi getInstance(int accountId) {
        NetworkApi api = instances.get(accountId);
        if (api == null) {
            // Checked again under the lock, so two threads racing to create a new account still
            // get one shared instance.
            synchronized (NetworkApi.class) {
                api = instances.get(accountId);
                if (api == null) {
                    api = new NetworkApi(accountId);
                    instances.put(accountId, api);
                }
            }
        }
        return api;
    }

    /** The content server's address from the "content.url" property, or the default; ends in "/". */
    public static String baseUrl() {
        String url = System.getProperty("content.url");
        // A blank value counts as unset, and the value is trimmed before use. A trailing slash is
        // added when missing, so the base plus an endpoint name never runs two words together.
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** Invites a friend by number (inviteFriend); the reply is an InviteFriendOutput. */
    public Call inviteFriend(InviteFriendInput input, NetworkCallback callback) {
        return enqueue(service.inviteFriend(input), callback);
    }

    /** Likes, rates or comments on a content item (doActionOnObject); the reply is a StatusOutput. */
    public Call doAction(ActionOnObjectInput input, NetworkCallback callback) {
        return enqueue(service.doActionOnObject(baseUrl + "doActionOnObject", input), callback);
    }

    /** The news categories (getNewsCategoryList); the reply is a GetNewsCategoryListOutput. */
    public Call getNewsCategoryList(NetworkCallback callback) {
        return enqueue(service.getNewsCategoryList(baseUrl + "getNewsCategoryList"), callback);
    }

    /** One page of a news category (fetchNewsList); the reply is a GetNewsListOutput. */
    public Call fetchNewsList(GetNewsListInput input, NetworkCallback callback) {
        return enqueue(service.fetchNewsList(baseUrl + "fetchNewsList", input), callback);
    }

    /** A payment session for this device and user (getTokenPay); the reply is a GetTokenPayOutput2. */
    public Call getPayToken(GetTokenPayInput input, NetworkCallback callback) {
        return enqueue(service.getTokenPay(baseUrl + "getTokenPay", input), callback);
    }

    /** A list of purchase choices (getListPay); the reply is a GetListPayOutput2. */
    public Call getListPay(GetListPayInput input, NetworkCallback callback) {
        return enqueue(service.getListPay(baseUrl + "getListPay", input), callback);
    }

    /** Asks to buy a package with the payment session (getBuyService); the reply is a GetBuyServiceOutput2. */
    public Call getBuyService(GetBuyServiceInput input, NetworkCallback callback) {
        return enqueue(service.getBuyService(baseUrl + "getBuyService", input), callback);
    }

    /** One page of a banner list (getList); the reply is a GetListOutput of BannerObjectAbs. */
    public Call getBannerList(GetListInput input, NetworkCallback callback) {
        return enqueue(service.getBannerList(input), callback);
    }

    /**
     * Raw Call and Callback types let one helper serve every endpoint, whatever its reply type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Call enqueue(Call call, final NetworkCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                // With no callback the call still runs, and its reply is dropped.
                if (callback == null) {
                    return;
                }
                // A non-2xx status, or a 2xx with no body, becomes a failure that carries the
                // status: a 404 arrives as IllegalStateException("HTTP 404"), and a 204 as "HTTP
                // 204".
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailure(c, new IllegalStateException("HTTP " + response.code()));
                } else {
                    callback.onResponse(c, response);
                }
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                if (callback != null) {
                    // A missing answer, a timeout or a cancelled call arrives here with its own
                    // Throwable, unchanged.
                    callback.onFailure(c, t);
                }
            }
        });
        // Returns the same call that was queued, so the caller can cancel it.
        return call;
    }
}
