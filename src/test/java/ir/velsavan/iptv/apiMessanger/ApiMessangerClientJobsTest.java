/*
 * Signs in through TestBackend, then calls one endpoint at a time through ApiMessangerClient,
 * MessangerApi, NetworkApi or MelvavioDataManager, and checks the parsed model in the answer. Rx
 * calls are awaited with RxAwait.first, or with RxAwait.error when a refusal is expected. Callback
 * calls go through answerOf, which waits until any of the three callbacks fills its slot. Data
 * that must come from another user, such as a group, a story or a page, is set up with raw
 * TestBackend.call requests carrying the signing-in user's token. Each test signs in under phone
 * numbers that no other test here uses.
 */
package ir.velsavan.iptv.apiMessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiException;
import app.home.section.SectionPage;
import app.request.ServiceGetSectionItemsReq;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.GetBasketStatusOutput;
import ir.velsavan.iptv.model.GetDcsOutput;
import ir.velsavan.iptv.model.GetProfilesStoryListInput;
import ir.velsavan.iptv.model.GetProfilesStoryListOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.RequestSendFileOutput;
import ir.velsavan.iptv.model.SendFileOutput;
import ir.velsavan.iptv.model.SetChatActionInput;
import ir.velsavan.iptv.model.SetChatActionOutput;
import ir.velsavan.iptv.model.StopBotInput;
import ir.velsavan.iptv.model.ImportAddressBookInput;
import ir.velsavan.iptv.model.GetContactInput;
import ir.velsavan.iptv.model.GetContactOutput;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionInput;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionOutput;
import ir.velsavan.iptv.model.SendFileMiniFunctionOutput;
import ir.velsavan.iptv.model.GetListInput;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.BannerObjectAbs;
import app.network.NetworkApi;
import ir.velsavan.iptv.model.messenger.GetNotificationSettingOutput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.messenger.GetStickersOutput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetupTwoStepVerificationInput;
import ir.velsavan.iptv.model.messenger.TwoPasscodeStatusOutput;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.model.AddPollAnswerInput;
import testsupport.MelvViews;
import io.reactivex.disposables.CompositeDisposable;
import ir.jallavan.messenger.NotificationCenter;
import testsupport.RxAwait;
import testsupport.TestBackend;

/**
 * The backend endpoint sets: one method of each goes from the client to the
 * stand-in, and its answer comes back parsed into the app's models.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiMessangerClientJobsTest {

    /**
     * Signs in first and only then fetches the account-0 client, which the rest of the test uses.
     */
    private static ApiMessangerClient signedIn(String phone) throws Exception {
        TestBackend.signInApp(phone);
        return ApiMessangerClient.getInstance(0);
    }

    /**
     * Token stored under auth1 for account 0; raw TestBackend.call requests pass it so that they
     * act as the signed-in user.
     */
    private static String myAuth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /**
     * Guid of the signed-in user, used to recognise the user among voice-chat participants.
     */
    private static String myGuid() {
        return AppPreferences.getInstance(0).getCurrentUser().user_guid;
    }

    // A chat is pinned, and the chat in the answer says so.
    @Test
    public void chatActionAnswersTheChatsNewFlags() throws Exception {
        ApiMessangerClient client = signedIn("989370000001");
        SetChatActionInput input = new SetChatActionInput();
        input.object_guid = "u-chat-1";
        input.action = SetChatActionInput.ActionEnum.Pin;
        // data is the parsed body of the first answer emitted; pinning must set is_pinned and
        // leave is_mute false.
        SetChatActionOutput out = RxAwait.first(client.setChatAction(input)).data;
        assertEquals("u-chat-1", out.chat.object_guid);
        assertTrue(out.chat.is_pinned);
        assertFalse(out.chat.is_mute);
    }

    // An address book entry of a known number makes that user a contact.
    @Test
    public void importedAddressBookFindsTheKnownNumber() throws Exception {
        // The contact's number is signed in first so that the backend already knows it as a user
        // when the address book is imported.
        TestBackend.signInData("989370000022");
        ApiMessangerClient client = signedIn("989370000002");
        PhoneBookObject entry = new PhoneBookObject();
        entry.phone = "989370000022";
        entry.first_name = "Friend";
        ImportAddressBookInput input = new ImportAddressBookInput();
        input.address_book_items = new ArrayList<>(Collections.singletonList(entry));
        assertNotNull(RxAwait.first(client.importAddressBook(input)).data.chat_updates);
        GetContactOutput contacts = RxAwait.first(client.getContacts(new GetContactInput())).data;
        // Exactly one contact is expected, the one whose number was in the imported entry.
        assertEquals(1, contacts.users.size());
        assertEquals("989370000022", contacts.users.get(0).phone);
    }

    // The creator offers a group to an admin; the offer is pending, and a second one is
    // answered RequestExist.
    @Test
    public void ownershipOfferIsPendingUntilAnswered() throws Exception {
        // The future owner's guid is read from the sign-in data at user.user_guid.
        String admin = TestBackend.signInData("989370000033").getAsJsonObject("user").get("user_guid").getAsString();
        ApiMessangerClient client = signedIn("989370000003");
        JsonObject group = new JsonObject();
        group.addProperty("title", "Core group");
        JsonArray members = new JsonArray();
        members.add(admin);
        group.add("member_guids", members);
        // The group is created by a raw call under the signed-in user's token, which makes that
        // user its creator, with the other user as the only listed member.
        String guid = TestBackend.call("addGroup", group, myAuth()).getAsJsonObject("group").get("group_guid").getAsString();
        JsonObject promote = new JsonObject();
        promote.addProperty("group_guid", guid);
        promote.addProperty("member_guid", admin);
        promote.addProperty("action", "SetAdmin");
        // Promotes the member to admin before any ownership offer is made.
        TestBackend.call("setGroupAdmin", promote, myAuth());

        RequestChangeObjectCreatorInput offer = new RequestChangeObjectCreatorInput(guid, admin);
        // The first offer is accepted with OK; the same offer sent again below is expected to
        // answer RequestExist, since this one is still pending.
        assertEquals(RequestChangeObjectCreatorOutput.StatusEnum.OK, RxAwait.first(client.requestChangeObjectCreator(offer)).data.status);
        GetPendingObjectCreatorOutput pending = RxAwait.first(client.getPendingObjectCreator(new GetPendingObjectCreatorInput(guid))).data;
        assertTrue(pending.exist_pending_owner);
        assertEquals(admin, pending.pending_owner_user_guid);
        assertEquals(RequestChangeObjectCreatorOutput.StatusEnum.RequestExist, RxAwait.first(client.requestChangeObjectCreator(offer)).data.status);
    }

    // A two-step password set up through the client shows in the passcode status.
    @Test
    public void twoStepPasswordShowsInTheStatus() throws Exception {
        ApiMessangerClient client = signedIn("989370000004");
        // A new user starts with two-step verification disabled, so the later check shows that the
        // setup call took effect.
        assertFalse(RxAwait.first(client.getTwoPasscodeStatus()).data.is_enable);
        SetupTwoStepVerificationInput input = new SetupTwoStepVerificationInput();
        input.password = "core-secret";
        input.hint = "core hint";
        RxAwait.first(client.setupTwoStepVerification(input));
        TwoPasscodeStatusOutput status = RxAwait.first(client.getTwoPasscodeStatus()).data;
        assertTrue(status.is_enable);
        assertEquals("core hint", status.hint);
    }

    // A notification switch turned off with setSetting reads back off; the others stay on.
    @Test
    public void settingTurnedOffReadsBackOff() throws Exception {
        ApiMessangerClient client = signedIn("989370000005");
        // The map holds the new value and updated_parameters names the key to change; both must
        // name group_notification.
        SetSettingInput input = new SetSettingInput(Collections.singletonMap("group_notification", false));
        input.updated_parameters = new ArrayList<>(Collections.singletonList("group_notification"));
        RxAwait.first(client.setSetting(input));
        GetNotificationSettingOutput out = RxAwait.first(client.getNotificationSetting(new GetSettingInput())).data;
        assertFalse(out.notification_setting.group_notification);
        // user_notification staying true shows that only the named switch changed.
        assertTrue(out.notification_setting.user_notification);
    }

    // A sticker set added through the client is on the user's own list.
    @Test
    public void addedStickerSetIsOnMyList() throws Exception {
        ApiMessangerClient client = signedIn("989370000006");
        ActionOnStickersInput add = new ActionOnStickersInput();
        add.sticker_set_id = "set2";
        add.action = ActionOnStickersInput.ActionOnStickersEnum.Add;
        // The action's answer is not checked; its effect is read back through getMyStickers, where
        // set2 is expected under the title Animals.
        RxAwait.first(client.actionOnStickers(add));
        GetStickersOutput mine = RxAwait.first(client.getMyStickers()).data;
        assertEquals(1, mine.sticker_sets.size());
        assertEquals("Animals", mine.sticker_sets.get(0).title);
    }

    // A bot is stopped; stopping it again is refused, and the refusal reaches
    // the caller as an ApiException with the server's codes.
    @Test
    public void stoppingABotTwiceIsRefusedWithTheServersCodes() throws Exception {
        ApiMessangerClient client = signedIn("989370000007");
        StopBotInput input = new StopBotInput();
        input.bot_guid = "b-core-7";
        // The first stop answers status OK at the top level of the reply.
        assertEquals(MessangerOutput.EnumStatus.OK, RxAwait.first(client.stopBot(input)).status);
        // RxAwait.error returns the throwable the stream ended with; the client is expected to
        // turn the refused reply into an ApiException that carries the reply's status and status
        // detail.
        Throwable error = RxAwait.error(client.stopBot(input));
        assertTrue(error instanceof ApiException);
        assertEquals(MessangerOutput.EnumStatus.ERROR_ACTION, ((ApiException) error).status);
        assertEquals(MessangerOutput.EnumStatusDet.INVALID_INPUT, ((ApiException) error).statusDetail);
    }

    // Another page's new story is listed with its file.
    @Test
    public void anotherPagesStoryIsListed() throws Exception {
        // signIn returns the other user's token, which is then passed as the auth of the addStory
        // call.
        String other = TestBackend.signIn("989370000111");
        JsonObject story = new JsonObject();
        story.addProperty("file_id", "7711");
        // The story's profile_id from the answer is the page that the other user's story belongs
        // to, and it is the target of the list request below.
        String page = TestBackend.call("addStory", story, other).getAsJsonObject("story").get("profile_id").getAsString();
        ApiMessangerClient client = signedIn("989370000011");
        GetProfilesStoryListInput input = new GetProfilesStoryListInput();
        input.target_profile_id = page;
        GetProfilesStoryListOutput out = RxAwait.first(client.getProfilesStoryList(input)).data;
        assertEquals(1, out.stories.size());
        assertEquals(page, out.stories.get(0).profile_id);
        // full_file_url is expected to end in the file id given when the story was added, 7711.
        assertTrue(out.stories.get(0).full_file_url.endsWith("/7711"));
    }

    // A page username someone took is known to exist, with its page.
    @Test
    public void takenPageUsernameExists() throws Exception {
        String other = TestBackend.signIn("989370000112");
        JsonObject create = new JsonObject();
        create.addProperty("username", "corepage12");
        // The username is created under the other user's token, so the check is about someone
        // else's page.
        TestBackend.call("createMelvavioProfile", create, other);
        ApiMessangerClient client = signedIn("989370000012");
        Melvavio.IsExistUsernameOutput taken = RxAwait.first(client.isExistUsername(new Melvavio.IsExistUsernameInput("corepage12"))).data;
        assertTrue(taken.exist);
        assertEquals("corepage12", taken.profile.username);
        // A name nobody has created answers exist false.
        assertFalse(RxAwait.first(client.isExistUsername(new Melvavio.IsExistUsernameInput("corefree12"))).data.exist);
    }

    // The older social API finds a page by part of its username.
    @Test
    public void olderApiFindsAPageByUsername() throws Exception {
        String other = TestBackend.signIn("989370000113");
        // The other user makes one getProfilesStories call before the search.
        TestBackend.call("getProfilesStories", new JsonObject(), other);
        ApiMessangerClient client = signedIn("989370000013");
        InstaGetListInput input = new InstaGetListInput();
        // The username is sent with a leading @, and the page is expected back with its username
        // without it.
        input.username = "@user989370000113";
        InstaGetProfilesOutput out = RxAwait.first(client.getInstaProfiles(input)).data;
        assertEquals(1, out.profiles.size());
        assertEquals("user989370000113", out.profiles.get(0).username);
    }

    // The basket status counts what was put in the baskets.
    @Test
    public void basketStatusCountsTheItems() throws Exception {
        signedIn("989370000014");
        JsonObject item = new JsonObject();
        item.addProperty("store_id", "s1");
        item.addProperty("item_id", "i1");
        item.addProperty("count", 3);
        TestBackend.call("addToBasket", item, myAuth());
        // getBasketStatus is used through its callback form, so answerOf waits for it; the cast
        // expects onSuccess to have fired, and a refusal or failure would make it throw
        // ClassCastException.
        GetBasketStatusOutput status = (GetBasketStatusOutput) answerOf(cb -> MessangerApi.getInstance(0).getBasketStatus(cb));
        // One item line of count 3 for one store is expected as one basket holding three items.
        assertEquals(1, status.basket_count);
        assertEquals(3, status.total_items);
    }

    // A movie category of the services home page comes one page at a time.
    @Test
    public void sectionItemsComeAPageAtATime() throws Exception {
        ApiMessangerClient client = signedIn("989370000016");
        // The first request passes no start id; the nextStartId of that page starts the next one.
        SectionPage page = RxAwait.first(client.getSectionItems(new ServiceGetSectionItemsReq(null, "cat1", null))).data;
        assertFalse(page.getSubSectionItems().isEmpty());
        assertEquals("Movie 1-1", page.getSubSectionItems().get(0).getTitle());
        assertTrue(page.getHasContinue());
        SectionPage next = RxAwait.first(client.getSectionItems(new ServiceGetSectionItemsReq(null, "cat1", page.nextStartId))).data;
        // Titles run on across pages, so if the first page holds n items the next starts with
        // Movie 1-(n+1); for example, 10 items means the next page begins with Movie 1-11.
        assertEquals("Movie 1-" + (page.getSubSectionItems().size() + 1), next.getSubSectionItems().get(0).getTitle());
    }

    // A file slot is asked for and its one part is sent; the last part answers the hash
    // the file is received under.
    @Test
    public void fileSentInOnePartIsReceived() throws Exception {
        ApiMessangerClient client = signedIn("989370000017");
        // The declared size is the length of these UTF-8 bytes, so it matches exactly what is
        // sent.
        byte[] bytes = "core file body".getBytes("UTF-8");
        RequestSendFileInput request = new RequestSendFileInput();
        request.file_name = "note.txt";
        request.mime = "txt";
        request.size = bytes.length;
        RequestSendFileOutput slot = RxAwait.first(client.requestSendFile(request)).data;
        assertNotNull(slot.upload_url);
        // Part 1 of 1 is also the last part, which is the one that answers access_hash_rec; the
        // slot's numeric id is sent as a string.
        SendFileOutput sent = RxAwait.first(client.sendFile(slot.upload_url, bytes, 1, 1, slot.access_hash_send, String.valueOf(slot.id))).data;
        // A 16-character receive hash is expected.
        assertEquals(16, sent.access_hash_rec.length());
    }

    // The data-centre list names the stand-in as API host and storage.
    @Test
    public void dataCentreListNamesTheHosts() throws Exception {
        ApiMessangerClient client = signedIn("989370000018");
        GetDcsOutput dcs = RxAwait.first(client.getDcs()).data;
        // Both the first API address and storage "1" are expected to be TestBackend's own URL, and
        // no storage "2" is listed.
        assertEquals(TestBackend.get().url(), dcs.default_api_urls.get(0));
        assertEquals(TestBackend.get().url(), dcs.storages.get("1"));
        assertNull(dcs.storages.get("2"));
    }

    // A voice chat started in a group has its starter as the one participant, who may
    // manage it.
    @Test
    public void startedVoiceChatListsItsStarter() throws Exception {
        ApiMessangerClient client = signedIn("989370000009");
        JsonObject group = new JsonObject();
        group.addProperty("title", "Core voice");
        String guid = TestBackend.call("addGroup", group, myAuth()).getAsJsonObject("group").get("group_guid").getAsString();
        GroupCallModels.CreateGroupVoiceChatInput create = new GroupCallModels.CreateGroupVoiceChatInput();
        create.chat_guid = guid;
        // The new group holds only its creator, so starting the voice chat gives a
        // participant_count of 1.
        GroupCallModels.GroupVoiceChat voiceChat = RxAwait.first(client.createGroupVoiceChat(create)).data.group_voice_chat;
        assertEquals(1, voiceChat.participant_count);
        GroupCallModels.GetGroupVoiceChatParticipantsInput list = new GroupCallModels.GetGroupVoiceChatParticipantsInput();
        list.chat_guid = guid;
        list.voice_chat_id = voiceChat.voice_chat_id;
        GroupCallModels.GetGroupVoiceChatParticipantsOutput out = RxAwait.first(client.getGroupVoiceChatParticipants(list)).data;
        assertEquals(GroupCallModels.GetGroupVoiceChatParticipantsStatus.OK, out.status);
        assertEquals(myGuid(), out.participants.get(0).participant_object_guid_type.object_guid);
        assertTrue(out.participants.get(0).can_manage_voice_chat);
        // An unknown voice-chat id is expected to answer VoiceChatNotExist in the status, not to
        // end the stream with an error.
        list.voice_chat_id = "vc-gone";
        assertEquals(GroupCallModels.GetGroupVoiceChatParticipantsStatus.VoiceChatNotExist,
                RxAwait.first(client.getGroupVoiceChatParticipants(list)).data.status);
    }

    /** Waits for a MessangerApi call's answer: the data, the refused reply, or the failure. */
    private static Object answerOf(java.util.function.Consumer<MessangerApi.MessangerCallback> call) throws Exception {
        // The AtomicReference carries the value from whichever thread runs the callback to the
        // waiting test thread; all three callbacks write into it, and the caller tells them apart
        // by type.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new MessangerApi.MessangerCallback() {
            @Override
            public void onApiError(MessangerOutput response) {
                answer.set(response);
            }

            @Override
            public void onSuccess(retrofit2.Call c, Object response) {
                answer.set(response);
            }

            @Override
            public void onFailure(retrofit2.Call c, Throwable t) {
                answer.set(t);
            }
        });
        // Polls until one of the callbacks has filled the slot.
        TestBackend.await(() -> answer.get() != null);
        return answer.get();
    }

    // A mini-app file slot is asked for and the file is sent to it; a part sent with
    // another slot's key is refused.
    @Test
    public void miniAppFileIsSentToItsSlot() throws Exception {
        signedIn("989370000015");
        MessangerApi api = MessangerApi.getInstance(0);
        RequestSendFileMiniFunctionInput request = new RequestSendFileMiniFunctionInput();
        request.file_name = "form.txt";
        request.size = 4;
        // The slot supplies the upload address, the send key and the file id that the part must
        // carry.
        RequestSendFileMiniFunctionOutput slot = (RequestSendFileMiniFunctionOutput) answerOf(cb -> api.requestSendFileMini(null, request, cb));
        Object sent = answerOf(cb -> api.sendFileMiniFunction(slot.upload_url, new byte[]{1, 2, 3, 4}, 1, 1, slot.access_hash_send, slot.file_id, cb));
        assertEquals(16, ((SendFileMiniFunctionOutput) sent).access_hash_rec.length());
        // Prefixing "0" gives a key that differs from the slot's, so the part is refused and is
        // expected to reach onApiError as a MessangerOutput with status ERROR_ACTION.
        Object refused = answerOf(cb -> api.sendFileMiniFunction(slot.upload_url, new byte[]{1}, 1, 1, "0" + slot.access_hash_send, slot.file_id, cb));
        assertEquals(MessangerOutput.EnumStatus.ERROR_ACTION, ((MessangerOutput) refused).status);
    }

    // The content server's banner list comes one page at a time.
    @Test
    public void bannerListComesAPageAtATime() throws Exception {
        // Only TestBackend.get() is called here; no sign-in happens before this content request.
        TestBackend.get();
        GetListInput input = new GetListInput();
        input.type = "home_banners";
        // With a limit of 2 and three banners in all, the page holds two of them, has_continue is
        // true and total_count is 3.
        input.limit = 2;
        AtomicReference<Object> answer = new AtomicReference<>();
        NetworkApi.getInstance(0).getBannerList(input, new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                // body() is the parsed model; the unchecked cast below relies on it being a banner
                // list page.
                answer.set(response.body());
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                answer.set(t);
            }
        });
        TestBackend.await(() -> answer.get() != null);
        @SuppressWarnings("unchecked")
        GetListOutput<BannerObjectAbs> page = (GetListOutput<BannerObjectAbs>) answer.get();
        assertEquals(2, page.list.size());
        assertEquals("b1", page.list.get(0).id);
        assertTrue(page.has_continue);
        assertEquals(3, page.total_count);
    }

    // The voters of a story poll option are the pages that chose it, as the voters list
    // asks for them; a page that answers again moves to its new option.
    @Test
    public void pollVotersAreThePagesThatChoseTheOption() throws Exception {
        String other = TestBackend.signIn("989370000108");
        JsonObject answer = new JsonObject();
        answer.addProperty("story_id", "story-core-8");
        answer.addProperty("selection_index", 1);
        // The other user votes for option 1 of the story first.
        TestBackend.call("addPollAnswer", answer, other);

        // Signs in and acts as the page page-core-8 for the votes below.
        MelvViews.signInAsPage("989370000008", "page-core-8");
        AddPollAnswerInput mine = new AddPollAnswerInput();
        mine.profile_id = "page-core-8";
        mine.story_id = "story-core-8";
        mine.selection_index = 1;
        RxAwait.first(ApiMessangerClient.getInstance(0).addPollAnswer(mine));
        // The same page answers again with option 2; the lists below expect its vote to have
        // moved, leaving option 1 with only the other user's page.
        mine.selection_index = 2;
        RxAwait.first(ApiMessangerClient.getInstance(0).addPollAnswer(mine));

        MelvavioDataManager data = MelvavioDataManager.getInstance(0);
        // Asks for the voters of option 1 of the story, with no start id and a limit of 50.
        Melvavio.ProfileListObject first = RxAwait.first(data.getPollResultProfiles("story-core-8", 1, null, 50));
        assertEquals(1, first.profiles.size());
        assertEquals("user989370000108", first.profiles.get(0).username);
        Melvavio.ProfileListObject second = RxAwait.first(data.getPollResultProfiles("story-core-8", 2, null, 50));
        assertEquals(1, second.profiles.size());
        assertEquals("page-core-8", second.profiles.get(0).id);
    }

    // A page the server refuses to know reaches the profile loader's error path, which
    // tells the screens that the page failed to load.
    @Test
    public void refusedPageIsReportedAsNotLoaded() throws Exception {
        MelvViews.signInAsPage("989370000020", "page-core-20");
        AtomicReference<Object> failed = new AtomicReference<>();
        // The observer stores the first argument of the failure notification, which is expected to
        // be the id of the page that was asked for.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> failed.set(args[0]), NotificationCenter.melvavioProfileLoadFailed);
        // The page id is one the server does not know, so fetchProfile is expected to take its
        // error path and post melvavioProfileLoadFailed.
        MelvavioDataManager.getInstance(0).fetchProfile(new CompositeDisposable(), false, "page-nobody-20", true);
        TestBackend.await(() -> failed.get() != null);
        assertEquals("page-nobody-20", failed.get());
    }
}
