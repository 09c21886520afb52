/*
 * Sends the app's messenger API requests for one account and reports each reply through a
 * MessangerCallback. getInstance keeps one instance per account id. Each instance builds one
 * Retrofit with Gson and a callback executor that runs on the main thread, then creates every
 * service proxy from it. Most public methods wrap their input in a MessengerInput that carries the
 * operation name and the account's session token, then pass the call to enqueue. The two
 * part-upload methods send raw bytes with headers instead of that wrapper. Every reply is sorted
 * the same three ways: no body goes to onFailure, a non-OK status to onApiError, and OK to
 * onSuccess with the reply's data.
 */
package ir.velsavan.iptv.apiMessanger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.CheckUsernameInput;
import ir.velsavan.iptv.model.CheckUsernameOutput;
import ir.velsavan.iptv.model.InstaGetProfileInfoInput;
import ir.velsavan.iptv.model.UpdateUsernameInput;
import ir.velsavan.iptv.model.UpdateUsernameOutput;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MessengerInput;
import ir.velsavan.iptv.model.SendFileOutput;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Callback-style uploads of file parts for one account (the chunked messenger uploader). Each part
 * is posted raw to the upload URL that requestSendFile handed out, in the header form of
 * api.MessengerService.sendFile, and its reply is handed to a MessangerCallback.
 */
public class MessangerApi {

    /** What a part upload reports: a non-OK reply, the reply's data, or a transport failure. */
    public interface MessangerCallback {
        /**
         * Receives the whole output, not just its data, so the listener can read the status the
         * server gave.
         */
        void onApiError(MessangerOutput response);

        /**
         * The data arrives typed as Object, so each caller casts it to the output type of the
         * endpoint it called.
         */
        void onSuccess(Call call, Object response);

        /**
         * Also called when the reply has no parseable body; the throwable is then an
         * IllegalStateException whose message holds the HTTP code.
         */
        void onFailure(Call call, Throwable t);
    }

    /** The one endpoint used here, declared as api.MessengerService.sendFile declares it. */
    interface PartService {
        @POST()
        Call<MessangerOutput<SendFileOutput>> sendFile(@Url String url, @Body RequestBody body, @Header("part-number") int partNumber, @Header("total-part") String totalPart, @Header("auth") String auth, @Header("access-hash-send") String accessHashSend, @Header("file-id") String fileId, @Header("chunk-size") int chunkSize);
    }

    /** The page (photo-network profile) endpoints, declared as api.MessengerService declares them. */
    interface ProfileService {
        /**
         * The read and the update both answer with InstaGetProfileInfoOutput, so one parse covers
         * both replies.
         */
        @POST()
        Call<MessangerOutput<InstaGetProfileInfoOutput>> getInstaProfileInfo(@Url String url, @Body MessengerInput<InstaGetProfileInfoInput> input);

        @POST()
        Call<MessangerOutput<InstaGetProfileInfoOutput>> updateInstaProfile(@Url String url, @Body MessengerInput<InstaUpdateProfileInput> input);
    }

    /** The username endpoints, declared as api.MessengerApi declares them. */
    interface UsernameService {
        /**
         * This method and checkUsername take and return the same types; only the operation name
         * placed in the envelope tells them apart.
         */
        @POST()
        Call<MessangerOutput<CheckUsernameOutput>> isExistUsername(@Url String url, @Body MessengerInput<CheckUsernameInput> input);

        @POST()
        Call<MessangerOutput<CheckUsernameOutput>> checkUsername(@Url String url, @Body MessengerInput<CheckUsernameInput> input);

        @POST()
        Call<MessangerOutput<UpdateUsernameOutput>> updateUsername(@Url String url, @Body MessengerInput<UpdateUsernameInput> input);
    }

    /** The photo-network search endpoints, declared as api.MessengerService declares getInstaHashTags. */
    interface SearchService {
        @POST()
        Call<MessangerOutput<InstaGetHashTagsOutput>> getInstaHashTags(@Url String url, @Body MessengerInput<InstaGetListInput> input);

        @POST()
        Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfiles(@Url String url, @Body MessengerInput<InstaGetListInput> input);

        /** The popular hashtags; the reply has the same shape as a hashtag search. */
        @POST()
        Call<MessangerOutput<InstaGetHashTagsOutput>> getHashtagList(@Url String url, @Body MessengerInput<InstaGetListInput> input);

        /** The search screen's categories, declared as api.MessengerService declares it. */
        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.GetSearchStructureOutput>> getSearchStructure(@Url String url, @Body MessengerInput input);
    }

    /** The mini-app endpoints, declared as api.MessengerService declares them. */
    interface MiniAppService {
        /**
         * Mini-app calls may target an address other than the app's server; callers route it
         * through orBase.
         */
        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.SearchBotSelectionOutput>> searchBotSelection(@Url String url, @Body MessengerInput<ir.velsavan.iptv.model.SearchBotSelectionInput> input);

        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.GetBotSelectionOutput>> getBotSelection(@Url String url, @Body MessengerInput<ir.velsavan.iptv.model.GetBotSelectionInput> input);

        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.GetPaymentTokenOutput>> getPaymentToken(@Url String url, @Body MessengerInput<ir.velsavan.iptv.model.GetPaymentTokenInput> input);

        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.RequestSendFileMiniFunctionOutput>> requestSendFileMini(@Url String url, @Body MessengerInput<ir.velsavan.iptv.model.RequestSendFileMiniFunctionInput> input);

        /**
         * Unlike PartService.sendFile, this sends total-part as an int and sends no chunk-size
         * header.
         */
        @POST()
        Call<MessangerOutput<ir.velsavan.iptv.model.SendFileMiniFunctionOutput>> sendFileMiniFunction(@Url String url, @Body RequestBody body, @Header("part-number") int partNumber, @Header("total-part") int totalPart, @Header("auth") String auth, @Header("access-hash-send") String accessHashSend, @Header("file-id") String fileId);
    }

    /**
     * Keyed by account id. Because the map is concurrent, getInstance can read it without the
     * lock. Nothing removes entries, so an instance lasts as long as the process.
     */
    private static final Map<Integer, MessangerApi> instances = new ConcurrentHashMap<>();

    /**
     * Picks the ApiMessangerClient whose session token goes on each request. The token is read at
     * send time, so a changed token applies to the next call.
     */
    private final int accountId;
    private final PartService service;
    private final ProfileService profileService;
    private final SearchService searchService;
    private final UsernameService usernameService;
    private final MiniAppService miniAppService;
    /** The shop and photo-network endpoints as api.MessengerService declares them. */
    private final api.MessengerService messengerService;

    private MessangerApi(int accountId) {
        this.accountId = accountId;
        // Retrofit requires a base URL even though every call here passes its own address. The
        // base URL is read only once, here.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiMessangerClient.baseUrl())
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                // Replies reach the callbacks on the main thread, as this class promises.
                .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                .build();
        // Every proxy is created once and shares the same OkHttpClient and main-thread executor.
        service = retrofit.create(PartService.class);
        profileService = retrofit.create(ProfileService.class);
        searchService = retrofit.create(SearchService.class);
        usernameService = retrofit.create(UsernameService.class);
        miniAppService = retrofit.create(MiniAppService.class);
        messengerService = retrofit.create(api.MessengerService.class);
    }

    public static MessangerApi getInstance(int accountId) {
        // This first read takes no lock, so repeat lookups stay cheap.
        MessangerApi api = instances.get(accountId);
        if (api == null) {
            synchronized (MessangerApi.class) {
                // The second read inside the lock keeps the instance single. For example, if
                // threads A and B both miss account 3, A builds and stores it, and B then finds
                // A's instance here instead of building another.
                api = instances.get(accountId);
                if (api == null) {
                    api = new MessangerApi(accountId);
                    instances.put(accountId, api);
                }
            }
        }
        return api;
    }

    /**
     * Posts one part; the account's session token goes as "auth" and the part's length as
     * "chunk-size". The callback hears the reply's data when its status is OK.
     */
    public void uploadPart(String url, byte[] data, int partNumber, int totalParts, String accessHashSend, String fileId, final MessangerCallback callback) {
        // The part's bytes are the whole body, sent as octet-stream with no JSON envelope.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        String auth = ApiMessangerClient.getInstance(accountId).sessionToken;
        // The total is turned into text for its header, so 5 becomes "5". data.length becomes
        // chunk-size, so a 1000-byte last part reports 1000.
        service.sendFile(url, body, partNumber, String.valueOf(totalParts), auth, accessHashSend, fileId, data.length)
                .enqueue(new Callback<MessangerOutput<SendFileOutput>>() {
                    @Override
                    public void onResponse(Call<MessangerOutput<SendFileOutput>> call, Response<MessangerOutput<SendFileOutput>> response) {
                        // Retrofit leaves the body null when the HTTP status is not a success, so
                        // a 500 reply reaches the listener as onFailure with "HTTP 500".
                        MessangerOutput<SendFileOutput> output = response.body();
                        if (output == null) {
                            callback.onFailure(call, new IllegalStateException("HTTP " + response.code()));
                        } else if (output.status != MessangerOutput.EnumStatus.OK) {
                            callback.onApiError(output);
                        } else {
                            callback.onSuccess(call, output.data);
                        }
                    }

                    @Override
                    public void onFailure(Call<MessangerOutput<SendFileOutput>> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
    }

    /** Reads a page (getInstaProfileInfo); the callback hears the InstaGetProfileInfoOutput. */
    public Call<MessangerOutput<InstaGetProfileInfoOutput>> getProfileInfo(InstaGetProfileInfoInput input, MessangerCallback callback) {
        // The base address itself is posted to; the operation name in the envelope chooses what
        // the server does.
        return enqueue(profileService.getInstaProfileInfo(ApiMessangerClient.baseUrl(), envelope("getInstaProfileInfo", input)), callback);
    }

    /** Changes a page (updateInstaProfile); the callback hears the page as it is now. */
    public Call<MessangerOutput<InstaGetProfileInfoOutput>> updateProfile(InstaUpdateProfileInput input, MessangerCallback callback) {
        return enqueue(profileService.updateInstaProfile(ApiMessangerClient.baseUrl(), envelope("updateInstaProfile", input)), callback);
    }

    /** Hashtags matching input.content (getInstaHashTags); the callback hears the InstaGetHashTagsOutput. */
    public Call<MessangerOutput<InstaGetHashTagsOutput>> searchHashTags(InstaGetListInput input, MessangerCallback callback) {
        return enqueue(searchService.getInstaHashTags(ApiMessangerClient.baseUrl(), envelope("getInstaHashTags", input)), callback);
    }

    /** Pages whose username matches input.username (getInstaProfiles); the callback hears the InstaGetProfilesOutput. */
    public Call<MessangerOutput<InstaGetProfilesOutput>> searchProfiles(InstaGetListInput input, MessangerCallback callback) {
        return enqueue(searchService.getInstaProfiles(ApiMessangerClient.baseUrl(), envelope("getInstaProfiles", input)), callback);
    }

    /** The popular hashtags (getHashtagList); the callback hears an InstaGetHashTagsOutput. */
    public Call<MessangerOutput<InstaGetHashTagsOutput>> getHashTagList(InstaGetListInput input, MessangerCallback callback) {
        return enqueue(searchService.getHashtagList(ApiMessangerClient.baseUrl(), envelope("getHashtagList", input)), callback);
    }

    /** A mini app's (or the server's) selection choices matching input.search_text, from the given address. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.SearchBotSelectionOutput>> searchBotSelection(String url, ir.velsavan.iptv.model.SearchBotSelectionInput input, MessangerCallback callback) {
        // A null or empty address falls back to the app's server through orBase.
        return enqueue(miniAppService.searchBotSelection(orBase(url), envelope("searchBotSelection", input)), callback);
    }

    /** One page of a mini app's selection choices, from the given address. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.GetBotSelectionOutput>> getBotSelection(String url, ir.velsavan.iptv.model.GetBotSelectionInput input, MessangerCallback callback) {
        return enqueue(miniAppService.getBotSelection(orBase(url), envelope("getBotSelection", input)), callback);
    }

    /** How to pay for a mini-app payment button (getPaymentToken); the callback hears the GetPaymentTokenOutput. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.GetPaymentTokenOutput>> requestPaymentToken(ir.velsavan.iptv.model.GetPaymentTokenInput input, MessangerCallback callback) {
        return enqueue(miniAppService.getPaymentToken(ApiMessangerClient.baseUrl(), envelope("getPaymentToken", input)), callback);
    }

    /** A slot for a file a mini-app button uploads (requestSendFileMini), at the given address. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.RequestSendFileMiniFunctionOutput>> requestSendFileMini(String url, ir.velsavan.iptv.model.RequestSendFileMiniFunctionInput input, MessangerCallback callback) {
        return enqueue(miniAppService.requestSendFileMini(orBase(url), envelope("requestSendFileMini", input)), callback);
    }

    /** Posts one part of a mini-app upload raw to the slot's upload_url (sendFileMiniFunction). */
    public Call<MessangerOutput<ir.velsavan.iptv.model.SendFileMiniFunctionOutput>> sendFileMiniFunction(String url, byte[] data, int partNumber, int totalParts, String accessHashSend, String fileId, MessangerCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        // Unlike the selection calls, the address is used exactly as given, with no fallback to
        // the base URL. The token is read from the account's client on every part.
        return enqueue(miniAppService.sendFileMiniFunction(url, body, partNumber, totalParts, ApiMessangerClient.getInstance(accountId).sessionToken, accessHashSend, fileId), callback);
    }

    /** The address given, or the app's server when none is. */
    private static String orBase(String url) {
        // For example, null or "" gives ApiMessangerClient.baseUrl(), and any other string is
        // returned unchanged.
        return url == null || url.isEmpty() ? ApiMessangerClient.baseUrl() : url;
    }

    /** The search screen's categories (getSearchStructure); the callback hears the GetSearchStructureOutput. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.GetSearchStructureOutput>> getSearchStructure(MessangerCallback callback) {
        // An empty JsonObject serializes as {}, so the envelope still carries an input field.
        return enqueue(searchService.getSearchStructure(ApiMessangerClient.baseUrl(), envelope("getSearchStructure", new com.google.gson.JsonObject())), callback);
    }

    /** Whether a photo-network page has this username (isExistUsername); the callback hears a CheckUsernameOutput. */
    public Call<MessangerOutput<CheckUsernameOutput>> checkMelvavioUsername(CheckUsernameInput input, MessangerCallback callback) {
        return enqueue(usernameService.isExistUsername(ApiMessangerClient.baseUrl(), envelope("isExistUsername", input)), callback);
    }

    /** Whether an account or channel has this username (checkUsername); the callback hears a CheckUsernameOutput. */
    public Call<MessangerOutput<CheckUsernameOutput>> checkUsername(CheckUsernameInput input, MessangerCallback callback) {
        return enqueue(usernameService.checkUsername(ApiMessangerClient.baseUrl(), envelope("checkUsername", input)), callback);
    }

    /** Takes the username for the account (updateUsername); the callback hears an UpdateUsernameOutput. */
    public Call<MessangerOutput<UpdateUsernameOutput>> updateUsername(UpdateUsernameInput input, MessangerCallback callback) {
        return enqueue(usernameService.updateUsername(ApiMessangerClient.baseUrl(), envelope("updateUsername", input)), callback);
    }

    /** Marks a sale notification read or unread (setInstaRead); the callback hears the bare reply. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Call setInstaRead(ir.velsavan.iptv.model.InstaSetReadInput input, MessangerCallback callback) {
        // The raw cast lets this reply type pass through enqueue's generic signature. The callback
        // still receives output.data as Object.
        return enqueue((Call) messengerService.setInstaRead(ApiMessangerClient.baseUrl(), envelope("setInstaRead", input)), callback);
    }

    /** How many items the shopping basket holds (getBasketStatus); the callback hears the GetBasketStatusOutput. */
    public Call<MessangerOutput<ir.velsavan.iptv.model.GetBasketStatusOutput>> getBasketStatus(MessangerCallback callback) {
        // The operation takes no arguments, so an EmptyInputObject fills the input slot.
        return enqueue(messengerService.getBasketStatus(ApiMessangerClient.baseUrl(), envelope("getBasketStatus", new ir.velsavan.iptv.model.EmptyInputObject())), callback);
    }

    /** Empties the shopping basket (dropBasket); the callback hears the bare reply. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Call clearBasket(MessangerCallback callback) {
        // A freshly constructed DropBasketInput is sent, carrying whatever defaults that class
        // gives.
        return enqueue((Call) messengerService.dropBasket(ApiMessangerClient.baseUrl(), envelope("dropBasket", new ir.velsavan.iptv.model.DropBasketInput())), callback);
    }

    private <T> MessengerInput<T> envelope(String method, T input) {
        // The token is fetched here on each request rather than cached, so calls always carry the
        // account's current token.
        return new MessengerInput<>(method, input, ApiMessangerClient.getInstance(accountId).sessionToken);
    }

    /** Sends the call and hands its reply to the callback on the main thread, as uploadPart does. */
    private <O> Call<MessangerOutput<O>> enqueue(Call<MessangerOutput<O>> call, final MessangerCallback callback) {
        // Uses the same null-body, non-OK and OK sorting as uploadPart, so every endpoint reports
        // to its listener in the same way.
        call.enqueue(new Callback<MessangerOutput<O>>() {
            @Override
            public void onResponse(Call<MessangerOutput<O>> c, Response<MessangerOutput<O>> response) {
                MessangerOutput<O> output = response.body();
                if (output == null) {
                    callback.onFailure(c, new IllegalStateException("HTTP " + response.code()));
                } else if (output.status != MessangerOutput.EnumStatus.OK) {
                    callback.onApiError(output);
                } else {
                    callback.onSuccess(c, output.data);
                }
            }

            @Override
            public void onFailure(Call<MessangerOutput<O>> c, Throwable t) {
                callback.onFailure(c, t);
            }
        });
        // Returns the same Call so the caller can cancel it. It has already been enqueued, so
        // Retrofit would refuse to run it a second time; a retry needs clone().
        return call;
    }
}
