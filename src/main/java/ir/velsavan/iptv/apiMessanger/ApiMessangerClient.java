package ir.velsavan.iptv.apiMessanger;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import api.ApiException;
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

    private static final Map<Integer, ApiMessangerClient> instances = new ConcurrentHashMap<>();

    public final int accountId;
    /**
     * The account's session token from sign-in (stored as AppPreferences.Key.auth1); sent as
     * "auth" in every envelope. Empty or null while the account is signed out.
     */
    public volatile String sessionToken;

    private final String baseUrl;
    private final MessengerApi api;

    private ApiMessangerClient(int accountId) {
        this.accountId = accountId;
        this.baseUrl = baseUrl();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(ApplicationLoader.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        this.api = retrofit.create(MessengerApi.class);
        this.sessionToken = AppPreferences.getInstance(accountId).getString(AppPreferences.Key.auth1);
    }

    public static ApiMessangerClient getInstance(int accountId) {
        ApiMessangerClient client = instances.get(accountId);
        if (client == null) {
            synchronized (ApiMessangerClient.class) {
                client = instances.get(accountId);
                if (client == null) {
                    client = new ApiMessangerClient(accountId);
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
        String url = System.getProperty("backend.url");
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** True once a session token is held, that is after sign-in. */
    public boolean isLoggedIn() {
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
        AppPreferences preferences = AppPreferences.getInstance(accountId);
        final boolean success;
        if (loggedIn) {
            sessionToken = preferences.getString(AppPreferences.Key.auth1);
            success = isLoggedIn();
        } else {
            sessionToken = null;
            preferences.putString(AppPreferences.Key.auth1, "");
            success = true;
        }
        if (callback == null) {
            return;
        }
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

    private <T> MessengerInput<T> wrap(String method, T input) {
        return new MessengerInput<>(method, input, sessionToken);
    }

    /** Turns a reply whose status is not OK into an ApiException and delivers on the main thread. */
    private <O> Observable<MessangerOutput<O>> deliver(Observable<MessangerOutput<O>> reply) {
        return reply.flatMap(new Function<MessangerOutput<O>, ObservableSource<MessangerOutput<O>>>() {
            @Override
            public ObservableSource<MessangerOutput<O>> apply(MessangerOutput<O> output) {
                if (output.status != MessangerOutput.EnumStatus.OK) {
                    return Observable.error(new ApiException(output.status, output.status_det));
                }
                return Observable.just(output);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** deliver for the endpoints whose reply carries no typed payload. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Observable<MessangerOutput> deliverRaw(Observable<MessangerOutput> reply) {
        return (Observable) deliver((Observable) reply);
    }

    // Sign-in and account

    public Observable<MessangerOutput<SendCodeOutput>> sendCode(SendCodeInput input) {
        return deliver(api.sendCode(wrap("sendCode", input)));
    }

    public Observable<MessangerOutput<SignInOutput>> signIn(SignInInput input) {
        return deliver(api.signIn(wrap("signIn", input)));
    }

    public Observable<MessangerOutput<LoginDisableTwoStepOutput>> disableTwoStep(LoginDisableTwoStepInput input) {
        return deliver(api.loginDisableTwoStep(wrap("loginDisableTwoStep", input)));
    }

    public Observable<MessangerOutput<LoginTwoStepForgetPasswordOutput>> requestForgetPassword(LoginTwoStepForgetPasswordInput input) {
        return deliver(api.loginTwoStepForgetPassword(wrap("loginTwoStepForgetPassword", input)));
    }

    public Observable<MessangerOutput<RequestChangePhoneNumberOutput>> requestChangePhone(RequestChangePhoneNumberInput input) {
        return deliver(api.requestChangePhoneNumber(wrap("requestChangePhoneNumber", input)));
    }

    public Observable<MessangerOutput<VerifyChangePhoneNumberOutput>> verifyChangePhoneNumber(VerifyChangePhoneNumberInput input) {
        return deliver(api.verifyChangePhoneNumber(wrap("verifyChangePhoneNumber", input)));
    }

    // Contacts, users and members

    public Observable<MessangerOutput<GetContactOutput>> getContacts(GetContactInput input) {
        return deliver(api.getContact(wrap("getContact", input)));
    }

    public Observable<MessangerOutput<GetContactUpdateOutput>> getContactsUpdates(GetContactUpdateInput input) {
        return deliver(api.getContactUpdate(wrap("getContactUpdate", input)));
    }

    public Observable<MessangerOutput<ImportAddressBookOutput>> importAddressBook(ImportAddressBookInput input) {
        return deliver(api.importAddressBook(wrap("importAddressBook", input)));
    }

    public Observable<MessangerOutput<AddAddressBookOutput>> addAddressBook(AddAddressBookInput input) {
        return deliver(api.addAddressBook(wrap("addAddressBook", input)));
    }

    public Observable<MessangerOutput<DeleteContactOutput>> deleteContact(DeleteContactInput input) {
        return deliver(api.deleteContact(wrap("deleteContact", input)));
    }

    public Observable<MessangerOutput<GetContactsLastOnlineOutput>> getContactsLastOnline(GetContactsLastOnlineInput input) {
        return deliver(api.getContactsLastOnline(wrap("getContactsLastOnline", input)));
    }

    public Observable<MessangerOutput<GetUserInfoOutput>> getUserInfo(GetUserInfoInput input) {
        return deliver(api.getUserInfo(wrap("getUserInfo", input)));
    }

    public Observable<MessangerOutput<GetAbsObjectsOutput>> getAbsObjects(GetAbsObjectsInput input) {
        return deliver(api.getAbsObjects(wrap("getAbsObjects", input)));
    }

    public Observable<MessangerOutput<GetGroupAdminsMemberOutput>> getGroupAdminMembers(GetGroupAdminsInput input) {
        return deliver(api.getGroupAdmins(wrap("getGroupAdmins", input)));
    }

    public Observable<MessangerOutput<GetChannelAdminMembersOutput>> getChannelAdminMembers(GetChannelAdminMembersInput input) {
        return deliver(api.getChannelAdminMembers(wrap("getChannelAdminMembers", input)));
    }

    public Observable<MessangerOutput<GetChannelMembersOutput>> getChannelAllMembers(GetChannelMembersInput input) {
        return deliver(api.getChannelMembersAlt(wrap("getChannelMembersAlt", input)));
    }

    public Observable<MessangerOutput<GetChannelMembersOutput>> getChannelMembers(GetChannelMembersInput input) {
        return deliver(api.getChannelMembers(wrap("getChannelMembers", input)));
    }

    public Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupAllMembers(GetGroupMembersInput input) {
        return deliver(api.getGroupAllMembers(wrap("getGroupAllMembers", input)));
    }

    public Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupMembers(GetGroupMembersInput input) {
        return deliver(api.getGroupAllMembersAlt(wrap("getGroupAllMembersAlt", input)));
    }

    public Observable<MessangerOutput<GetGroupMentionListOutput>> getGroupMentionList(GetGroupMentionListInput input) {
        return deliver(api.getGroupMentionList(wrap("getGroupMentionList", input)));
    }

    // Chats and search

    public Observable<MessangerOutput<GetFoldersOutput>> getFolders(GetFoldersInput input) {
        return deliver(api.getFolders(wrap("getFolders", input)));
    }

    public Observable<MessangerOutput<SearchGlobalOutput>> searchGlobal(SearchGlobalInput input) {
        return deliver(api.searchGlobal(wrap("searchGlobal", input)));
    }

    public Observable<MessangerOutput<SearchGlobalMessagesOutput>> searchGlobalMessages(SearchGlobalMessagesInput input) {
        return deliver(api.searchGlobalMessages(wrap("searchGlobalMessages", input)));
    }

    // Group voice chats

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>> getGroupVoiceChatParticipants(GroupCallModels.GetGroupVoiceChatParticipantsInput input) {
        return deliver(api.getGroupVoiceChatParticipants(wrap("getGroupVoiceChatParticipants", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput>> getGroupVoiceChatParticipantsByObjectGuids(GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsInput input) {
        return deliver(api.getGroupVoiceChatParticipantsByObjectGuids(wrap("getGroupVoiceChatParticipantsByObjectGuids", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> getGroupVoiceChatUpdates(GroupCallModels.GetGroupVoiceChatUpdatesInput input) {
        return deliver(api.getGroupVoiceChatUpdates(wrap("getGroupVoiceChatUpdates", input)));
    }

    public Observable<MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput>> setGroupVoiceChatSetting(GroupCallModels.SetGroupVoiceChatSettingInput input) {
        return deliver(api.setGroupVoiceChatSetting(wrap("setGroupVoiceChatSetting", input)));
    }

    // Melvavio: posts

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMyProfilePosts(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPosts(baseUrl, wrap("getMelvavioPosts", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getProfilePosts(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPostsAlt(baseUrl, wrap("getMelvavioPostsAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getBookmarks(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPostsAlt2(baseUrl, wrap("getMelvavioPostsAlt2", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getTopicPostList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPostsAlt3(baseUrl, wrap("getMelvavioPostsAlt3", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getPostsByContent(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPostsAlt4(baseUrl, wrap("getMelvavioPostsAlt4", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getExplorePostList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioPostsAlt5(baseUrl, wrap("getMelvavioPostsAlt5", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostsOutput>> getProfilesPosts(Melvavio.GetProfilesPostListInput input) {
        return deliver(api.getProfilesPostList(baseUrl, wrap("getProfilesPostList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetRelatedExplorePostsOutput>> getRelatedExplorePostList(Melvavio.GetListInput input) {
        return deliver(api.getRelatedExplorePosts(baseUrl, wrap("getRelatedExplorePosts", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetExploreTopicsOutput>> getExploreTopicList(Melvavio.BaseInput input) {
        return deliver(api.getExploreTopics(baseUrl, wrap("getExploreTopics", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostShareLinkOutput>> getShareLink(Melvavio.GetPostShareLinkInput input) {
        return deliver(api.getPostShareLink(baseUrl, wrap("getPostShareLink", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetPostByShareLinkOutput>> getSharedPost(Melvavio.GetPostByShareLinkInput input) {
        return deliver(api.getPostByShareLink(baseUrl, wrap("getPostByShareLink", input)));
    }

    public Observable<MessangerOutput<Melvavio.EditPostOutput>> updatePost(Melvavio.EditPostInput input) {
        return deliver(api.editPost(baseUrl, wrap("editPost", input)));
    }

    public Observable<MessangerOutput<Melvavio.RemoveRecordOutput>> removeRecord(Melvavio.RemoveRecordInput input) {
        return deliver(api.removeRecord(baseUrl, wrap("removeRecord", input)));
    }

    public Observable<MessangerOutput> likePostAction(Melvavio.LikeActionInput input) {
        return deliverRaw(api.sendLikeAction(baseUrl, wrap("sendLikeAction", input)));
    }

    public Observable<MessangerOutput> bookmarkAction(Melvavio.BookmarkActionInput input) {
        return deliverRaw(api.sendBookmarkAction(baseUrl, wrap("sendBookmarkAction", input)));
    }

    public Observable<MessangerOutput> reportRecord(Melvavio.ReportInput input) {
        return deliverRaw(api.reportMelvavio(baseUrl, wrap("reportMelvavio", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetEmojiResultsOutput>> getEmojiSliderResults(GetEmojiResultsInput input) {
        return deliver(api.getEmojiResults(baseUrl, wrap("getEmojiResults", input)));
    }

    // Melvavio: comments

    public Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getComments(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioComments(baseUrl, wrap("getMelvavioComments", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getReplyComments(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioCommentsAlt(baseUrl, wrap("getMelvavioCommentsAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.AddCommentOutput>> sendComment(Melvavio.AddCommentInput input) {
        return deliver(api.addMelvavioComment(baseUrl, wrap("addMelvavioComment", input)));
    }

    public Observable<MessangerOutput<Melvavio.AddCommentOutput>> sendReply(Melvavio.AddCommentInput input) {
        return deliver(api.addMelvavioCommentAlt(baseUrl, wrap("addMelvavioCommentAlt", input)));
    }

    public Observable<MessangerOutput> likeCommentAction(Melvavio.LikeActionInput input) {
        return deliverRaw(api.sendLikeAction2(baseUrl, wrap("sendLikeAction2", input)));
    }

    // Melvavio: profiles

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> createProfile(Melvavio.CreateProfileInput input) {
        return deliver(api.createMelvavioProfile(baseUrl, wrap("createMelvavioProfile", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getMyProfileInfo(Melvavio.GetProfileInfoInput input) {
        return deliver(api.getMelvavioProfileInfo(baseUrl, wrap("getMelvavioProfileInfo", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getProfileInfo(Melvavio.GetProfileInfoInput input) {
        return deliver(api.getMelvavioProfileInfoAlt(baseUrl, wrap("getMelvavioProfileInfoAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileLinkItemsOutput>> getProfileLinkItemList(Melvavio.GetProfileLinkItemsInput input) {
        return deliver(api.getProfileLinkItemsMelvavio(baseUrl, wrap("getProfileLinkItemsMelvavio", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMyProfileList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileList(baseUrl, wrap("getMelvavioProfileList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getCommentLikeProfiles(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt(baseUrl, wrap("getMelvavioProfileListAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getProfileFollowList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt2(baseUrl, wrap("getMelvavioProfileListAlt2", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getPostLikeProfiles(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt3(baseUrl, wrap("getMelvavioProfileListAlt3", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> searchFollowProfiles(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt4(baseUrl, wrap("getMelvavioProfileListAlt4", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> searchProfileList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt5(baseUrl, wrap("getMelvavioProfileListAlt5", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getSuggestedProfiles(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileListAlt6(baseUrl, wrap("getMelvavioProfileListAlt6", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getBlockedProfileList(Melvavio.GetListInput input) {
        return deliver(api.getMelvavioProfileList(baseUrl, wrap("getMelvavioProfileList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getPollResultProfileList(GetPollResultProfilesInput input) {
        return deliver(api.getPollResultProfiles(baseUrl, wrap("getPollResultProfiles", input)));
    }

    public Observable<MessangerOutput> requestFollow(Melvavio.RequestFollowInput input) {
        return deliverRaw(api.requestFollow(baseUrl, wrap("requestFollow", input)));
    }

    public Observable<MessangerOutput> actionOnRequest(Melvavio.ActionOnRequestInput input) {
        return deliverRaw(api.actionOnRequest(baseUrl, wrap("actionOnRequest", input)));
    }

    public Observable<MessangerOutput> setBlockProfile(Melvavio.BlockInput input) {
        return deliverRaw(api.blockMelvavio(baseUrl, wrap("blockMelvavio", input)));
    }

    // Melvavio: hashtags and events

    public Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> getHashtagList(Melvavio.GetListInput input) {
        return deliver(api.getHashtagList(baseUrl, wrap("getHashtagList", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> searchHashtagList(Melvavio.GetListInput input) {
        return deliver(api.getHashtagListAlt(baseUrl, wrap("getHashtagListAlt", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetNewEventsOutput>> getNewEventList(Melvavio.GetListInput input) {
        return deliver(api.getNewEvents(baseUrl, wrap("getNewEvents", input)));
    }

    public Observable<MessangerOutput<Melvavio.GetFollowRequestsOutput>> getFollowRequestList(Melvavio.GetListInput input) {
        return deliver(api.getFollowRequests(baseUrl, wrap("getFollowRequests", input)));
    }

    public Observable<MessangerOutput> removeNotification(Melvavio.RemoveNotificationInput input) {
        return deliverRaw(api.removeNotification(baseUrl, wrap("removeNotification", input)));
    }
}
