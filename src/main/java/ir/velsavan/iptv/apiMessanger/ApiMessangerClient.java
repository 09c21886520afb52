/*
 * Keeps one client per account and sends every backend operation through the same pipeline. The
 * payload is wrapped with a method name and the token held at call time, then posted through a
 * Retrofit proxy whose calls subscribe on the io scheduler. The reply is checked for an OK status
 * and then handed to the main thread. Shared state is the per-account instance map and each
 * client's volatile session token, which the constructor loads from preferences and authenticate
 * later replaces or clears. Chunk uploads and range downloads skip the envelope and pass the token
 * as a separate argument; range downloads also skip the status check and the thread switch.
 */
package ir.velsavan.iptv.apiMessanger;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import api.ApiException;
import vod.remote.dto.RelatedMediaResponse;
import vod.remote.dto.MediaResponse;
import vod.remote.dto.MediaPage;
import vod.remote.dto.EpisodeListResponse;
import mediarequest.RelatedMediaRequest;
import mediarequest.MediaPageRequest;
import mediarequest.MediaInfoRequest;
import mediarequest.LikeMediaRequest;
import mediarequest.EpisodeListRequest;
import app.home.section.SectionPage;
import app.home.section.ServiceHomePageRes;
import app.request.ServiceGetSectionItemsReq;
import app.request.ServiceHomePageReq;
import app.request.SetUserFavoriteServicesReq;
import app.request.SetUserPredictionReq;
import api.MessengerApi;
import auth.AuthCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.GetAbsObjectsInput;
import ir.velsavan.iptv.model.GetAbsObjectsOutput;
import ir.velsavan.iptv.model.GetContactInput;
import ir.velsavan.iptv.model.GetContactOutput;
import ir.velsavan.iptv.model.GetContactUpdateInput;
import ir.velsavan.iptv.model.GetContactUpdateOutput;
import ir.velsavan.iptv.model.GetEmojiResultsInput;
import ir.velsavan.iptv.model.GetObjectByUsernameInput;
import ir.velsavan.iptv.model.GetObjectByUsernameOutput;
import ir.velsavan.iptv.model.GetPollResultProfilesInput;
import ir.velsavan.iptv.model.GetUserInfoInput;
import ir.velsavan.iptv.model.GetUserInfoOutput;
import ir.velsavan.iptv.model.ImportAddressBookInput;
import ir.velsavan.iptv.model.ImportAddressBookOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MessengerInput;
import ir.velsavan.iptv.model.SearchGlobalInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesOutput;
import ir.velsavan.iptv.model.SearchGlobalOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;
import ir.velsavan.iptv.model.SignInInput;
import ir.velsavan.iptv.model.SignInOutput;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.AddAddressBookOutput;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.DeleteContactOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersOutput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersOutput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineInput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineOutput;
import ir.velsavan.iptv.model.messenger.GetFoldersInput;
import ir.velsavan.iptv.model.messenger.GetFoldersOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsMemberOutput;
import ir.velsavan.iptv.model.messenger.GetGroupMembersInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListOutput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepInput;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepOutput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordInput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordOutput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberOutput;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberOutput;
import ir.velsavan.iptv.model.messenger.getGroupAllMembersOutput;
import ir.velsavan.iptv.model.messenger.SetGroupAndChannelAdminOutput;
import ir.velsavan.iptv.model.messenger.SetGroupAdminInput;
import ir.velsavan.iptv.model.messenger.SetChannelAdminInput;
import ir.velsavan.iptv.model.messenger.BanGroupMembersOutput;
import ir.velsavan.iptv.model.messenger.BanGroupMemberInput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberOutput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessInput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.AddchannelMemberOutput;
import ir.velsavan.iptv.model.messenger.AddChannelMemberInput;
import ir.velsavan.iptv.model.messenger.GetGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.GetChannelInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetChannelInfoInput2;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.messenger.GetNotificationSettingOutput;
import ir.velsavan.iptv.model.messenger.GetPrivacySettingOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.StorySettingOutput;
import ir.velsavan.iptv.model.GetStorySettingInput;
import ir.velsavan.iptv.model.SetStorySettingInput;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessOutput;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.SetGroupDefaultAccessOutput;
import ir.velsavan.iptv.model.messenger.SetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.WallpapersOutput;
import ir.velsavan.iptv.model.messenger.GetWallpapersInput;
import ir.velsavan.iptv.model.messenger.AddWallpaperOutput;
import ir.velsavan.iptv.model.messenger.AddWallpaperInput;
import ir.velsavan.iptv.model.messenger.CheckBotQueryOutput;
import ir.velsavan.iptv.model.messenger.CheckBotQueryInput;
import ir.velsavan.iptv.model.messenger.SendBotQueryOutput;
import ir.velsavan.iptv.model.messenger.SendBotQueryInput;
import ir.velsavan.iptv.model.messenger.GetMySessionsOutput2;
import ir.velsavan.iptv.model.messenger.GetMySessionsInput2;
import ir.velsavan.iptv.model.TerminateSessionInput;
import ir.velsavan.iptv.model.messenger.TwoPasscodeStatusOutput;
import ir.velsavan.iptv.model.messenger.SetupTwoStepVerificationInput;
import ir.velsavan.iptv.model.messenger.TurnOffTwoStepInput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkOutput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkInput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkOutput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkInput;
import ir.velsavan.iptv.model.messenger.EditGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotOutput;
import ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotInput;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One account's gateway to the messenger backend. Callers hand it bare payloads; it wraps each in
 * a MessengerInput carrying the name of the api.MessengerApi method and the account's session token, posts
 * it through the Retrofit interface api.MessengerApi, and hands back the MessangerOutput on the
 * main thread. A reply whose status is not OK arrives as an api.ApiException in onError, so
 * callers' onNext sees only accepted replies.
 *
 * The backend address is the system property "backend.url" (default https://api.example/).
 * Endpoints that the interface declares with a caller-given URL are posted to the same address;
 * the method name in the envelope tells the server which list or action is meant.
 */
public class ApiMessangerClient {

    /** Used when the "backend.url" property is not set. */
    public static final String DEFAULT_BASE_URL = "https://api.example/";

    /**
     * Keyed by account id. Only getInstance adds entries and nothing in this class removes one, so
     * a client and its Retrofit proxy last for the life of the process. The concurrent map lets
     * getInstance's unlocked first lookup run alongside a put from another thread.
     */
    private static final Map<Integer, ApiMessangerClient> instances = new ConcurrentHashMap<>();

    /**
     * Fixed at construction. It picks which AppPreferences instance supplies the stored token and
     * the current user for downloads, and which instance authenticate writes to on sign-out.
     */
    public final int accountId;
    /**
     * The account's session token from sign-in (stored as AppPreferences.Key.auth1); sent as
     * "auth" in every envelope. Empty or null while the account is signed out.
     */
    public volatile String sessionToken;

    /**
     * Read once from baseUrl() in the constructor, so a later change to the "backend.url" property
     * never reaches a client that already exists. It is the URL passed to every endpoint that
     * takes a caller-given address.
     */
    private final String baseUrl;
    /**
     * Built once per client. All of this client's calls share its OkHttp client, and so share its
     * connection pool and 30-second timeouts.
     */
    private final MessengerApi api;

    /**
     * Private so that getInstance is the only way to obtain a client, which keeps the
     * one-client-per-account rule.
     */
    private ApiMessangerClient(int accountId) {
        this.accountId = accountId;
        // Must be computed before the Retrofit builder uses it. Retrofit rejects a base URL whose
        // path lacks a trailing "/", and baseUrl() always adds one.
        this.baseUrl = baseUrl();
        // Connect, read and write each wait up to 30 seconds. A stalled request then fails with an
        // IO exception, which reaches the caller's onError rather than the status check in
        // deliver.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The converter uses the application-wide Gson, so envelopes and replies follow the same
        // field names and type adapters everywhere. The call adapter subscribes every call on
        // Schedulers.io(), so the network work never runs on the caller's thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        // The proxy turns each MessengerApi method into an HTTP call that starts only when its
        // Observable is subscribed.
        this.api = retrofit.create(MessengerApi.class);
        // Seeds the token from preferences so a client created after an earlier sign-in works at
        // once. If nothing is stored, isLoggedIn stays false until authenticate(true) finds a
        // token.
        this.sessionToken = AppPreferences.getInstance(accountId).getString(AppPreferences.Key.auth1);
    }

    /**
     * Uses double-checked creation. The first lookup returns an existing client without locking.
     * The synchronized block looks again, so two threads asking for a new account at the same
     * moment build only one client. The lock is class-wide, so first-time creation for different
     * accounts is serialized, but that happens once per account.
     */
    public static ApiMessangerClient getInstance(int accountId) {
        ApiMessangerClient client = instances.get(accountId);
        if (client == null) {
            synchronized (ApiMessangerClient.class) {
                // Looks again under the lock because another thread may have put a client between
                // the first lookup and entering this block.
                client = instances.get(accountId);
                if (client == null) {
                    client = new ApiMessangerClient(accountId);
                    // Put into the map only after the constructor has finished. The concurrent
                    // map's ordering then guarantees that the lock-free path sees a fully built
                    // client.
                    instances.put(accountId, client);
                }
            }
        }
        return client;
    }

    /**
     * The backend address from the "backend.url" property, or the default. Retrofit resolves the
     * interface's "./" paths against it, so it always ends in "/".
     */
    public static String baseUrl() {
        // Read from JVM system properties, not Android resources. It must be set before an
        // account's first getInstance to affect that account's client.
        String url = System.getProperty("backend.url");
        // Null, empty and whitespace-only values all fall back to the default. For example, "   "
        // trims to nothing and takes DEFAULT_BASE_URL.
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        // Trimming after the fallback removes spaces around a property value before it reaches
        // Retrofit. It has no effect on the default.
        url = url.trim();
        // Appends "/" only when it is missing. "x/api" becomes "x/api/" while "x/api/" is kept, so
        // relative paths resolve beneath the api segment instead of replacing it.
        return url.endsWith("/") ? url : url + "/";
    }

    /** True once a session token is held, that is after sign-in. */
    public boolean isLoggedIn() {
        // Reads the volatile field once, so the null check and the isEmpty check test the same
        // value even if authenticate changes the field between them.
        String token = sessionToken;
        return token != null && !token.isEmpty();
    }

    /**
     * The step after sign-in or sign-out. With loggedIn the token that sign-in stored in the
     * account's preferences becomes the one sent with every call; the callback hears onSuccess
     * when there is one and onFailure when there is none. Without loggedIn the token is dropped
     * from memory and preferences. The callback runs on the main thread.
     */
    public void authenticate(boolean loggedIn, final AuthCallback callback) {
        // Touches only this client's account; clients of other accounts keep their tokens.
        AppPreferences preferences = AppPreferences.getInstance(accountId);
        final boolean success;
        if (loggedIn) {
            // Takes whatever sign-in stored under auth1. A missing or empty value leaves
            // sessionToken holding it, so success is false and onFailure follows.
            sessionToken = preferences.getString(AppPreferences.Key.auth1);
            success = isLoggedIn();
        } else {
            // Cleared in memory first, then overwritten with an empty string in preferences rather
            // than removed. A client built later reads that empty value and so also counts as
            // signed out.
            sessionToken = null;
            preferences.putString(AppPreferences.Key.auth1, "");
            // Signing out cannot fail here, so this branch always ends in onSuccess.
            success = true;
        }
        // The token has already changed by this point; a null callback skips only the
        // notification.
        if (callback == null) {
            return;
        }
        // Posts even when the caller is already on the main thread, so the callback always runs
        // after this method returns, never inside it. success is a final local so the Runnable can
        // capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Called when the public method is invoked, not when the Observable is subscribed. An
     * Observable built before authenticate changes the token still sends the old one, and a null
     * token goes out as null.
     */
    private <T> MessengerInput<T> wrap(String method, T input) {
        return new MessengerInput<>(method, input, sessionToken);
    }

    /** Turns a reply whose status is not OK into an ApiException and delivers on the main thread. */
    private <O> Observable<MessangerOutput<O>> deliver(Observable<MessangerOutput<O>> reply) {
        // The check runs on the io thread where the call adapter subscribed. observeOn then moves
        // both onNext and onError to the main thread, so callers can update views directly in
        // either.
        return reply.flatMap(new Function<MessangerOutput<O>, ObservableSource<MessangerOutput<O>>>() {
            @Override
            public ObservableSource<MessangerOutput<O>> apply(MessangerOutput<O> output) {
                // An enum reference comparison. A reply whose status field is absent parses as
                // null, fails this test too, and becomes an ApiException with a null status.
                if (output.status != MessangerOutput.EnumStatus.OK) {
                    // Status and status_det travel inside the exception, so an onError handler can
                    // tell one rejection from another without the reply object.
                    return Observable.error(new ApiException(output.status, output.status_det));
                }
                return Observable.just(output);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** deliver for the endpoints whose reply carries no typed payload. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Observable<MessangerOutput> deliverRaw(Observable<MessangerOutput> reply) {
        // Generics are erased, so the raw casts change only the compile-time type and the same
        // status check and thread switch apply. Callers get an untyped MessangerOutput and must
        // cast its data themselves.
        return (Observable) deliver((Observable) reply);
    }

    // Sign-in and account

    public Observable<MessangerOutput<SendCodeOutput>> sendCode(SendCodeInput input) {
        // The first sign-in step. Its envelope carries whatever token the client holds, which is
        // null or empty before sign-in.
        return deliver(api.sendCode(wrap("sendCode", input)));
    }

    public Observable<MessangerOutput<SignInOutput>> signIn(SignInInput input) {
        // Leaves sessionToken unchanged. Later envelopes carry the new token only after it is
        // stored under AppPreferences.Key.auth1 and authenticate(true) reads it back.
        return deliver(api.signIn(wrap("signIn", input)));
    }

    public Observable<MessangerOutput<LoginDisableTwoStepOutput>> disableTwoStep(LoginDisableTwoStepInput input) {
        // The envelope name "loginDisableTwoStep" is what the server reads; the public Java name
        // differs and can be renamed freely.
        return deliver(api.loginDisableTwoStep(wrap("loginDisableTwoStep", input)));
    }

    public Observable<MessangerOutput<LoginTwoStepForgetPasswordOutput>> requestForgetPassword(LoginTwoStepForgetPasswordInput input) {
        // Like disableTwoStep, this belongs to the sign-in flow, so it is typically sent before
        // any token is held.
        return deliver(api.loginTwoStepForgetPassword(wrap("loginTwoStepForgetPassword", input)));
    }

    public Observable<MessangerOutput<RequestChangePhoneNumberOutput>> requestChangePhone(RequestChangePhoneNumberInput input) {
        // Typed reply; a rejected request reaches onError as an ApiException, so onNext means the
        // server accepted it.
        return deliver(api.requestChangePhoneNumber(wrap("requestChangePhoneNumber", input)));
    }

    public Observable<MessangerOutput<VerifyChangePhoneNumberOutput>> verifyChangePhoneNumber(VerifyChangePhoneNumberInput input) {
        // The Java name and the envelope name match here, so renaming either breaks the link
        // between them.
        return deliver(api.verifyChangePhoneNumber(wrap("verifyChangePhoneNumber", input)));
    }

    // Contacts, users and members

    public Observable<MessangerOutput<GetContactOutput>> getContacts(GetContactInput input) {
        // The Java name is plural but the envelope says "getContact"; changing the string changes
        // what the server runs.
        return deliver(api.getContact(wrap("getContact", input)));
    }

    public Observable<MessangerOutput<GetContactUpdateOutput>> getContactsUpdates(GetContactUpdateInput input) {
        // Same pattern as getContacts, with a separate input and output type for updates.
        return deliver(api.getContactUpdate(wrap("getContactUpdate", input)));
    }

    public Observable<MessangerOutput<ImportAddressBookOutput>> importAddressBook(ImportAddressBookInput input) {
        // Reply parsed as ImportAddressBookOutput; an empty reply data field parses to null inside
        // an OK output.
        return deliver(api.importAddressBook(wrap("importAddressBook", input)));
    }

    public Observable<MessangerOutput<AddAddressBookOutput>> addAddressBook(AddAddressBookInput input) {
        // Sits next to importAddressBook but posts a different method name and payload type from
        // the messenger model package.
        return deliver(api.addAddressBook(wrap("addAddressBook", input)));
    }

    public Observable<MessangerOutput<DeleteContactOutput>> deleteContact(DeleteContactInput input) {
        // The Java name and envelope name match; rejected deletions arrive through onError.
        return deliver(api.deleteContact(wrap("deleteContact", input)));
    }

    public Observable<MessangerOutput<GetContactsLastOnlineOutput>> getContactsLastOnline(GetContactsLastOnlineInput input) {
        // Fixed-path endpoint; unlike the Melvavio calls, it does not take the base URL as an
        // argument.
        return deliver(api.getContactsLastOnline(wrap("getContactsLastOnline", input)));
    }

    public Observable<MessangerOutput<GetUserInfoOutput>> getUserInfo(GetUserInfoInput input) {
        // Reply type GetUserInfoOutput; the payload chooses which user.
        return deliver(api.getUserInfo(wrap("getUserInfo", input)));
    }

    public Observable<MessangerOutput<GetAbsObjectsOutput>> getAbsObjects(GetAbsObjectsInput input) {
        // Fixed-path endpoint sending GetAbsObjectsInput under "getAbsObjects".
        return deliver(api.getAbsObjects(wrap("getAbsObjects", input)));
    }

    public Observable<MessangerOutput<GetGroupAdminsMemberOutput>> getGroupAdminMembers(GetGroupAdminsInput input) {
        // The public name says members, but the envelope sends "getGroupAdmins" with
        // GetGroupAdminsInput and parses GetGroupAdminsMemberOutput.
        return deliver(api.getGroupAdmins(wrap("getGroupAdmins", input)));
    }

    public Observable<MessangerOutput<GetChannelAdminMembersOutput>> getChannelAdminMembers(GetChannelAdminMembersInput input) {
        // The channel counterpart of getGroupAdminMembers, with its own input and output types.
        return deliver(api.getChannelAdminMembers(wrap("getChannelAdminMembers", input)));
    }

    public Observable<MessangerOutput<GetChannelMembersOutput>> getChannelAllMembers(GetChannelMembersInput input) {
        // Takes the same input and reply types as getChannelMembers; only the endpoint and the
        // envelope name "getChannelMembersAlt" differ.
        return deliver(api.getChannelMembersAlt(wrap("getChannelMembersAlt", input)));
    }

    public Observable<MessangerOutput<GetChannelMembersOutput>> getChannelMembers(GetChannelMembersInput input) {
        // Sends the plain "getChannelMembers" name; see getChannelAllMembers for the Alt variant
        // with identical types.
        return deliver(api.getChannelMembers(wrap("getChannelMembers", input)));
    }

    public Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupAllMembers(GetGroupMembersInput input) {
        // The reply type name begins with a lower-case letter and is used as it stands; it is
        // shared with getGroupMembers.
        return deliver(api.getGroupAllMembers(wrap("getGroupAllMembers", input)));
    }

    public Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupMembers(GetGroupMembersInput input) {
        // Same input and reply as getGroupAllMembers, but posted as "getGroupAllMembersAlt"; the
        // Java names are crossed relative to the envelope names.
        return deliver(api.getGroupAllMembersAlt(wrap("getGroupAllMembersAlt", input)));
    }

    public Observable<MessangerOutput<GetGroupMentionListOutput>> getGroupMentionList(GetGroupMentionListInput input) {
        // Fixed-path endpoint with its own mention-list types.
        return deliver(api.getGroupMentionList(wrap("getGroupMentionList", input)));
    }

    // Chats and search

    public Observable<MessangerOutput<GetFoldersOutput>> getFolders(GetFoldersInput input) {
        // Folder list for the account whose token is in the envelope.
        return deliver(api.getFolders(wrap("getFolders", input)));
    }

    public Observable<MessangerOutput<SearchGlobalOutput>> searchGlobal(SearchGlobalInput input) {
        // Global search; message search is a separate call with its own types.
        return deliver(api.searchGlobal(wrap("searchGlobal", input)));
    }

    public Observable<MessangerOutput<SearchGlobalMessagesOutput>> searchGlobalMessages(SearchGlobalMessagesInput input) {
        // Separate from searchGlobal, with its own input and output types.
        return deliver(api.searchGlobalMessages(wrap("searchGlobalMessages", input)));
    }

    public Observable<MessangerOutput<GetObjectByUsernameOutput>> getObjectByUsername(GetObjectByUsernameInput input) {
        // Resolves a username to an object; an unknown name arrives as a non-OK status through
        // onError, not as an empty onNext.
        return deliver(api.getObjectByUsername(wrap("getObjectByUsername", input)));
    }

    // Group voice chats

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>> getGroupVoiceChatParticipants(GroupCallModels.GetGroupVoiceChatParticipantsInput input) {
        // The group voice chat types are nested classes of GroupCallModels and are used as they
        // stand.
        return deliver(api.getGroupVoiceChatParticipants(wrap("getGroupVoiceChatParticipants", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput>> getGroupVoiceChatParticipantsByObjectGuids(GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsInput input) {
        // Same participant query keyed by object guids instead of paging.
        return deliver(api.getGroupVoiceChatParticipantsByObjectGuids(wrap("getGroupVoiceChatParticipantsByObjectGuids", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> getGroupVoiceChatUpdates(GroupCallModels.GetGroupVoiceChatUpdatesInput input) {
        // Polled updates for a running voice chat, under the same envelope pattern.
        return deliver(api.getGroupVoiceChatUpdates(wrap("getGroupVoiceChatUpdates", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput>> setGroupVoiceChatSetting(GroupCallModels.SetGroupVoiceChatSettingInput input) {
        // Changes a voice chat setting; the reply is typed, unlike the raw action calls.
        return deliver(api.setGroupVoiceChatSetting(wrap("setGroupVoiceChatSetting", input)));
    }

    // Melvavio: posts

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMyProfilePosts(Melvavio.GetListInput input) {
        // The first call that passes baseUrl explicitly. The interface takes the address as an
        // argument, and handing it the client's own baseUrl keeps these calls on the same host as
        // the fixed-path ones.
        return deliver(api.getMelvavioPosts(baseUrl, wrap("getMelvavioPosts", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getProfilePosts(Melvavio.GetListInput input) {
        // Same GetListInput and GetPostsOutput as getMyProfilePosts; only the Alt endpoint and
        // envelope name select the other list.
        return deliver(api.getMelvavioPostsAlt(baseUrl, wrap("getMelvavioPostsAlt", input)));
    }

    // Bot selections

    /** The choices of a bot's selection that match search_text, at most limit of them. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SearchBotSelectionOutput>> searchBotSelection(ir.velsavan.iptv.model.SearchBotSelectionInput input) {
        // The limit and search_text fields sit inside the payload; this method passes them on
        // without checking them.
        return deliver(api.searchBotSelection(baseUrl, wrap("searchBotSelection", input)));
    }

    /** One page of the choices of a bot's selection, from start_id. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetBotSelectionOutput>> getBotSelection(ir.velsavan.iptv.model.GetBotSelectionInput input) {
        // Paging is driven by start_id in the payload; the client keeps no cursor of its own.
        return deliver(api.getBotSelection(baseUrl, wrap("getBotSelection", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getBookmarks(Melvavio.GetListInput input) {
        // Bookmarks, topic posts, posts by content and explore posts all take GetListInput and
        // return GetPostsOutput. The Alt2 to Alt5 endpoint and envelope names are the only things
        // that tell them apart.
        return deliver(api.getMelvavioPostsAlt2(baseUrl, wrap("getMelvavioPostsAlt2", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getTopicPostList(Melvavio.GetListInput input) {
        // Alt3 variant of the shared post-list call.
        return deliver(api.getMelvavioPostsAlt3(baseUrl, wrap("getMelvavioPostsAlt3", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getPostsByContent(Melvavio.GetListInput input) {
        // Alt4 variant of the shared post-list call.
        return deliver(api.getMelvavioPostsAlt4(baseUrl, wrap("getMelvavioPostsAlt4", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getExplorePostList(Melvavio.GetListInput input) {
        // Alt5 variant of the shared post-list call.
        return deliver(api.getMelvavioPostsAlt5(baseUrl, wrap("getMelvavioPostsAlt5", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getProfilesPosts(Melvavio.GetProfilesPostListInput input) {
        // Takes its own GetProfilesPostListInput instead of GetListInput, yet returns the same
        // post-list reply.
        return deliver(api.getProfilesPostList(baseUrl, wrap("getProfilesPostList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetRelatedExplorePostsOutput>> getRelatedExplorePostList(Melvavio.GetListInput input) {
        // Returns its own GetRelatedExplorePostsOutput, not the shared post-list type.
        return deliver(api.getRelatedExplorePosts(baseUrl, wrap("getRelatedExplorePosts", input)));
    }

    public Observable<MessangerOutput<Melvavio.AddPostOutput>> addPost(Melvavio.AddPostInput input) {
        // Comes before addFilePost and publishPost, whose comments refer to the post this call
        // makes.
        return deliver(api.addPost(baseUrl, wrap("addPost", input)));
    }

    /** Joins an uploaded file (and its thumbnail) to a post that addPost made. */
    public Observable<MessangerOutput> addFilePost(Melvavio.AddFilePostInput input) {
        // The reply has no typed payload, so it goes through deliverRaw; onNext still sees only OK
        // replies.
        return deliverRaw(api.addFilePost(baseUrl, wrap("addFilePost", input)));
    }

    /** Publishes a post once its files are joined to it. */
    public Observable<MessangerOutput<Melvavio.AddPostOutput>> publishPost(Melvavio.PublishPostInput input) {
        // The reply is parsed as the same AddPostOutput type that addPost returns.
        return deliver(api.publishPost(baseUrl, wrap("publishPost", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetExploreTopicsOutput>> getExploreTopicList(Melvavio.BaseInput input) {
        // Takes Melvavio.BaseInput rather than a list input.
        return deliver(api.getExploreTopics(baseUrl, wrap("getExploreTopics", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostShareLinkOutput>> getShareLink(Melvavio.GetPostShareLinkInput input) {
        // The reply is GetPostShareLinkOutput; getSharedPost takes the matching
        // GetPostByShareLinkInput.
        return deliver(api.getPostShareLink(baseUrl, wrap("getPostShareLink", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostByShareLinkOutput>> getSharedPost(Melvavio.GetPostByShareLinkInput input) {
        // Posted to baseUrl like the other Melvavio calls.
        return deliver(api.getPostByShareLink(baseUrl, wrap("getPostByShareLink", input)));
    }

    public Observable<MessangerOutput<Melvavio.EditPostOutput>> updatePost(Melvavio.EditPostInput input) {
        // The public name is updatePost but the envelope sends "editPost" with EditPostInput.
        return deliver(api.editPost(baseUrl, wrap("editPost", input)));
    }

    public Observable<MessangerOutput<Melvavio.RemoveRecordOutput>> removeRecord(Melvavio.RemoveRecordInput input) {
        // Returns a typed RemoveRecordOutput, unlike the raw like, bookmark and report actions.
        return deliver(api.removeRecord(baseUrl, wrap("removeRecord", input)));
    }

    public Observable<MessangerOutput> likePostAction(Melvavio.LikeActionInput input) {
        // A raw reply; the like state to send is inside LikeActionInput.
        return deliverRaw(api.sendLikeAction(baseUrl, wrap("sendLikeAction", input)));
    }

    public Observable<MessangerOutput> bookmarkAction(Melvavio.BookmarkActionInput input) {
        // A raw reply, delivered through deliverRaw like the other Melvavio actions.
        return deliverRaw(api.sendBookmarkAction(baseUrl, wrap("sendBookmarkAction", input)));
    }

    public Observable<MessangerOutput> reportRecord(Melvavio.ReportInput input) {
        // The envelope name is "reportMelvavio"; user and chat reports use reportObject instead.
        return deliverRaw(api.reportMelvavio(baseUrl, wrap("reportMelvavio", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetEmojiResultsOutput>> getEmojiSliderResults(GetEmojiResultsInput input) {
        // The input comes from the model package but the reply is Melvavio.GetEmojiResultsOutput.
        return deliver(api.getEmojiResults(baseUrl, wrap("getEmojiResults", input)));
    }

    // Melvavio: comments

    public Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getComments(Melvavio.GetListInput input) {
        // Top-level comments; replies use the Alt endpoint with the same types.
        return deliver(api.getMelvavioComments(baseUrl, wrap("getMelvavioComments", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getReplyComments(Melvavio.GetListInput input) {
        // Same GetListInput and GetCommentsOutput as getComments, told apart by the Alt name.
        return deliver(api.getMelvavioCommentsAlt(baseUrl, wrap("getMelvavioCommentsAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.AddCommentOutput>> sendComment(Melvavio.AddCommentInput input) {
        // Both sendComment and sendReply take AddCommentInput and return AddCommentOutput; they
        // differ only in endpoint and envelope name.
        return deliver(api.addMelvavioComment(baseUrl, wrap("addMelvavioComment", input)));
    }

    public Observable<MessangerOutput<Melvavio.AddCommentOutput>> sendReply(Melvavio.AddCommentInput input) {
        // Alt variant of addMelvavioComment.
        return deliver(api.addMelvavioCommentAlt(baseUrl, wrap("addMelvavioCommentAlt", input)));
    }

    public Observable<MessangerOutput> likeCommentAction(Melvavio.LikeActionInput input) {
        // Comment likes post "sendLikeAction2", distinct from the post likes' "sendLikeAction",
        // though both take LikeActionInput.
        return deliverRaw(api.sendLikeAction2(baseUrl, wrap("sendLikeAction2", input)));
    }

    // Melvavio: profiles

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> createProfile(Melvavio.CreateProfileInput input) {
        // Returns the same GetProfileInfoOutput type as the two profile-info lookups.
        return deliver(api.createMelvavioProfile(baseUrl, wrap("createMelvavioProfile", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getMyProfileInfo(Melvavio.GetProfileInfoInput input) {
        // Same input and reply types as getProfileInfo; the plain endpoint serves this call and
        // the Alt one serves the other.
        return deliver(api.getMelvavioProfileInfo(baseUrl, wrap("getMelvavioProfileInfo", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getProfileInfo(Melvavio.GetProfileInfoInput input) {
        // Alt variant of getMelvavioProfileInfo.
        return deliver(api.getMelvavioProfileInfoAlt(baseUrl, wrap("getMelvavioProfileInfoAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileLinkItemsOutput>> getProfileLinkItemList(Melvavio.GetProfileLinkItemsInput input) {
        // The Melvavio link items go to baseUrl under "getProfileLinkItemsMelvavio".
        // getProfileLinkItems further down is a separate fixed-path call with model-package types.
        return deliver(api.getProfileLinkItemsMelvavio(baseUrl, wrap("getProfileLinkItemsMelvavio", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMyProfileList(Melvavio.GetListInput input) {
        // The first of several profile lists sharing GetListInput and GetProfileListOutput; the
        // Alt number in the endpoint picks the list.
        return deliver(api.getMelvavioProfileList(baseUrl, wrap("getMelvavioProfileList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getCommentLikeProfiles(Melvavio.GetListInput input) {
        // Alt variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt(baseUrl, wrap("getMelvavioProfileListAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getProfileFollowList(Melvavio.GetListInput input) {
        // Alt2 variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt2(baseUrl, wrap("getMelvavioProfileListAlt2", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getPostLikeProfiles(Melvavio.GetListInput input) {
        // Alt3 variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt3(baseUrl, wrap("getMelvavioProfileListAlt3", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> searchFollowProfiles(Melvavio.GetListInput input) {
        // Alt4 variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt4(baseUrl, wrap("getMelvavioProfileListAlt4", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> searchProfileList(Melvavio.GetListInput input) {
        // Alt5 variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt5(baseUrl, wrap("getMelvavioProfileListAlt5", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getSuggestedProfiles(Melvavio.GetListInput input) {
        // Alt6 variant of the shared profile-list call.
        return deliver(api.getMelvavioProfileListAlt6(baseUrl, wrap("getMelvavioProfileListAlt6", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getBlockedProfileList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileList(baseUrl, wrap("getMelvavioProfileList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getPollResultProfileList(GetPollResultProfilesInput input) {
        // The input comes from the model package, while the reply is the shared
        // GetProfileListOutput.
        return deliver(api.getPollResultProfiles(baseUrl, wrap("getPollResultProfiles", input)));
    }

    /** The option this page chose in a story poll (MessengerApi.addPollAnswer). */
    public Observable<MessangerOutput> addPollAnswer(ir.velsavan.iptv.model.AddPollAnswerInput input) {
        return deliverRaw(api.addPollAnswer(baseUrl, wrap("addPollAnswer", input)));
    }

    public Observable<MessangerOutput> requestFollow(Melvavio.RequestFollowInput input) {
        // A raw reply; accept or reject of a request goes through actionOnRequest.
        return deliverRaw(api.requestFollow(baseUrl, wrap("requestFollow", input)));
    }

    public Observable<MessangerOutput> actionOnRequest(Melvavio.ActionOnRequestInput input) {
        // A raw reply through deliverRaw.
        return deliverRaw(api.actionOnRequest(baseUrl, wrap("actionOnRequest", input)));
    }

    public Observable<MessangerOutput> setBlockProfile(Melvavio.BlockInput input) {
        // The envelope name is "blockMelvavio"; messenger user blocking is setBlockUser, on a
        // fixed path.
        return deliverRaw(api.blockMelvavio(baseUrl, wrap("blockMelvavio", input)));
    }

    // Melvavio: hashtags and events

    public Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> getHashtagList(Melvavio.GetListInput input) {
        // Hashtag list; the search variant uses the Alt endpoint with the same types.
        return deliver(api.getHashtagList(baseUrl, wrap("getHashtagList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> searchHashtagList(Melvavio.GetListInput input) {
        // Same GetListInput and GetHashtagListOutput as getHashtagList.
        return deliver(api.getHashtagListAlt(baseUrl, wrap("getHashtagListAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetNewEventsOutput>> getNewEventList(Melvavio.GetListInput input) {
        // The public name adds "List"; the envelope sends "getNewEvents".
        return deliver(api.getNewEvents(baseUrl, wrap("getNewEvents", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetFollowRequestsOutput>> getFollowRequestList(Melvavio.GetListInput input) {
        // The reply is GetFollowRequestsOutput; acting on an entry is actionOnRequest.
        return deliver(api.getFollowRequests(baseUrl, wrap("getFollowRequests", input)));
    }

    public Observable<MessangerOutput> removeNotification(Melvavio.RemoveNotificationInput input) {
        // A raw reply; removal is confirmed only by an OK status.
        return deliverRaw(api.removeNotification(baseUrl, wrap("removeNotification", input)));
    }

    // Group and channel administration

    public Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> setGroupAdmin(SetGroupAdminInput input) {
        // Group and channel admin changes share SetGroupAndChannelAdminOutput but use separate
        // inputs and endpoints.
        return deliver(api.setGroupAdmin(wrap("setGroupAdmin", input)));
    }

    public Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> setChannelAdmin(SetChannelAdminInput input) {
        // Channel counterpart of setGroupAdmin.
        return deliver(api.setChannelAdmin(wrap("setChannelAdmin", input)));
    }

    public Observable<MessangerOutput<BanGroupMembersOutput>> banGroupMember(BanGroupMemberInput input) {
        // The reply type is BanGroupMembersOutput, plural, while the input is singular.
        return deliver(api.banGroupMember(wrap("banGroupMember", input)));
    }

    public Observable<MessangerOutput<BanChannelMemberOutput>> banChannelMember(BanChannelMemberInput input) {
        // Channel counterpart with its own input and output types.
        return deliver(api.banChannelMember(wrap("banChannelMember", input)));
    }

    public Observable<MessangerOutput<GetGroupAdminAccessListOutput>> getGroupAdminAccessList(GetGroupAdminAccessListInput input) {
        // Fixed-path endpoint returning the admin access list of a group.
        return deliver(api.getGroupAdminAccessList(wrap("getGroupAdminAccessList", input)));
    }

    public Observable<MessangerOutput<GetChannelAdminAccessOutput>> getChannelAdminAccess(GetChannelAdminAccessInput input) {
        // Channel counterpart, with a singular type name.
        return deliver(api.getChannelAdminAccess(wrap("getChannelAdminAccess", input)));
    }

    public Observable<MessangerOutput<GetPendingObjectCreatorOutput>> getPendingObjectCreator(GetPendingObjectCreatorInput input) {
        // One of the creator-change calls; the request, cancel and reply calls below each have
        // their own input and output.
        return deliver(api.getPendingObjectCreator(wrap("getPendingObjectCreator", input)));
    }

    public Observable<MessangerOutput<RequestChangeObjectCreatorOutput>> requestChangeObjectCreator(RequestChangeObjectCreatorInput input) {
        // Typed reply; a refusal arrives as ApiException.
        return deliver(api.requestChangeObjectCreator(wrap("requestChangeObjectCreator", input)));
    }

    public Observable<MessangerOutput<CancelChangeObjectCreatorOutput>> cancelChangeObjectCreator(CancelChangeObjectCreatorInput input) {
        // Envelope name "cancelChangeObjectCreator".
        return deliver(api.cancelChangeObjectCreator(wrap("cancelChangeObjectCreator", input)));
    }

    public Observable<MessangerOutput<ReplyRequestObjectCreatorOutput>> replyRequestObjectCreator(ReplyRequestObjectCreatorInput input) {
        // Envelope name "replyRequestObjectCreator".
        return deliver(api.replyRequestObjectCreator(wrap("replyRequestObjectCreator", input)));
    }

    public Observable<MessangerOutput<AddchannelMemberOutput>> addChannelMember(AddChannelMemberInput input) {
        // The reply type name is spelled AddchannelMemberOutput and is used as it stands.
        return deliver(api.addChannelMember(wrap("addChannelMember", input)));
    }

    public Observable<MessangerOutput<GetGroupInfoOutput2>> getGroupInfo(GetGroupInfoInput2 input) {
        // The types carry a 2 suffix and come from the messenger package.
        return deliver(api.getGroupInfo(wrap("getGroupInfo", input)));
    }

    public Observable<MessangerOutput<GetChannelInfoOutput2>> getChannelInfo(GetChannelInfoInput2 input) {
        // Channel counterpart of getGroupInfo.
        return deliver(api.getChannelInfo(wrap("getChannelInfo", input)));
    }

    public Observable<MessangerOutput<GetChannelLinkOutput>> getChannelLink(GetChannelLinkInput input) {
        // Typed link reply from a fixed path.
        return deliver(api.getChannelLink(wrap("getChannelLink", input)));
    }

    public Observable<MessangerOutput<GetGroupLinkOutput>> getGroupLink(GetGroupLinkInput input) {
        // Group counterpart of getChannelLink.
        return deliver(api.getGroupLink(wrap("getGroupLink", input)));
    }

    // Profile and settings

    public Observable<MessangerOutput<UpdateProfileOutput>> updateProfile(UpdateProfileInput input) {
        // Messenger profile update on a fixed path; updateInstaProfile is the baseUrl-posted one.
        return deliver(api.updateProfile(wrap("updateProfile", input)));
    }

    public Observable<MessangerOutput<SetSettingOutput>> setSetting(SetSettingInput input) {
        // Typed SetSettingOutput reply.
        return deliver(api.setSetting(wrap("setSetting", input)));
    }

    public Observable<MessangerOutput<InstaGetProfileInfoOutput>> updateInstaProfile(InstaUpdateProfileInput input) {
        // Posted to baseUrl, and returns InstaGetProfileInfoOutput instead of an update-specific
        // type.
        return deliver(api.updateInstaProfile(baseUrl, wrap("updateInstaProfile", input)));
    }

    // Settings, stories, group defaults, wallpapers and inline bots (settings and search screens)

    public Observable<MessangerOutput<GetNotificationSettingOutput>> getNotificationSetting(GetSettingInput input) {
        // Notification and privacy settings both take GetSettingInput but parse different reply
        // types.
        return deliver(api.getNotificationSetting(wrap("getNotificationSetting", input)));
    }

    public Observable<MessangerOutput<GetPrivacySettingOutput>> getPrivacySetting(GetSettingInput input) {
        // Same input type as getNotificationSetting.
        return deliver(api.getPrivacySetting(wrap("getPrivacySetting", input)));
    }

    public Observable<MessangerOutput<StorySettingOutput>> getStorySetting(GetStorySettingInput input) {
        // Get and set both return StorySettingOutput and both go to baseUrl.
        return deliver(api.getStorySetting(baseUrl, wrap("getStorySetting", input)));
    }

    public Observable<MessangerOutput<StorySettingOutput>> setStorySetting(SetStorySettingInput input) {
        // The reply carries the settings as the server holds them after the change.
        return deliver(api.setStorySetting(baseUrl, wrap("setStorySetting", input)));
    }

    public Observable<MessangerOutput<GetGroupDefaultAccessOutput>> getGroupDefaultAccess(GetGroupDefaultAccessInput input) {
        // Paired with setGroupDefaultAccess; each has its own input and output types.
        return deliver(api.getGroupDefaultAccess(wrap("getGroupDefaultAccess", input)));
    }

    public Observable<MessangerOutput<SetGroupDefaultAccessOutput>> setGroupDefaultAccess(SetGroupDefaultAccessInput input) {
        // Fixed-path setter for group default access.
        return deliver(api.setGroupDefaultAccess(wrap("setGroupDefaultAccess", input)));
    }

    public Observable<MessangerOutput<EditGroupInfoOutput2>> editGroupInfo(EditGroupInfoInput2 input) {
        // Typed EditGroupInfoOutput2 reply.
        return deliver(api.editGroupInfo(wrap("editGroupInfo", input)));
    }

    public Observable<MessangerOutput<WallpapersOutput>> getWallpapers(GetWallpapersInput input) {
        // Posts "getWallpapersAlt"; removeUploadedWallpapers reuses this endpoint.
        return deliver(api.getWallpapersAlt(wrap("getWallpapersAlt", input)));
    }

    /**
     * Removes the wallpapers this account uploaded and answers the list as it is then, with the
     * background the account falls back to. api.MessengerApi has no endpoint of its own for it, so
     * it is posted, like getWallpapersAlt, to the common address under its own method name.
     */
    public Observable<MessangerOutput<WallpapersOutput>> removeUploadedWallpapers() {
        // The payload is a freshly built GetWallpapersInput with whatever its constructor sets;
        // only the envelope name differs from getWallpapers.
        return deliver(api.getWallpapersAlt(wrap("removeUploadedWallpapers", new GetWallpapersInput())));
    }

    /**
     * One range (bytes start..last, inclusive) of a stored file from a file server (url), as the
     * raw HTTP response; the session token and the signed-in user go in the headers.
     */
    public Observable<retrofit2.Response<okhttp3.ResponseBody>> downloadFileRange(String url, long start, long last, String fileId, String accessHashRec) {
        // Read on every call, so the header follows the account's current user; with no stored
        // user the guid header is empty.
        ir.velsavan.iptv.model.messenger.UserObject2 user = AppPreferences.getInstance(accountId).getCurrentUser();
        // applicationContext can be null before the application is set up, and then the package
        // header is empty.
        String packageName = ApplicationLoader.applicationContext != null ? ApplicationLoader.applicationContext.getPackageName() : "";
        // Not passed through deliver, so there is no status check and no switch to the main
        // thread; the Response arrives on the io scheduler. With a Response return type, Retrofit
        // delivers HTTP error codes as responses, so callers must test isSuccessful. For example,
        // start 0 and last 1023 request 1024 bytes.
        return api.downloadFileRange(url, start, last, sessionToken, fileId, accessHashRec, "1", "Android", "Melvavio", packageName,
                user != null ? user.user_guid : "");
    }

    public Observable<MessangerOutput<AddWallpaperOutput>> addWallpaper(AddWallpaperInput input) {
        // Typed AddWallpaperOutput reply.
        return deliver(api.addWallpaper(wrap("addWallpaper", input)));
    }

    public Observable<MessangerOutput<GetSuggestedInlineBotOutput>> getSuggestedInlineBot(GetSuggestedInlineBotInput input) {
        // Suggested inline bots; checkBotQuery and sendBotQuery follow with their own types.
        return deliver(api.getSuggestedInlineBot(wrap("getSuggestedInlineBot", input)));
    }

    public Observable<MessangerOutput<CheckBotQueryOutput>> checkBotQuery(CheckBotQueryInput input) {
        // Typed CheckBotQueryOutput reply.
        return deliver(api.checkBotQuery(wrap("checkBotQuery", input)));
    }

    public Observable<MessangerOutput<SendBotQueryOutput>> sendBotQuery(SendBotQueryInput input) {
        // Typed SendBotQueryOutput reply.
        return deliver(api.sendBotQuery(wrap("sendBotQuery", input)));
    }

    // Data centres, messages, files and stickers (core area)

    /** The data-centre list; DataCenterManager caches it and calls onDcsLoaded once it is known. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetDcsOutput>> getDcs() {
        // The payload is a bare Object, which Gson writes as an empty JSON object.
        return deliver(api.getDcs(baseUrl, wrap("getDcs", new Object())));
    }

    /**
     * Heard once DataCenterManager holds a data-centre list. The client keeps the address it was
     * built with (the "backend.url" setting), so there is nothing to rebuild; the step is logged.
     */
    public void onDcsLoaded() {
        // Only logs; including the account id keeps entries from different accounts apart.
        logging.ErrorLogger.log("ApiMessangerClient", "data centres loaded for account " + accountId);
    }

    /** One page of the account's chat list, latest change first. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetChatsOutput>> getChats(ir.velsavan.iptv.model.GetChatsInput input) {
        // Fixed-path endpoint; paging fields live in GetChatsInput.
        return deliver(api.getChats(wrap("getChats", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetMessagesOutput.NewGetMessagesOutput>> getMessages(ir.velsavan.iptv.model.GetMessagesInput input) {
        // The reply is parsed as the nested NewGetMessagesOutput class.
        return deliver(api.getMessages(wrap("getMessages", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetMessagesIntervalOutput>> getMessagesInterval(ir.velsavan.iptv.model.GetMessagesIntervalInput input) {
        // Separate interval query with its own input and output types.
        return deliver(api.getMessagesInterval(wrap("getMessagesInterval", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.RequestSendFileOutput>> requestSendFile(ir.velsavan.iptv.model.RequestSendFileInput input) {
        // The step before sendFile; its reply supplies the upload URL, the access hash and the
        // file id that sendFile passes back.
        return deliver(api.requestSendFile(wrap("requestSendFile", input)));
    }

    /** Posts one raw chunk to the upload URL that requestSendFile handed out. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SendFileOutput>> sendFile(String uploadUrl, byte[] bytes, int partNumber, int totalParts, String accessHashSend, String fileId) {
        // The array is sent as-is, with no offset or length, so it must hold exactly the chunk's
        // bytes.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), bytes);
        // uploadUrl replaces the base address for this call, and the token travels as its own
        // argument rather than in an envelope. The reply still goes through deliver, so a non-OK
        // chunk reply ends the stream with ApiException.
        return deliver(api.sendFile(uploadUrl, body, partNumber, totalParts, sessionToken, accessHashSend, fileId));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.MelvavioRequestUploadFileOutput>> requestMelvavioUploadFile(ir.velsavan.iptv.model.MelvavioRequestUploadFileInput input) {
        // The step before uploadMelvavioFile; it is posted to baseUrl.
        return deliver(api.requestUploadFile(baseUrl, wrap("requestUploadFile", input)));
    }

    /** A new story of the acting page from an uploaded file (MessengerApi.addStory). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.AddStoryOutput>> addStory(ir.velsavan.iptv.model.AddStoryInput input) {
        // Posted to baseUrl; the file must already be uploaded.
        return deliver(api.addStory(baseUrl, wrap("addStory", input)));
    }

    /** Hashtags that start with the input's content, for the story editor's suggestions. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.InstaGetHashTagsOutput>> getInstaHashTags(ir.velsavan.iptv.model.InstaGetListInput input) {
        // Prefix lookup; the prefix is in the payload and is passed on unchanged.
        return deliver(api.getInstaHashTags(baseUrl, wrap("getInstaHashTags", input)));
    }

    /** Pages whose username starts with the input's username, for the story editor's mentions. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.InstaGetProfilesOutput>> getInstaProfiles(ir.velsavan.iptv.model.InstaGetListInput input) {
        // Same InstaGetListInput type as getInstaHashTags.
        return deliver(api.getInstaProfiles(baseUrl, wrap("getInstaProfiles", input)));
    }

    /** Posts one raw chunk to the Melvavio upload server that requestMelvavioUploadFile named. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.MelvavioUploadFileOutput>> uploadMelvavioFile(String serverUrl, byte[] bytes, int partNumber, int totalParts, String hashFileRequest, String fileId) {
        // As in sendFile, the whole array is the chunk.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), bytes);
        // serverUrl comes from requestMelvavioUploadFile's reply. The token and hashFileRequest
        // travel as separate arguments, and deliver still checks the status.
        return deliver(api.uploadFileMelvavio(serverUrl, body, partNumber, totalParts, sessionToken, hashFileRequest, fileId));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoOutput>> updateMelvavioProfilePhoto(ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoInput input) {
        // Posted to baseUrl with MelvavioUpdateProfilePhotoInput.
        return deliver(api.updateMelvavioProfilePhoto(baseUrl, wrap("updateMelvavioProfilePhoto", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.UploadAvatarOutput>> uploadAvatar(ir.velsavan.iptv.model.UploadAvatarMessengerInput input) {
        // The messenger avatar upload, on a fixed path.
        return deliver(api.uploadAvatar(wrap("uploadAvatar", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetMyGifSetOutput>> getMyGifSet() {
        // Takes no input; the empty Object payload serializes as an empty JSON object.
        return deliver(api.getMyGifSet(wrap("getMyGifSet", new Object())));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.AddToMyGifSetOutput>> addToMyGifSet(ir.velsavan.iptv.model.AddToMyGifSetInput input) {
        // Adds to the account's GIF set; rejections arrive through onError.
        return deliver(api.addToMyGifSet(wrap("addToMyGifSet", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.RemoveFromMyGifSetOutput>> removeFromMyGifSet(ir.velsavan.iptv.model.RemoveFromMyGifSetInput input) {
        // Counterpart of addToMyGifSet.
        return deliver(api.removeFromMyGifSet(wrap("removeFromMyGifSet", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetStickersBySetIDsOutput>> getStickersBySetIds(ir.velsavan.iptv.model.GetStickersBySetIDsInput input) {
        // Typed GetStickersBySetIDsOutput reply.
        return deliver(api.getStickersBySetIds(wrap("getStickersBySetIds", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.ActionOnStickersOutput>> actionOnStickers(ir.velsavan.iptv.model.messenger.ActionOnStickersInput input) {
        // Typed ActionOnStickersOutput reply.
        return deliver(api.actionOnStickers(wrap("actionOnStickers", input)));
    }

    /** The account's own sticker sets. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetStickersOutput>> getMyStickers() {
        // Posts "getStickersAlt2" with an empty payload. This differs from getTrendingStickers'
        // "getStickersAlt" and plain getStickers, although all three parse GetStickersOutput.
        return deliver(api.getStickersAlt2(wrap("getStickersAlt2", new Object())));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetStickersOutput>> getTrendingStickers(ir.velsavan.iptv.model.messenger.GetStickersInput input) {
        // Takes GetStickersInput, unlike getMyStickers.
        return deliver(api.getStickersAlt(wrap("getStickersAlt", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.SeenChatOutput>> seenChat(ir.velsavan.iptv.model.SeenChatInput input) {
        // Typed SeenChatOutput reply.
        return deliver(api.seenChat(wrap("seenChat", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.SendChatActivityOutput>> sendChatActivity(ir.velsavan.iptv.model.SendChatActivityInput input) {
        // Typed SendChatActivityOutput reply.
        return deliver(api.sendChatActivity(wrap("sendChatActivity", input)));
    }

    // Sessions and two-step password (privacy and security screens)

    public Observable<MessangerOutput<GetMySessionsOutput2>> getMySessions(GetMySessionsInput2 input) {
        // The types carry a 2 suffix; the reply lists this account's sessions.
        return deliver(api.getMySessions(wrap("getMySessions", input)));
    }

    public Observable<MessangerOutput> terminateSession(TerminateSessionInput input) {
        // A raw reply, so only the status tells whether the session ended.
        return deliverRaw(api.terminateSession(wrap("terminateSession", input)));
    }

    public Observable<MessangerOutput<TwoPasscodeStatusOutput>> getTwoPasscodeStatus() {
        // Takes no input and sends an empty Object payload.
        return deliver(api.getTwoPasscodeStatus(wrap("getTwoPasscodeStatus", new Object())));
    }

    public Observable<MessangerOutput<TwoPasscodeStatusOutput>> setupTwoStepVerification(SetupTwoStepVerificationInput input) {
        // Returns the same TwoPasscodeStatusOutput as getTwoPasscodeStatus.
        return deliver(api.setupTwoStepVerification(wrap("setupTwoStepVerification", input)));
    }

    public Observable<MessangerOutput> turnOffTwoStep(TurnOffTwoStepInput input) {
        // A raw reply through deliverRaw.
        return deliverRaw(api.turnOffTwoStep(wrap("turnOffTwoStep", input)));
    }

    // Blocked users, archived stickers, appearance and group/channel info editing (msgA screens)

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetBlockedUsersOutput>> getBlockedUsers(ir.velsavan.iptv.model.messenger.GetBlockedUsersInput input) {
        // Typed GetBlockedUsersOutput reply.
        return deliver(api.getBlockedUsers(wrap("getBlockedUsers", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.SetBlockUserOutput2>> setBlockUser(ir.velsavan.iptv.model.messenger.SetBlockUserInput2 input) {
        // The types carry a 2 suffix.
        return deliver(api.setBlockUser(wrap("setBlockUser", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetStickersOutput>> getStickers(ir.velsavan.iptv.model.messenger.GetStickersInput input) {
        // Plain "getStickers"; see getMyStickers for the other two variants.
        return deliver(api.getStickers(wrap("getStickers", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetAppearanceSettingOutput>> getSetting(ir.velsavan.iptv.model.messenger.GetSettingInput input) {
        // The public name is getSetting, but the envelope sends "getAppearanceSetting" and parses
        // GetAppearanceSettingOutput.
        return deliver(api.getAppearanceSetting(wrap("getAppearanceSetting", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.CheckUsernameOutput>> checkUsername(ir.velsavan.iptv.model.CheckUsernameInput input) {
        // Typed CheckUsernameOutput reply; a rejected name may arrive as ApiException.
        return deliver(api.checkUsername(wrap("checkUsername", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.EditChannelInfoOutput2>> editChannelInfo(ir.velsavan.iptv.model.messenger.EditChannelInfoInput2 input) {
        // Channel counterpart of editGroupInfo.
        return deliver(api.editChannelInfo(wrap("editChannelInfo", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.UpdateChannelUsernameOutput>> updateChannelUsername(ir.velsavan.iptv.model.messenger.UpdateChannelUsernameInput input) {
        // Typed UpdateChannelUsernameOutput reply.
        return deliver(api.updateChannelUsername(wrap("updateChannelUsername", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.RemoveGroupOrChannelOutput>> removeGroup(ir.velsavan.iptv.model.messenger.RemoveGroupInput input) {
        // Group and channel removal share RemoveGroupOrChannelOutput but use different inputs and
        // endpoints.
        return deliver(api.removeGroup(wrap("removeGroup", input)));
    }

    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.RemoveGroupOrChannelOutput>> removeChannel(ir.velsavan.iptv.model.messenger.RemoveChannelInput input) {
        // Channel counterpart of removeGroup.
        return deliver(api.removeChannel(wrap("removeChannel", input)));
    }

    /** The colour themes the server offers (for the appearance screen). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetThemesOutput>> getThemes() {
        // Takes no input and sends an empty Object payload.
        return deliver(api.getThemes(wrap("getThemes", new Object())));
    }

    // Services home page

    public Observable<MessangerOutput<ServiceHomePageRes>> getServiceHomePage(ServiceHomePageReq input) {
        // Posted to baseUrl with ServiceHomePageReq.
        return deliver(api.getServiceHomePage(baseUrl, wrap("getServiceHomePage", input)));
    }

    public Observable<MessangerOutput<SectionPage>> getSectionItems(ServiceGetSectionItemsReq input) {
        // Returns one SectionPage per call.
        return deliver(api.getSectionItems(baseUrl, wrap("getSectionItems", input)));
    }

    public Observable<MessangerOutput> setUserFavoriteServices(SetUserFavoriteServicesReq input) {
        // A raw reply through deliverRaw.
        return deliverRaw(api.setUserFavoriteServices(baseUrl, wrap("setUserFavoriteServices", input)));
    }

    public Observable<MessangerOutput<SetUserPredictionReq>> setUserPrediction(SetUserPredictionReq input) {
        return deliver(api.setUserPrediction(baseUrl, wrap("setUserPrediction", input)));
    }

    // ---- profile screen (ProfileActivity) ----

    /** All avatars of a user, group, channel or bot (MessengerApi.getAvatar). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetAvatarOutput>> getAvatars(ir.velsavan.iptv.model.GetAvatarInput input) {
        // The Java name is plural but the envelope sends "getAvatar".
        return deliver(api.getAvatar(wrap("getAvatar", input)));
    }

    /** The extra link rows a profile shows. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetProfileLinkItemsOutput>> getProfileLinkItems(ir.velsavan.iptv.model.GetProfileLinkItemsInput input) {
        // Fixed-path call with model-package types, separate from the Melvavio
        // getProfileLinkItemList.
        return deliver(api.getProfileLinkItems(wrap("getProfileLinkItems", input)));
    }

    /** Whether a melvavio page has this username, on the client's own base URL. */
    public Observable<MessangerOutput<Melvavio.IsExistUsernameOutput>> isExistUsername(Melvavio.IsExistUsernameInput input) {
        // Posted to baseUrl.
        return deliver(api.isExistUsername(baseUrl, wrap("isExistUsername", input)));
    }

    /** Mutes, unmutes, pins or unpins a chat. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SetChatActionOutput>> setChatAction(ir.velsavan.iptv.model.SetChatActionInput input) {
        // One endpoint covers all four chat actions; the payload picks which one.
        return deliver(api.setChatAction(wrap("setChatAction", input)));
    }

    /** Joins or leaves a channel. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.JoinChannelActionOutput>> joinChannelAction(ir.velsavan.iptv.model.JoinChannelActionInput input) {
        // One endpoint covers both join and leave.
        return deliver(api.joinChannelAction(wrap("joinChannelAction", input)));
    }

    /** Leaves a group. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.LeaveGroupOutput>> leaveGroup(ir.velsavan.iptv.model.LeaveGroupInput input) {
        // Typed LeaveGroupOutput reply.
        return deliver(api.leaveGroup(wrap("leaveGroup", input)));
    }

    /** Stops a bot for this user. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.StopBotOutput>> stopBot(ir.velsavan.iptv.model.StopBotInput input) {
        // The input is from the model package while the output is from the messenger package.
        return deliver(api.stopBot(wrap("stopBot", input)));
    }

    /** Adds users to a group. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.AddGroupmembersOutput>> addGroupMembers(ir.velsavan.iptv.model.messenger.AddGroupMembersInput2 input) {
        // The output type name is spelled AddGroupmembersOutput and is used as it stands.
        return deliver(api.addGroupMembers(wrap("addGroupMembers", input)));
    }

    /** Sends one message (text, contact, location ...) to a chat. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>> sendMessage(ir.velsavan.iptv.model.SendMessageInput input) {
        // Typed SendMessageOutput reply, shared with the two Melvavio send calls below.
        return deliver(api.sendMessage(wrap("sendMessage", input)));
    }

    /** The groups the signed-in user shares with another user, a page at a time. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GetCommonGroupsOutput>> getCommonGroups(ir.velsavan.iptv.model.messenger.GetCommonGroupsInput input) {
        // Paging fields live in GetCommonGroupsInput.
        return deliver(api.getCommonGroups(wrap("getCommonGroups", input)));
    }

    /** Reports a user, group, channel or bot. */
    @SuppressWarnings("unchecked")
    public Observable<MessangerOutput<Object>> reportObject(ir.velsavan.iptv.model.messenger.ReportObjectInput input) {
        // The interface's reply type is cast through a wildcard to MessangerOutput<Object>.
        // Erasure makes the cast a no-op at runtime, and deliver still applies.
        return deliver((Observable<MessangerOutput<Object>>) (Observable<?>) api.reportObject(wrap("reportObject", input)));
    }

    /** A channel's statistics (members, views and shares per post). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.TL_stats_broadcastStats>> getAllStatistics(ir.velsavan.iptv.model.messenger.GetAllStatisticsInput input) {
        // The reply is parsed as TL_stats_broadcastStats, used as it stands.
        return deliver(api.getAllStatistics(wrap("getAllStatistics", input)));
    }

    /** Starts a voice chat in a group or channel. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.messenger.GroupCallModels.CreateGroupVoiceChatOutput>> createGroupVoiceChat(ir.velsavan.iptv.model.messenger.GroupCallModels.CreateGroupVoiceChatInput input) {
        // Typed CreateGroupVoiceChatOutput reply.
        return deliver(api.createGroupVoiceChat(wrap("createGroupVoiceChat", input)));
    }

    /** Sends a melvavio post into a chat. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>> sendMelvavioPost(ir.velsavan.iptv.model.messenger.SendMelvavioPostInput input) {
        // Returns SendMessageOutput like sendMessage.
        return deliver(api.sendMelvavioPost(wrap("sendMelvavioPost", input)));
    }

    /** Sends a melvavio story into a chat. */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>> sendMelvavioStory(ir.velsavan.iptv.model.messenger.SendMelvavioStoryInput input) {
        // Same reply type as sendMelvavioPost.
        return deliver(api.sendMelvavioStory(wrap("sendMelvavioStory", input)));
    }

    // Story strip and highlights

    /** The pages whose story rings the story strip shows (getProfilesStories). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetProfilesStoriesOutput>> getProfilesStories(ir.velsavan.iptv.model.GetProfilesStoriesInput input) {
        // Posted to baseUrl.
        return deliver(api.getProfilesStories(baseUrl, wrap("getProfilesStories", input)));
    }

    /** The current stories of one page (getProfilesStoryList). */
    public Observable<MessangerOutput<ir.velsavan.iptv.model.GetProfilesStoryListOutput>> getProfilesStoryList(ir.velsavan.iptv.model.GetProfilesStoryListInput input) {
        // Posted to baseUrl.
        return deliver(api.getProfilesStoryList(baseUrl, wrap("getProfilesStoryList", input)));
    }

    /**
     * The highlights of a page. MessengerApi has no typed endpoint for highlights, so this goes
     * through its raw call (sendRawRequest) under the method name "getHighlightList"; the caller
     * reads the untyped data.
     */
    public Observable<MessangerOutput> getHighlightList(Object input) {
        // The input is untyped, so any object Gson can write is accepted and nothing checks its
        // fields before sending.
        return deliverRaw(api.sendRawRequest(wrap("getHighlightList", input)));
    }

    /** Adds a story to a highlight, or to a new one named by the input (raw call "addStoryToHighlight"). */
    public Observable<MessangerOutput> addStoryToHighlight(Object input) {
        // Same raw path as getHighlightList, differing only in the envelope name.
        return deliverRaw(api.sendRawRequest(wrap("addStoryToHighlight", input)));
    }

    /** Takes a story out of a highlight (raw call "removeStoryFromHighlight"). */
    public Observable<MessangerOutput> removeStoryFromHighlight(Object input) {
        // Raw path; success is known only from an OK status.
        return deliverRaw(api.sendRawRequest(wrap("removeStoryFromHighlight", input)));
    }

    /**
     * Searches one server list (a search tab's view_tag) for a text. api.MessengerService's typed
     * searchQuery has no payload classes yet, so this posts the same envelope, method name
     * "searchQuery", through MessengerApi's raw call; the caller reads the untyped data.
     */
    public Observable<MessangerOutput> searchQuery(Object input) {
        // Raw path; the view_tag and text must already be in the input.
        return deliverRaw(api.sendRawRequest(wrap("searchQuery", input)));
    }

    // Video on demand media

    /** Sends the user's like, dislike or neither for a media. */
    public Observable<MessangerOutput> likeMedia(LikeMediaRequest input) {
        // Posted to baseUrl with a raw reply.
        return deliverRaw(api.sendLikeMedia(baseUrl, wrap("sendLikeMedia", input)));
    }

    /** Media related to one media (its comments row), one page from start_id. */
    public Observable<MessangerOutput<RelatedMediaResponse>> getMediaComments(RelatedMediaRequest input) {
        // Paging is through start_id in the payload; the client keeps no cursor.
        return deliver(api.getRelatedMedia(baseUrl, wrap("getRelatedMedia", input)));
    }

    /** The full description of one media. */
    public Observable<MessangerOutput<MediaResponse>> getMediaDetails(MediaInfoRequest input) {
        // Posted to baseUrl.
        return deliver(api.getMediaInfo(baseUrl, wrap("getMediaInfo", input)));
    }

    /** One page of the media list of a media (e.g. a cast member's works) from start_id. */
    public Observable<MessangerOutput<MediaPage>> getMediaInfo(MediaPageRequest input) {
        // Posted to baseUrl.
        return deliver(api.getMediaPage(baseUrl, wrap("getMediaPage", input)));
    }

    /** The episodes of one season of a media. */
    public Observable<MessangerOutput<EpisodeListResponse>> getMediaStatus(EpisodeListRequest input) {
        // Posted to baseUrl.
        return deliver(api.getEpisodeList(baseUrl, wrap("getEpisodeList", input)));
    }
}
