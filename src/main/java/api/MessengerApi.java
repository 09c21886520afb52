/*
 * Declares, for Retrofit, the HTTP calls the app makes, each returning a cold RxJava Observable
 * that sends one request per subscription. Calls annotated @POST("./") all go to the Retrofit base
 * URL itself, so only the MessengerInput body separates one of them from another. Calls with a
 * bare @POST take their target address through a @Url argument on every call. Request payloads
 * travel inside MessengerInput, and replies are parsed into MessangerOutput with the payload type
 * named in the signature; the download methods instead hand back the raw Response<ResponseBody>.
 * The two chunk-upload calls send a prebuilt OkHttp RequestBody as is and describe the chunk in
 * headers, and the interface keeps no state, so the caller decides the order of calls.
 */
package api;

import io.reactivex.Observable;

import ir.velsavan.iptv.model.ActionOnChatAdsInput;
import ir.velsavan.iptv.model.ActionOnChatAdsOutput;
import ir.velsavan.iptv.model.AddEmojiSliderAnswerInput;
import ir.velsavan.iptv.model.AddPollAnswerInput;
import ir.velsavan.iptv.model.AddStoryInput;
import ir.velsavan.iptv.model.AddStoryOutput;
import ir.velsavan.iptv.model.AddToMyGifSetInput;
import ir.velsavan.iptv.model.AddToMyGifSetOutput;
import ir.velsavan.iptv.model.AddViewStoryInput;
import ir.velsavan.iptv.model.AddViewStoryOutput;
import ir.velsavan.iptv.model.ChannelPreviewByJoinLinkInput;
import ir.velsavan.iptv.model.ChannelPreviewByJoinLinkOutput;
import ir.velsavan.iptv.model.CheckUsernameInput;
import ir.velsavan.iptv.model.CheckUsernameOutput;
import ir.velsavan.iptv.model.ClickLinkTrackInput;
import ir.velsavan.iptv.model.ClickMessageUrlInput;
import ir.velsavan.iptv.model.ClickMessageUrlOutputObject;
import ir.velsavan.iptv.model.DeleteAvatarInput;
import ir.velsavan.iptv.model.DeleteAvatarOutput;
import ir.velsavan.iptv.model.DeleteChatHistoryInput;
import ir.velsavan.iptv.model.DeleteChatHistoryOutput;
import ir.velsavan.iptv.model.DeleteMessagesInput;
import ir.velsavan.iptv.model.DeleteMessagesOutput;
import ir.velsavan.iptv.model.DeleteStoryInput;
import ir.velsavan.iptv.model.DeleteStoryOutput;
import ir.velsavan.iptv.model.DeleteUserChatInput;
import ir.velsavan.iptv.model.EditMessageInput;
import ir.velsavan.iptv.model.EditMessageOutput;
import ir.velsavan.iptv.model.ForwardMessageInput;
import ir.velsavan.iptv.model.GameAddCommentInput;
import ir.velsavan.iptv.model.GameAddCommentOutput;
import ir.velsavan.iptv.model.GameGetCommentsInput;
import ir.velsavan.iptv.model.GameGetCommentsOutput;
import ir.velsavan.iptv.model.GameInput;
import ir.velsavan.iptv.model.GameSendAnswerInput;
import ir.velsavan.iptv.model.GameSendAnswerOutput;
import ir.velsavan.iptv.model.GameUseReliveChanceInput;
import ir.velsavan.iptv.model.GameUseReliveChanceOutput;
import ir.velsavan.iptv.model.GetAbsObjectsInput;
import ir.velsavan.iptv.model.GetAbsObjectsOutput;
import ir.velsavan.iptv.model.GetAvatarInput;
import ir.velsavan.iptv.model.GetAvatarOutput;
import ir.velsavan.iptv.model.GetBaseInfoInput;
import ir.velsavan.iptv.model.GetBaseInfoOutput;
import ir.velsavan.iptv.model.GetBotSelectionInput;
import ir.velsavan.iptv.model.GetBotSelectionOutput;
import ir.velsavan.iptv.model.GetChannelSeenCountInput;
import ir.velsavan.iptv.model.GetChannelSeenCountOutput;
import ir.velsavan.iptv.model.GetChatAdsOutput;
import ir.velsavan.iptv.model.GetChatsByIDInput;
import ir.velsavan.iptv.model.GetChatsByIDOutput;
import ir.velsavan.iptv.model.GetChatsInput;
import ir.velsavan.iptv.model.GetChatsOutput;
import ir.velsavan.iptv.model.GetChatsUpdatesInput;
import ir.velsavan.iptv.model.GetChatsUpdatesOutput;
import ir.velsavan.iptv.model.GetContactInput;
import ir.velsavan.iptv.model.GetContactOutput;
import ir.velsavan.iptv.model.GetContactUpdateInput;
import ir.velsavan.iptv.model.GetContactUpdateOutput;
import ir.velsavan.iptv.model.GetDcsOutput;
import ir.velsavan.iptv.model.GetDynamicPageDataInput;
import ir.velsavan.iptv.model.GetDynamicPageDataOutput;
import ir.velsavan.iptv.model.GetDynamicPageViewsInput;
import ir.velsavan.iptv.model.GetDynamicPageViewsOutput;
import ir.velsavan.iptv.model.GetEmojiResultsInput;
import ir.velsavan.iptv.model.GetEndpointDataInput;
import ir.velsavan.iptv.model.GetEndpointDataOutput;
import ir.velsavan.iptv.model.GetEndpointViewInput;
import ir.velsavan.iptv.model.GetEndpointViewOutput;
import ir.velsavan.iptv.model.GetGameInfoOutput;
import ir.velsavan.iptv.model.GetGameStatusInput;
import ir.velsavan.iptv.model.GetGameStatusOutput;
import ir.velsavan.iptv.model.GetLinkFromAppUrlInput;
import ir.velsavan.iptv.model.GetLinkFromAppUrlOutput;
import ir.velsavan.iptv.model.GetMessageShareUrlInput;
import ir.velsavan.iptv.model.GetMessageShareUrlOutput;
import ir.velsavan.iptv.model.GetMessagesByIdInput;
import ir.velsavan.iptv.model.GetMessagesByIdOutput;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.GetMessagesIntervalInput;
import ir.velsavan.iptv.model.GetMessagesIntervalOutput;
import ir.velsavan.iptv.model.GetMessagesOutput;
import ir.velsavan.iptv.model.GetMessagesUpdateInput;
import ir.velsavan.iptv.model.GetMessagesUpdateOutput;
import ir.velsavan.iptv.model.GetMyGifSetOutput;
import ir.velsavan.iptv.model.GetMyStoryListInput;
import ir.velsavan.iptv.model.GetMyStoryListOutput;
import ir.velsavan.iptv.model.GetObjectByUsernameInput;
import ir.velsavan.iptv.model.GetObjectByUsernameOutput;
import ir.velsavan.iptv.model.GetPollResultProfilesInput;
import ir.velsavan.iptv.model.GetProfileLinkItemsInput;
import ir.velsavan.iptv.model.GetProfileLinkItemsOutput;
import ir.velsavan.iptv.model.GetProfilesStoriesInput;
import ir.velsavan.iptv.model.GetProfilesStoriesOutput;
import ir.velsavan.iptv.model.GetProfilesStoryListInput;
import ir.velsavan.iptv.model.GetProfilesStoryListOutput;
import ir.velsavan.iptv.model.GetStickersBySetIDsInput;
import ir.velsavan.iptv.model.GetStickersBySetIDsOutput;
import ir.velsavan.iptv.model.GetStoryIdsInput;
import ir.velsavan.iptv.model.GetStoryIdsOutput;
import ir.velsavan.iptv.model.GetStoryInput;
import ir.velsavan.iptv.model.GetStoryOutput;
import ir.velsavan.iptv.model.GetStorySettingInput;
import ir.velsavan.iptv.model.GetStoryViewersInput;
import ir.velsavan.iptv.model.GetStoryViewersOutput;
import ir.velsavan.iptv.model.GetUpdateInput;
import ir.velsavan.iptv.model.GetUpdateOutput;
import ir.velsavan.iptv.model.GetUserInfoInput;
import ir.velsavan.iptv.model.GetUserInfoOutput;
import ir.velsavan.iptv.model.GroupPreviewByJoinLinkInput;
import ir.velsavan.iptv.model.GroupPreviewByJoinLinkOutput;
import ir.velsavan.iptv.model.ImportAddressBookInput;
import ir.velsavan.iptv.model.ImportAddressBookOutput;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.JoinChannelActionInput;
import ir.velsavan.iptv.model.JoinChannelActionOutput;
import ir.velsavan.iptv.model.JoinChannelByLinkInput;
import ir.velsavan.iptv.model.JoinChannelByLinkOutput;
import ir.velsavan.iptv.model.JoinGroupInput;
import ir.velsavan.iptv.model.JoinGroupOutput;
import ir.velsavan.iptv.model.LeaveGroupInput;
import ir.velsavan.iptv.model.LeaveGroupOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MessengerInput;
import ir.velsavan.iptv.model.RegisterDeviceInput;
import ir.velsavan.iptv.model.RegisterDeviceOutput;
import ir.velsavan.iptv.model.RemoveFromMyGifSetInput;
import ir.velsavan.iptv.model.RemoveFromMyGifSetOutput;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.RequestSendFileOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileInput;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileOutput;
import ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoInput;
import ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoOutput;
import ir.velsavan.iptv.model.MelvavioUploadFileOutput;
import ir.velsavan.iptv.model.SearchBotSelectionInput;
import ir.velsavan.iptv.model.SearchBotSelectionOutput;
import ir.velsavan.iptv.model.SearchChatMessagesInput;
import ir.velsavan.iptv.model.SearchChatMessagesOutput;
import ir.velsavan.iptv.model.SearchGlobalInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesInput;
import ir.velsavan.iptv.model.SearchGlobalMessagesOutput;
import ir.velsavan.iptv.model.SearchGlobalOutput;
import ir.velsavan.iptv.model.SeenChannelMessageInput;
import ir.velsavan.iptv.model.SeenChannelMessageOutput;
import ir.velsavan.iptv.model.SeenChatInput;
import ir.velsavan.iptv.model.SeenChatOutput;
import ir.velsavan.iptv.model.SendAppUsageInput;
import ir.velsavan.iptv.model.SendChatActivityInput;
import ir.velsavan.iptv.model.SendChatActivityOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;
import ir.velsavan.iptv.model.SendDataDynamicPageInput;
import ir.velsavan.iptv.model.SendDataDynamicPageOutput;
import ir.velsavan.iptv.model.SendFileOutput;
import ir.velsavan.iptv.model.SendMessageApiCallInput;
import ir.velsavan.iptv.model.SendMessageApiCallOutput;
import ir.velsavan.iptv.model.SendMessageInput;
import ir.velsavan.iptv.model.SendMessageOutput;
import ir.velsavan.iptv.model.SetChatActionInput;
import ir.velsavan.iptv.model.SetChatActionOutput;
import ir.velsavan.iptv.model.SetDefaultDeliveryInfoInput;
import ir.velsavan.iptv.model.SetPinMessageInput;
import ir.velsavan.iptv.model.SetPinMessageOutput;
import ir.velsavan.iptv.model.SetStorySettingInput;
import ir.velsavan.iptv.model.SignInInput;
import ir.velsavan.iptv.model.SignInOutput;
import ir.velsavan.iptv.model.StopBotInput;
import ir.velsavan.iptv.model.StorySettingOutput;
import ir.velsavan.iptv.model.TerminateSessionInput;
import ir.velsavan.iptv.model.UploadAvatarMessengerInput;
import ir.velsavan.iptv.model.UploadAvatarOutput;
import ir.velsavan.iptv.model.messenger.AbortSetRecoverEmailInput;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import ir.velsavan.iptv.model.messenger.ActionOnStickersOutput;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.AddAddressBookOutput;
import ir.velsavan.iptv.model.messenger.AddChannelInput;
import ir.velsavan.iptv.model.messenger.AddChannelMemberInput;
import ir.velsavan.iptv.model.messenger.AddChannelOutput;
import ir.velsavan.iptv.model.messenger.AddFolderInput;
import ir.velsavan.iptv.model.messenger.AddFolderOutput;
import ir.velsavan.iptv.model.messenger.AddGroupInput;
import ir.velsavan.iptv.model.messenger.AddGroupMembersInput2;
import ir.velsavan.iptv.model.messenger.AddGroupOutput;
import ir.velsavan.iptv.model.messenger.AddGroupmembersOutput;
import ir.velsavan.iptv.model.messenger.AddWallpaperInput;
import ir.velsavan.iptv.model.messenger.AddWallpaperOutput;
import ir.velsavan.iptv.model.messenger.AddchannelMemberOutput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberInput;
import ir.velsavan.iptv.model.messenger.BanChannelMemberOutput;
import ir.velsavan.iptv.model.messenger.BanGroupMemberInput;
import ir.velsavan.iptv.model.messenger.BanGroupMembersOutput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.CancelChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.ChangePasswordInput;
import ir.velsavan.iptv.model.messenger.CheckBotQueryInput;
import ir.velsavan.iptv.model.messenger.CheckBotQueryOutput;
import ir.velsavan.iptv.model.messenger.CheckTwoStepPasscodeInput;
import ir.velsavan.iptv.model.messenger.CheckTwoStepPasscodeOutput;
import ir.velsavan.iptv.model.messenger.CheckUsernameInput2;
import ir.velsavan.iptv.model.messenger.CheckUsernameOutput2;
import ir.velsavan.iptv.model.messenger.CreatePollInput;
import ir.velsavan.iptv.model.messenger.DeleteBotChatInput;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.DeleteContactOutput;
import ir.velsavan.iptv.model.messenger.DeleteFolderInput;
import ir.velsavan.iptv.model.messenger.DeleteFolderOutput;
import ir.velsavan.iptv.model.messenger.DeleteServiceChatInput;
import ir.velsavan.iptv.model.messenger.DisableTwoStepByForgetPasswordInput;
import ir.velsavan.iptv.model.messenger.DisableTwoStepByForgetPasswordOutput;
import ir.velsavan.iptv.model.messenger.EditChannelInfoInput2;
import ir.velsavan.iptv.model.messenger.EditChannelInfoOutput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.EditGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetAllStatisticsInput;
import ir.velsavan.iptv.model.messenger.GetAppearanceSettingOutput;
import ir.velsavan.iptv.model.messenger.GetBlockedUsersInput;
import ir.velsavan.iptv.model.messenger.GetBlockedUsersOutput;
import ir.velsavan.iptv.model.messenger.GetBotInfoInput;
import ir.velsavan.iptv.model.messenger.GetBotInfoOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminAccessOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersOutput;
import ir.velsavan.iptv.model.messenger.GetChannelInfoInput2;
import ir.velsavan.iptv.model.messenger.GetChannelInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetChannelLinkInput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkOutput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersOutput;
import ir.velsavan.iptv.model.messenger.GetChatAdsInput;
import ir.velsavan.iptv.model.messenger.GetCommonGroupsInput;
import ir.velsavan.iptv.model.messenger.GetCommonGroupsOutput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineInput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineOutput;
import ir.velsavan.iptv.model.messenger.GetCurrentLiveLocationInput;
import ir.velsavan.iptv.model.messenger.GetCurrentLiveLocationOuput;
import ir.velsavan.iptv.model.messenger.GetDataSettingOutput;
import ir.velsavan.iptv.model.messenger.GetFoldersInput;
import ir.velsavan.iptv.model.messenger.GetFoldersOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminAccessListOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsMemberOutput;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.GetGroupDefaultAccessOutput;
import ir.velsavan.iptv.model.messenger.GetGroupInfoInput2;
import ir.velsavan.iptv.model.messenger.GetGroupInfoOutput2;
import ir.velsavan.iptv.model.messenger.GetGroupLinkInput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkOutput;
import ir.velsavan.iptv.model.messenger.GetGroupMembersInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListOutput;
import ir.velsavan.iptv.model.messenger.GetGroupOnlineCountInput;
import ir.velsavan.iptv.model.messenger.GetGroupOnlineCountOutput;
import ir.velsavan.iptv.model.messenger.GetInlineBotsInput;
import ir.velsavan.iptv.model.messenger.GetInlineBotsOutput;
import ir.velsavan.iptv.model.messenger.GetMapViewInput;
import ir.velsavan.iptv.model.messenger.GetMapViewOutput;
import ir.velsavan.iptv.model.messenger.GetMySessionsInput2;
import ir.velsavan.iptv.model.messenger.GetMySessionsOutput2;
import ir.velsavan.iptv.model.messenger.GetNotificationSettingOutput;
import ir.velsavan.iptv.model.messenger.GetPaymentInfoMessengerInput;
import ir.velsavan.iptv.model.messenger.GetPaymentInfoMessengerOutput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.GetPendingObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.GetPollOptionVotersInput;
import ir.velsavan.iptv.model.messenger.GetPollOptionVotersOutput;
import ir.velsavan.iptv.model.messenger.GetPollStatusInput;
import ir.velsavan.iptv.model.messenger.GetPrivacySettingOutput;
import ir.velsavan.iptv.model.messenger.GetServiceInfoInput;
import ir.velsavan.iptv.model.messenger.GetServiceInfoOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.messenger.GetSettingsOutput2;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdInput;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.GetStickersByEmojiInput;
import ir.velsavan.iptv.model.messenger.GetStickersByEmojiOutput;
import ir.velsavan.iptv.model.messenger.GetStickersInput;
import ir.velsavan.iptv.model.messenger.GetStickersOutput;
import ir.velsavan.iptv.model.messenger.GetStickersSettingOutput;
import ir.velsavan.iptv.model.messenger.GetSuggestedFoldersInput;
import ir.velsavan.iptv.model.messenger.GetSuggestedFoldersOutput;
import ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotInput;
import ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotOutput;
import ir.velsavan.iptv.model.messenger.GetTasksInput;
import ir.velsavan.iptv.model.messenger.GetTasksOutput;
import ir.velsavan.iptv.model.messenger.GetThemesOutput;
import ir.velsavan.iptv.model.messenger.GetWallpapersInput;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.LiveModels;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepInput;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepOutput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordInput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordOutput;
import ir.velsavan.iptv.model.messenger.PollOutput;
import ir.velsavan.iptv.model.messenger.RemoveChannelInput;
import ir.velsavan.iptv.model.messenger.RemoveGroupInput;
import ir.velsavan.iptv.model.messenger.RemoveGroupOrChannelOutput;
import ir.velsavan.iptv.model.messenger.ReorderFoldersInput;
import ir.velsavan.iptv.model.messenger.ReorderFoldersOutput;
import ir.velsavan.iptv.model.messenger.ReorderStickerSetsInput;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.ReplyRequestObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.ReportObjectInput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorInput;
import ir.velsavan.iptv.model.messenger.RequestChangeObjectCreatorOutput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberOutput;
import ir.velsavan.iptv.model.messenger.RequestRecoveryEmailInput;
import ir.velsavan.iptv.model.messenger.ResendCodeRecoveryEmailInput;
import ir.velsavan.iptv.model.messenger.SendBotQueryInput;
import ir.velsavan.iptv.model.messenger.SendBotQueryOutput;
import ir.velsavan.iptv.model.messenger.SendMelvavioPostInput;
import ir.velsavan.iptv.model.messenger.SendMelvavioStoryInput;
import ir.velsavan.iptv.model.messenger.SendTaskResultInput;
import ir.velsavan.iptv.model.messenger.SendTaskResultOutput;
import ir.velsavan.iptv.model.messenger.SetAskSpamActionInput;
import ir.velsavan.iptv.model.messenger.SetAskSpamActionOutput;
import ir.velsavan.iptv.model.messenger.SetBlockUserInput2;
import ir.velsavan.iptv.model.messenger.SetBlockUserOutput2;
import ir.velsavan.iptv.model.messenger.SetChannelAdminInput;
import ir.velsavan.iptv.model.messenger.SetChannelLinkInput;
import ir.velsavan.iptv.model.messenger.SetChannelLinkOutput;
import ir.velsavan.iptv.model.messenger.SetCurrentLiveLocationInput;
import ir.velsavan.iptv.model.messenger.SetCurrentLiveLocationOuput;
import ir.velsavan.iptv.model.messenger.SetGroupAdminInput;
import ir.velsavan.iptv.model.messenger.SetGroupAndChannelAdminOutput;
import ir.velsavan.iptv.model.messenger.SetGroupDefaultAccessInput;
import ir.velsavan.iptv.model.messenger.SetGroupDefaultAccessOutput;
import ir.velsavan.iptv.model.messenger.SetGroupLinkInput;
import ir.velsavan.iptv.model.messenger.SetGroupLinkOutput;
import ir.velsavan.iptv.model.messenger.SetPaymentStatusMessengerInput;
import ir.velsavan.iptv.model.messenger.SetPaymentStatusMessengerOutput;
import ir.velsavan.iptv.model.messenger.SetPinChatInFolderInput;
import ir.velsavan.iptv.model.messenger.SetPinChatInFolderOutput;
import ir.velsavan.iptv.model.messenger.SetPollActionInput;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;
import ir.velsavan.iptv.model.messenger.SetupTwoStepVerificationInput;
import ir.velsavan.iptv.model.messenger.StopBotOutput;
import ir.velsavan.iptv.model.messenger.StopLiveLocationInput;
import ir.velsavan.iptv.model.messenger.StopLiveLocationOutput;
import ir.velsavan.iptv.model.messenger.TL_stats_broadcastStats;
import ir.velsavan.iptv.model.messenger.TurnOffTwoStepInput;
import ir.velsavan.iptv.model.messenger.TwoPasscodeStatusOutput;
import ir.velsavan.iptv.model.messenger.UpdateChannelUsernameInput;
import ir.velsavan.iptv.model.messenger.UpdateChannelUsernameOutput;
import ir.velsavan.iptv.model.messenger.UpdateProfileInput;
import ir.velsavan.iptv.model.messenger.UpdateProfileOutput;
import ir.velsavan.iptv.model.messenger.UpdateUsernameInput2;
import ir.velsavan.iptv.model.messenger.UpdateUsernameOutput2;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberOutput;
import ir.velsavan.iptv.model.messenger.VerifyRecoveryEmailInput;
import ir.velsavan.iptv.model.messenger.VerifyRecoveryEmailOutput;
import ir.velsavan.iptv.model.messenger.VoiceCallModels;
import ir.velsavan.iptv.model.messenger.VotePollInput;
import ir.velsavan.iptv.model.messenger.WallpapersOutput;
import ir.velsavan.iptv.model.messenger.getGroupAllMembersOutput;

import app.home.section.SectionPage;
import app.home.section.ServiceHomePageRes;

import app.request.ServiceGetSectionItemsReq;
import app.request.ServiceHomePageReq;
import app.request.SetUserFavoriteServicesReq;
import app.request.SetUserPredictionReq;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import mediarequest.EpisodeListRequest;
import mediarequest.LikeMediaRequest;
import mediarequest.MediaInfoRequest;
import mediarequest.MediaPageRequest;
import mediarequest.RelatedMediaRequest;

import vod.remote.dto.EpisodeListResponse;
import vod.remote.dto.MediaPage;
import vod.remote.dto.MediaResponse;
import vod.remote.dto.RelatedMediaResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit.create builds the implementation as a dynamic proxy and, unless validateEagerly is set,
 * reads each method's annotations the first time that method is called, so a malformed annotation
 * fails at that first call rather than when the proxy is built. For "./" to land on the base URL,
 * Retrofit.Builder requires the base URL to end in a slash and throws otherwise; with a base path
 * of /api/, "./" resolves to /api/ itself.
 */
public interface MessengerApi {

    /**
     * Parses into DeleteChatHistoryOutput, the payload type that deleteServiceChat,
     * deleteChatHistory and deleteBotChat also use; all four post to the base URL, so their input
     * classes are the only client-side difference between them, and changing that output class
     * changes how all four replies are read.
     */
    @POST("./")
    Observable<MessangerOutput<DeleteChatHistoryOutput>> deleteUserChat(@Body MessengerInput<DeleteUserChatInput> input);

    @POST
    Observable<MessangerOutput<GameSendAnswerOutput>> sendGameAnswer(@Url String url, @Body MessengerInput<GameSendAnswerInput> input);

    /**
     * The object-creator calls (this one, getPendingObjectCreator, replyRequestObjectCreator and
     * cancelChangeObjectCreator) each have their own input and output classes but share the base
     * URL, so the generic parameter on MessengerInput is the only compile-time check that the
     * matching input is sent.
     */
    @POST("./")
    Observable<MessangerOutput<RequestChangeObjectCreatorOutput>> requestChangeObjectCreator(@Body MessengerInput<RequestChangeObjectCreatorInput> input);

    /**
     * Both type arguments are left raw, so the compiler accepts any payload and the reply's
     * payload comes back untyped, leaving callers to cast it. postRawRequest, executeRawRequest
     * and callRawMethod have the same annotation, path and parameter, so Retrofit builds the same
     * request for each, and which of them a caller picks changes nothing on the wire.
     */
    @POST("./")
    Observable<MessangerOutput> sendRawRequest(@Body MessengerInput input);

    /**
     * The payload is the nested class GetMessagesOutput.NewGetMessagesOutput, not
     * GetMessagesOutput, so code reading the reply must target the nested type; getMessagesById,
     * getMessagesInterval and getMessagesUpdate each parse into their own classes instead.
     */
    @POST("./")
    Observable<MessangerOutput<GetMessagesOutput.NewGetMessagesOutput>> getMessages(@Body MessengerInput<GetMessagesInput> input);

    /**
     * Sends Melvavio.BaseInput rather than a call-specific input class, so whatever this request
     * carries must fit that base type; the reply is Melvavio.GetExploreTopicsOutput and the
     * address comes wholly from the url argument.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetExploreTopicsOutput>> getExploreTopics(@Url String url, @Body MessengerInput<Melvavio.BaseInput> input);

    @POST("./")
    Observable<MessangerOutput<GetServiceInfoOutput>> getServiceInfo(@Body MessengerInput<GetServiceInfoInput> input);

    /**
     * getMelvavioProfileInfoAlt has the same parameter and reply types, and createMelvavioProfile
     * also parses into Melvavio.GetProfileInfoOutput, so one profile model serves both reading and
     * creating a profile.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getMelvavioProfileInfo(@Url String url, @Body MessengerInput<Melvavio.GetProfileInfoInput> input);

    @POST("./")
    Observable<MessangerOutput<SearchChatMessagesOutput>> searchChatMessages(@Body MessengerInput<SearchChatMessagesInput> input);

    /**
     * The folder calls getFolders, addFolder, addFolderAlt, deleteFolder, reorderFolders,
     * getSuggestedFolders and setPinChatInFolder all post to the base URL, each with its own input
     * class, so the input type is what keeps one folder request from being mistaken for another.
     */
    @POST("./")
    Observable<MessangerOutput<ReorderFoldersOutput>> reorderFolders(@Body MessengerInput<ReorderFoldersInput> input);

    /**
     * Live-location replies are split over three classes, SetCurrentLiveLocationOuput,
     * GetCurrentLiveLocationOuput and StopLiveLocationOutput; the names are spelled as declared,
     * so a rename has to change the import and this signature together.
     */
    @POST("./")
    Observable<MessangerOutput<SetCurrentLiveLocationOuput>> setCurrentLiveLocation(@Body MessengerInput<SetCurrentLiveLocationInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.GetDisplayAsInGroupVoiceChatOuput>> getDisplayAsInGroupVoiceChat(@Body MessengerInput<GroupCallModels.GetDisplayAsInGroupVoiceChatInput> input);

    /**
     * Melvavio.GetListInput is the body of many url-based list calls here, covering posts,
     * profiles, comments, hashtags, events and follow requests, so one list request object can be
     * built and reused across them. Retrofit parses by the declared reply type, here
     * Melvavio.GetPostsOutput, and not by the url, so the url passed must return the shape this
     * signature names.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPosts(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput> postRawRequest(@Body MessengerInput input);

    /**
     * addMelvavioCommentAlt declares the same input and output types, so the two differ only in
     * the url each caller passes.
     */
    @POST
    Observable<MessangerOutput<Melvavio.AddCommentOutput>> addMelvavioComment(@Url String url, @Body MessengerInput<Melvavio.AddCommentInput> input);

    @POST
    Observable<MessangerOutput<GetStoryOutput>> getStory(@Url String url, @Body MessengerInput<GetStoryInput> input);

    @POST("./")
    Observable<MessangerOutput<GetProfileLinkItemsOutput>> getProfileLinkItems(@Body MessengerInput<GetProfileLinkItemsInput> input);

    @POST("./")
    Observable<MessangerOutput<JoinGroupOutput>> joinGroup(@Body MessengerInput<JoinGroupInput> input);

    /**
     * The media calls getMediaPage, getMediaInfo, getEpisodeList and getRelatedMedia send request
     * classes from mediarequest and parse dto classes from vod.remote.dto, yet stay wrapped in
     * MessengerInput and MessangerOutput, so the envelope handling used for other replies applies
     * here too.
     */
    @POST
    Observable<MessangerOutput<MediaPage>> getMediaPage(@Url String url, @Body MessengerInput<MediaPageRequest> input);

    /**
     * StopBotInput is imported from the model package while StopBotOutput comes from
     * model.messenger; several names exist in both packages with a 2 suffix on one side, such as
     * CheckUsernameInput and CheckUsernameInput2, so the import list decides which class a name
     * means.
     */
    @POST("./")
    Observable<MessangerOutput<StopBotOutput>> stopBot(@Body MessengerInput<StopBotInput> input);

    @POST
    Observable<MessangerOutput<GetDynamicPageViewsOutput>> getDynamicPageViews(@Url String url, @Body MessengerInput<GetDynamicPageViewsInput> input);

    /**
     * Takes a raw MessengerInput, so no payload type is enforced on the request; addToMyGifSet and
     * removeFromMyGifSet take typed inputs and parse their own output classes.
     */
    @POST("./")
    Observable<MessangerOutput<GetMyGifSetOutput>> getMyGifSet(@Body MessengerInput input);

    @POST
    Observable<MessangerOutput<GetBotSelectionOutput>> getBotSelection(@Url String url, @Body MessengerInput<GetBotSelectionInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.CreateGroupVoiceChatOutput>> createGroupVoiceChat(@Body MessengerInput<GroupCallModels.CreateGroupVoiceChatInput> input);

    @POST("./")
    Observable<MessangerOutput<GetStickersBySetIDsOutput>> getStickersBySetIds(@Body MessengerInput<GetStickersBySetIDsInput> input);

    @POST
    Observable<MessangerOutput<SendDataDynamicPageOutput>> sendDataDynamicPage(@Url String url, @Body MessengerInput<SendDataDynamicPageInput> input);

    @POST("./")
    Observable<MessangerOutput<GetPendingObjectCreatorOutput>> getPendingObjectCreator(@Body MessengerInput<GetPendingObjectCreatorInput> input);

    /**
     * Parses ClickMessageUrlOutputObject at the base URL; clickLinkTrack instead posts
     * ClickLinkTrackInput to a caller-supplied url and declares a raw reply, so of the two only
     * this call yields a typed payload.
     */
    @POST("./")
    Observable<MessangerOutput<ClickMessageUrlOutputObject>> clickMessageUrl(@Body MessengerInput<ClickMessageUrlInput> input);

    @POST("./")
    Observable<MessangerOutput<GetBotInfoOutput>> getBotInfo(@Body MessengerInput<GetBotInfoInput> input);

    @POST("./")
    Observable<MessangerOutput<EditChannelInfoOutput2>> editChannelInfo(@Body MessengerInput<EditChannelInfoInput2> input);

    @POST("./")
    Observable<MessangerOutput<PollOutput>> setPollAction(@Body MessengerInput<SetPollActionInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupInfoOutput2>> getGroupInfo(@Body MessengerInput<GetGroupInfoInput2> input);

    @POST("./")
    Observable<MessangerOutput<GroupPreviewByJoinLinkOutput>> groupPreviewByJoinLink(@Body MessengerInput<GroupPreviewByJoinLinkInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMessagesByIdOutput>> getMessagesById(@Body MessengerInput<GetMessagesByIdInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.SetLiveSettingOutput>> setLiveSetting(@Body MessengerInput<LiveModels.SetLiveSettingInput> input);

    @POST("./")
    Observable<MessangerOutput<SetAskSpamActionOutput>> setAskSpamAction(@Body MessengerInput<SetAskSpamActionInput> input);

    /**
     * Raw input to the base URL; getWallpapersAlt sends the typed GetWallpapersInput and parses
     * the same WallpapersOutput, so the two differ only in what the compiler checks about the
     * body.
     */
    @POST("./")
    Observable<MessangerOutput<WallpapersOutput>> getWallpapers(@Body MessengerInput input);

    /**
     * The input is typed but the reply is raw, so callers get the envelope without a typed
     * payload; actionOnStickers, by contrast, parses ActionOnStickersOutput.
     */
    @POST("./")
    Observable<MessangerOutput> reorderStickerSets(@Body MessengerInput<ReorderStickerSetsInput> input);

    /**
     * CheckUsernameInput and CheckUsernameOutput come from the model package, while
     * checkUsernameAlt uses CheckUsernameInput2 and CheckUsernameOutput2 from model.messenger;
     * both post to the base URL, so the fields of those classes alone decide what each call sends.
     */
    @POST("./")
    Observable<MessangerOutput<CheckUsernameOutput>> checkUsername(@Body MessengerInput<CheckUsernameInput> input);

    @POST("./")
    Observable<MessangerOutput<AddchannelMemberOutput>> addChannelMember(@Body MessengerInput<AddChannelMemberInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChatsUpdatesOutput>> getChatsUpdates(@Body MessengerInput<GetChatsUpdatesInput> input);

    @POST("./")
    Observable<MessangerOutput<AddAddressBookOutput>> addAddressBook(@Body MessengerInput<AddAddressBookInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.LeaveGroupVoiceChatOutput>> leaveGroupVoiceChat(@Body MessengerInput<GroupCallModels.LeaveGroupVoiceChatInput> input);

    @POST
    Observable<MessangerOutput<DeleteStoryOutput>> deleteStory(@Url String url, @Body MessengerInput<DeleteStoryInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioGetLiveViewersOutput>> getMelvavioLiveViewers(@Url String url, @Body MessengerInput<LiveModels.MelvavioGetLiveViewersInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatOutput>> getGroupVoiceChat(@Body MessengerInput<GroupCallModels.GetGroupVoiceChatInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMessagesUpdateOutput>> getMessagesUpdate(@Body MessengerInput<GetMessagesUpdateInput> input);

    @POST("./")
    Observable<MessangerOutput<SetPinMessageOutput>> setPinMessage(@Body MessengerInput<SetPinMessageInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelAdminMembersOutput>> getChannelAdminMembers(@Body MessengerInput<GetChannelAdminMembersInput> input);

    /**
     * The RequestBody bypasses the converter, since Retrofit passes that type through unchanged,
     * so the caller sets its media type and bytes. The int headers are always sent as decimal
     * text, while a null auth, access-hash-send or file-id value drops that header. For a file cut
     * into 4 chunks, total-part stays 4 on every call and part-number changes from call to call;
     * the base of the numbering is set by the caller.
     */
    @POST
    Observable<MessangerOutput<SendFileOutput>> sendFile(
            @Url String url,
            @Body RequestBody requestBody,
            @Header("part-number") int partNumber,
            @Header("total-part") int totalPart,
            @Header("auth") String auth,
            @Header("access-hash-send") String accessHashSend,
            @Header("file-id") String fileId
    );

    /**
     * Reuses Melvavio.GetProfileListOutput as the reply type for a poll result list.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getPollResultProfiles(@Url String url, @Body MessengerInput<GetPollResultProfilesInput> input);

    /**
     * Recovery-email replies differ: this call parses VerifyRecoveryEmailOutput,
     * requestRecoveryEmail and abortSetRecoverEmail parse TwoPasscodeStatusOutput, and
     * resendCodeRecoveryEmail declares no payload type.
     */
    @POST("./")
    Observable<MessangerOutput<VerifyRecoveryEmailOutput>> verifyRecoveryEmail(@Body MessengerInput<VerifyRecoveryEmailInput> input);

    /**
     * sendLikeAction2 declares the same url, body and reply types, so for the same url the two
     * build identical requests.
     */
    @POST
    Observable<MessangerOutput> sendLikeAction(@Url String url, @Body MessengerInput<Melvavio.LikeActionInput> input);

    /**
     * The reply's payload type is SetUserPredictionReq, the same class as the request payload, so
     * the response can only be read through the fields that request class declares.
     */
    @POST
    Observable<MessangerOutput<SetUserPredictionReq>> setUserPrediction(@Url String url, @Body MessengerInput<SetUserPredictionReq> input);

    @POST("./")
    Observable<MessangerOutput<GetContactUpdateOutput>> getContactUpdate(@Body MessengerInput<GetContactUpdateInput> input);

    /**
     * Parses AddStoryOutput; since the address comes from url, an empty or relative value resolves
     * against the base URL rather than being caught at compile time.
     */
    @POST
    Observable<MessangerOutput<AddStoryOutput>> addStory(@Url String url, @Body MessengerInput<AddStoryInput> input);

    /**
     * GetSettingInput is the body of getNotificationSetting, getAppearanceSetting, getDataSetting
     * and getPrivacySetting, all at the base URL, so these requests share Java type and address
     * and differ only in the field values the caller puts in; the replies parse into four separate
     * setting classes.
     */
    @POST("./")
    Observable<MessangerOutput<GetNotificationSettingOutput>> getNotificationSetting(@Body MessengerInput<GetSettingInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.JoinGroupVoiceChatOutput>> joinGroupVoiceChat(@Body MessengerInput<GroupCallModels.JoinGroupVoiceChatInput> input);

    /**
     * Declares a raw reply; an HTTP error status still reaches onError as an HttpException before
     * the converter runs, so a failed request never emits onNext.
     */
    @POST
    Observable<MessangerOutput> sendBookmarkAction(@Url String url, @Body MessengerInput<Melvavio.BookmarkActionInput> input);

    @POST("./")
    Observable<MessangerOutput<SetGroupLinkOutput>> setGroupLink(@Body MessengerInput<SetGroupLinkInput> input);

    @POST
    Observable<MessangerOutput<GetStoryIdsOutput>> getStoryIds(@Url String url, @Body MessengerInput<GetStoryIdsInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.GetLiveCommnetsOutput>> getLiveComments(@Url String url, @Body MessengerInput<LiveModels.MelvavioGetLiveCommnetsInput> input);

    @POST("./")
    Observable<MessangerOutput<EditMessageOutput>> editMessage(@Body MessengerInput<EditMessageInput> input);

    /**
     * The voice-call calls requestCall, receivedCall, acceptCall, discardCall, sendSignalData and
     * getCalls all post nested VoiceCallModels classes to the base URL, so their input classes are
     * what tell them apart on the client.
     */
    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.AcceptCallOutput>> acceptCall(@Body MessengerInput<VoiceCallModels.AcceptCallInput> input);

    /**
     * reportObject posts to the base URL with a raw reply; reportMelvavio sends
     * Melvavio.ReportInput to a caller-supplied url, also with a raw reply, so neither exposes a
     * typed result.
     */
    @POST("./")
    Observable<MessangerOutput> reportObject(@Body MessengerInput<ReportObjectInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetEmojiResultsOutput>> getEmojiResults(@Url String url, @Body MessengerInput<GetEmojiResultsInput> input);

    @POST
    Observable<MessangerOutput<AddViewStoryOutput>> addViewStory(@Url String url, @Body MessengerInput<AddViewStoryInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioGetLiveInfoOutput>> getMelvavioLiveInfo(@Url String url, @Body MessengerInput<LiveModels.MelvavioGetLiveInfolInput> input);

    /**
     * addPost and publishPost both parse into Melvavio.AddPostOutput but send different inputs,
     * AddPostInput and PublishPostInput; addFilePost sends a third input and declares no payload
     * type.
     */
    @POST
    Observable<MessangerOutput<Melvavio.AddPostOutput>> addPost(@Url String url, @Body MessengerInput<Melvavio.AddPostInput> input);

    @POST
    Observable<MessangerOutput<GetBaseInfoOutput>> getBaseInfo(@Url String url, @Body MessengerInput<GetBaseInfoInput> input);

    @POST("./")
    Observable<MessangerOutput<SearchGlobalOutput>> searchGlobal(@Body MessengerInput<SearchGlobalInput> input);

    @POST
    Observable<MessangerOutput<GetMyStoryListOutput>> getMyStoryList(@Url String url, @Body MessengerInput<GetMyStoryListInput> input);

    @POST
    Observable<MessangerOutput> addPollAnswer(@Url String url, @Body MessengerInput<AddPollAnswerInput> input);

    @POST
    Observable<MessangerOutput<GetEndpointViewOutput>> getEndpointView(@Url String url, @Body MessengerInput<GetEndpointViewInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostByShareLinkOutput>> getPostByShareLink(@Url String url, @Body MessengerInput<Melvavio.GetPostByShareLinkInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.AddLiveCommentOutput>> addLiveComment(@Url String url, @Body MessengerInput<LiveModels.MelvavioAddLiveCommentInput> input);

    @POST("./")
    Observable<MessangerOutput<GetLinkFromAppUrlOutput>> getLinkFromAppUrl(@Body MessengerInput<GetLinkFromAppUrlInput> input);

    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.GetCallsOutput>> getCalls(@Body MessengerInput<VoiceCallModels.GetCallsInput> input);

    @POST
    Observable<MessangerOutput> setDefaultDeliveryInfo(@Url String url, @Body MessengerInput<SetDefaultDeliveryInfoInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteChatHistoryOutput>> deleteServiceChat(@Body MessengerInput<DeleteServiceChatInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteContactOutput>> deleteContact(@Body MessengerInput<DeleteContactInput> input);

    /**
     * requestUploadFileAlt has the same signature and reply class,
     * MelvavioRequestUploadFileOutput; the chunk transfer itself goes through uploadFileMelvavio,
     * which carries the request hash and file id in headers.
     */
    @POST
    Observable<MessangerOutput<MelvavioRequestUploadFileOutput>> requestUploadFile(@Url String url, @Body MessengerInput<MelvavioRequestUploadFileInput> input);

    /**
     * addPostViewTime and addPostViewCount each take their own Melvavio input and declare raw
     * replies, so nothing beyond the envelope is parsed from either response.
     */
    @POST
    Observable<MessangerOutput> addPostViewTime(@Url String url, @Body MessengerInput<Melvavio.AddPostViewTimeInput> input);

    /**
     * Both the url and the raw MessengerInput come from the caller, so neither the address nor the
     * body shape is checked at compile time; only the GetDcsOutput reply is typed.
     */
    @POST
    Observable<MessangerOutput<GetDcsOutput>> getDcs(@Url String url, @Body MessengerInput input);

    @POST("./")
    Observable<MessangerOutput<PollOutput>> votePoll(@Body MessengerInput<VotePollInput> input);

    @POST
    Observable<MessangerOutput<GetGameStatusOutput>> getGameStatus(@Url String url, @Body MessengerInput<GetGameStatusInput> input);

    @POST("./")
    Observable<MessangerOutput<AddFolderOutput>> addFolder(@Body MessengerInput<AddFolderInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.GetLiveViewersOutput>> getLiveViewers(@Body MessengerInput<LiveModels.GetLiveViewersInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.GetLiveStatusOutput>> getLiveStatus(@Body MessengerInput<LiveModels.GetLiveStatusInput> input);

    /**
     * The reply is raw even though related two-step calls such as changePassword and
     * setupTwoStepVerification parse TwoPasscodeStatusOutput, so this call yields no passcode
     * status; getTwoPasscodeStatus returns one.
     */
    @POST("./")
    Observable<MessangerOutput> turnOffTwoStep(@Body MessengerInput<TurnOffTwoStepInput> input);

    /**
     * getMelvavioPosts and its Alt variants share the request type, the reply type and a
     * caller-supplied URL. Which endpoint each one hits is decided only by the url argument.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPostsAlt(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetUpdateOutput>> getUpdate(@Body MessengerInput<GetUpdateInput> input);

    /**
     * Melvavio.GetProfileListOutput is the reply of getMelvavioProfileList and its Alt through
     * Alt6 variants, all sending GetListInput to a caller-supplied url, so the same profile list
     * model backs every address they are pointed at.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileList(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput<GetStoryViewersOutput>> getStoryViewers(@Url String url, @Body MessengerInput<GetStoryViewersInput> input);

    /**
     * Sends a raw MessengerInput to the base URL and parses GetStickersSettingOutput, whereas the
     * sticker list calls parse GetStickersOutput.
     */
    @POST("./")
    Observable<MessangerOutput<GetStickersSettingOutput>> getStickersSetting(@Body MessengerInput input);

    /**
     * verifyChangePhoneNumber and requestChangePhoneNumber have separate input and reply classes
     * at the base URL; the interface does not link them, so any data the verify step needs from
     * the request step's reply has to be carried over by the caller.
     */
    @POST("./")
    Observable<MessangerOutput<VerifyChangePhoneNumberOutput>> verifyChangePhoneNumber(@Body MessengerInput<VerifyChangePhoneNumberInput> input);

    @POST("./")
    Observable<MessangerOutput<GetStickerSetByIdOutput>> getStickerSetById(@Body MessengerInput<GetStickerSetByIdInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMessagesIntervalOutput>> getMessagesInterval(@Body MessengerInput<GetMessagesIntervalInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetRelatedExplorePostsOutput>> getRelatedExplorePosts(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<SetPaymentStatusMessengerOutput>> setPaymentStatusMessenger(@Body MessengerInput<SetPaymentStatusMessengerInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChatsByIDOutput>> getChatsById(@Body MessengerInput<GetChatsByIDInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsOutput>> getGroupVoiceChatParticipants(@Body MessengerInput<GroupCallModels.GetGroupVoiceChatParticipantsInput> input);

    /**
     * TwoPasscodeStatusOutput is the reply of requestRecoveryEmail, getTwoPasscodeStatus,
     * changePassword, abortSetRecoverEmail and setupTwoStepVerification, so these calls can feed
     * one status handler; checkTwoStepPasscode, loginDisableTwoStep, loginTwoStepForgetPassword
     * and disableTwoStepByForgetPassword parse their own classes.
     */
    @POST("./")
    Observable<MessangerOutput<TwoPasscodeStatusOutput>> requestRecoveryEmail(@Body MessengerInput<RequestRecoveryEmailInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetNewEventsOutput>> getNewEvents(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetObjectByUsernameOutput>> getObjectByUsername(@Body MessengerInput<GetObjectByUsernameInput> input);

    @POST("./")
    Observable<MessangerOutput<BanGroupMembersOutput>> banGroupMember(@Body MessengerInput<BanGroupMemberInput> input);

    @POST("./")
    Observable<MessangerOutput<GetSuggestedInlineBotOutput>> getSuggestedInlineBot(@Body MessengerInput<GetSuggestedInlineBotInput> input);

    /**
     * Has its own input, Melvavio.GetProfilesPostListInput, but parses the same
     * Melvavio.GetPostsOutput as the GetListInput post calls, so both results can be rendered by
     * the same post-list code.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getProfilesPostList(@Url String url, @Body MessengerInput<Melvavio.GetProfilesPostListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetFoldersOutput>> getFolders(@Body MessengerInput<GetFoldersInput> input);

    @POST("./")
    Observable<MessangerOutput<RegisterDeviceOutput>> registerDevice(@Body MessengerInput<RegisterDeviceInput> input);

    /**
     * Parses MediaResponse; as with each media call here, the url comes from the caller, so given
     * an absolute url these calls reach a host other than the base URL.
     */
    @POST
    Observable<MessangerOutput<MediaResponse>> getMediaInfo(@Url String url, @Body MessengerInput<MediaInfoRequest> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    /**
     * getSectionItems and getServiceHomePage use request classes from app.request and reply
     * classes from app.home.section inside the usual envelope; setUserFavoriteServices, from the
     * same request package, declares a raw reply.
     */
    @POST
    Observable<MessangerOutput<SectionPage>> getSectionItems(@Url String url, @Body MessengerInput<ServiceGetSectionItemsReq> input);

    @POST("./")
    Observable<MessangerOutput<LoginDisableTwoStepOutput>> loginDisableTwoStep(@Body MessengerInput<LoginDisableTwoStepInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioGetLiveStatusOutput>> getLiveStatusMelvavio(@Url String url, @Body MessengerInput<LiveModels.MelvavioGetLiveStatusInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPostsAlt2(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMapViewOutput>> getMapView(@Body MessengerInput<GetMapViewInput> input);

    /**
     * InstaGetListInput is shared by getInstaHashTags and getInstaProfiles, which parse
     * InstaGetHashTagsOutput and InstaGetProfilesOutput respectively, so the url passed must match
     * the reply type of the method used.
     */
    @POST
    Observable<MessangerOutput<InstaGetHashTagsOutput>> getInstaHashTags(@Url String url, @Body MessengerInput<InstaGetListInput> input);

    @POST
    Observable<MessangerOutput<GetProfilesStoryListOutput>> getProfilesStoryList(@Url String url, @Body MessengerInput<GetProfilesStoryListInput> input);

    @POST("./")
    Observable<MessangerOutput<SetChatActionOutput>> setChatAction(@Body MessengerInput<SetChatActionInput> input);

    @POST("./")
    Observable<MessangerOutput<DisableTwoStepByForgetPasswordOutput>> disableTwoStepByForgetPassword(@Body MessengerInput<DisableTwoStepByForgetPasswordInput> input);

    /**
     * forwardMessage, sendMelvavioPost, sendMelvavioStory, createPoll and sendMessage all parse into
     * SendMessageOutput.
     */
    @POST("./")
    Observable<MessangerOutput<SendMessageOutput>> forwardMessage(@Body MessengerInput<ForwardMessageInput> input);

    @POST("./")
    Observable<MessangerOutput<SendMessageOutput>> sendMelvavioPost(@Body MessengerInput<SendMelvavioPostInput> input);

    @POST("./")
    Observable<MessangerOutput> executeRawRequest(@Body MessengerInput input);

    @POST
    Observable<MessangerOutput<GetTasksOutput>> getTasks(@Url String url, @Body MessengerInput<GetTasksInput> input);

    @POST("./")
    Observable<MessangerOutput<GetAppearanceSettingOutput>> getAppearanceSetting(@Body MessengerInput<GetSettingInput> input);

    @POST("./")
    Observable<MessangerOutput<BanChannelMemberOutput>> banChannelMember(@Body MessengerInput<BanChannelMemberInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioSendLiveOutput>> sendLiveStart(@Url String url, @Body MessengerInput<LiveModels.MelvavioSendLiveInput> input);

    /**
     * getHashtagListAlt has the same signature; both parse Melvavio.GetHashtagListOutput from a
     * GetListInput body.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> getHashtagList(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    /**
     * getChannelMembersAlt is declared the same way, so either builds the same request;
     * getChannelAdminMembers parses a separate admin list class.
     */
    @POST("./")
    Observable<MessangerOutput<GetChannelMembersOutput>> getChannelMembers(@Body MessengerInput<GetChannelMembersInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.AddLiveCommentOutput>> addLiveCommentMessenger(@Body MessengerInput<LiveModels.AddLiveCommentInput> input);

    @POST("./")
    Observable<MessangerOutput> resendCodeRecoveryEmail(@Body MessengerInput<ResendCodeRecoveryEmailInput> input);

    @POST("./")
    Observable<MessangerOutput<TwoPasscodeStatusOutput>> getTwoPasscodeStatus(@Body MessengerInput input);

    @POST("./")
    Observable<MessangerOutput<TwoPasscodeStatusOutput>> changePassword(@Body MessengerInput<ChangePasswordInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupLinkOutput>> getGroupLink(@Body MessengerInput<GetGroupLinkInput> input);

    @POST("./")
    Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> setGroupAdmin(@Body MessengerInput<SetGroupAdminInput> input);

    /**
     * Parses RequestSendFileOutput at the base URL; the chunk calls sendFile and
     * uploadFileMelvavio instead take a caller-supplied url and carry file identity in headers
     * rather than in a MessengerInput body.
     */
    @POST("./")
    Observable<MessangerOutput<RequestSendFileOutput>> requestSendFile(@Body MessengerInput<RequestSendFileInput> input);

    @POST
    Observable<MessangerOutput<EpisodeListResponse>> getEpisodeList(@Url String url, @Body MessengerInput<EpisodeListRequest> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.SetGroupVoiceChatStateOutput>> setGroupVoiceChatState(@Body MessengerInput<GroupCallModels.SetGroupVoiceChatStateInput> input);

    @POST("./")
    Observable<MessangerOutput<GetCurrentLiveLocationOuput>> getCurrentLiveLocation(@Body MessengerInput<GetCurrentLiveLocationInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getMelvavioComments(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput> sendGameInput(@Url String url, @Body MessengerInput<GameInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelInfoOutput2>> getChannelInfo(@Body MessengerInput<GetChannelInfoInput2> input);

    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.DiscardCalloutput>> discardCall(@Body MessengerInput<VoiceCallModels.DiscardCallInput> input);

    @POST("./")
    Observable<MessangerOutput<ChannelPreviewByJoinLinkOutput>> channelPreviewByJoinLink(@Body MessengerInput<ChannelPreviewByJoinLinkInput> input);

    @POST
    Observable<MessangerOutput> setUserFavoriteServices(@Url String url, @Body MessengerInput<SetUserFavoriteServicesReq> input);

    @POST("./")
    Observable<MessangerOutput<JoinChannelActionOutput>> joinChannelAction(@Body MessengerInput<JoinChannelActionInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMySessionsOutput2>> getMySessions(@Body MessengerInput<GetMySessionsInput2> input);

    /**
     * actionOnChatAds parses ActionOnChatAdsOutput; getChatAds takes GetChatAdsInput from
     * model.messenger but parses GetChatAdsOutput from the model package, so a change to the ad
     * calls touches both packages.
     */
    @POST("./")
    Observable<MessangerOutput<ActionOnChatAdsOutput>> actionOnChatAds(@Body MessengerInput<ActionOnChatAdsInput> input);

    /**
     * Sends InstaUpdateProfileInput but parses InstaGetProfileInfoOutput, so the reply is read
     * with the profile-info model.
     */
    @POST
    Observable<MessangerOutput<InstaGetProfileInfoOutput>> updateInstaProfile(@Url String url, @Body MessengerInput<InstaUpdateProfileInput> input);

    @POST("./")
    Observable<MessangerOutput<GetStickersByEmojiOutput>> getStickersByEmoji(@Body MessengerInput<GetStickersByEmojiInput> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioStopLiveOutput>> stopLive(@Url String url, @Body MessengerInput<LiveModels.MelvavioStopLiveInput> input);

    @POST("./")
    Observable<MessangerOutput<SetBlockUserOutput2>> setBlockUser(@Body MessengerInput<SetBlockUserInput2> input);

    @POST("./")
    Observable<MessangerOutput<SendMessageOutput>> sendMessage(@Body MessengerInput<SendMessageInput> input);

    @POST
    Observable<MessangerOutput<SearchBotSelectionOutput>> searchBotSelection(@Url String url, @Body MessengerInput<SearchBotSelectionInput> input);

    @POST
    Observable<MessangerOutput> addFilePost(@Url String url, @Body MessengerInput<Melvavio.AddFilePostInput> input);

    /**
     * setStorySetting and getStorySetting both parse StorySettingOutput from caller-supplied urls,
     * so a setting written by one comes back from the other in the same shape.
     */
    @POST
    Observable<MessangerOutput<StorySettingOutput>> setStorySetting(@Url String url, @Body MessengerInput<SetStorySettingInput> input);

    @GET
    Observable<Response<ResponseBody>> downloadUrl(@Url String url);

    @POST("./")
    Observable<MessangerOutput<UploadAvatarOutput>> uploadAvatar(@Body MessengerInput<UploadAvatarMessengerInput> input);

    @POST("./")
    Observable<MessangerOutput<UpdateProfileOutput>> updateProfile(@Body MessengerInput<UpdateProfileInput> input);

    /**
     * signIn parses SignInOutput at the base URL; sendCode has its own input and reply classes,
     * and the interface leaves it to the caller to carry data from one reply into the next
     * request.
     */
    @POST("./")
    Observable<MessangerOutput<SignInOutput>> signIn(@Body MessengerInput<SignInInput> input);

    @POST("./")
    Observable<MessangerOutput<UpdateUsernameOutput2>> updateUsername(@Body MessengerInput<UpdateUsernameInput2> input);

    @POST("./")
    Observable<MessangerOutput<JoinChannelByLinkOutput>> joinChannelByLink(@Body MessengerInput<JoinChannelByLinkInput> input);

    /**
     * getGroupAllMembersAlt has the same signature; both send GetGroupMembersInput and parse
     * getGroupAllMembersOutput, whose class name starts with a lowercase letter and must be
     * referenced that way.
     */
    @POST("./")
    Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupAllMembers(@Body MessengerInput<GetGroupMembersInput> input);

    @POST
    Observable<MessangerOutput> reportMelvavio(@Url String url, @Body MessengerInput<Melvavio.ReportInput> input);

    @POST("./")
    Observable<MessangerOutput<SetSettingOutput>> setSetting(@Body MessengerInput<SetSettingInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelAdminAccessOutput>> getChannelAdminAccess(@Body MessengerInput<GetChannelAdminAccessInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.AddPostOutput>> publishPost(@Url String url, @Body MessengerInput<Melvavio.PublishPostInput> input);

    @POST
    Observable<MessangerOutput<StorySettingOutput>> getStorySetting(@Url String url, @Body MessengerInput<GetStorySettingInput> input);

    @POST("./")
    Observable<MessangerOutput<GetUserInfoOutput>> getUserInfo(@Body MessengerInput<GetUserInfoInput> input);

    /**
     * Declares a raw reply, so no session list comes back from it; getMySessions parses
     * GetMySessionsOutput2 when a list is wanted.
     */
    @POST("./")
    Observable<MessangerOutput> terminateSession(@Body MessengerInput<TerminateSessionInput> input);

    /**
     * getStickersAlt has the same input, reply and path, so the two build the same request;
     * getStickersAlt2 parses the same reply from an untyped body.
     */
    @POST("./")
    Observable<MessangerOutput<GetStickersOutput>> getStickers(@Body MessengerInput<GetStickersInput> input);

    @POST("./")
    Observable<MessangerOutput<GetStickersOutput>> getStickersAlt(@Body MessengerInput<GetStickersInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.DiscardGroupVoiceChatOutput>> discardGroupVoiceChat(@Body MessengerInput<GroupCallModels.DiscardGroupVoiceChatInput> input);

    /**
     * Declared like getMelvavioComments: the same GetListInput body and Melvavio.GetCommentsOutput
     * reply, with the url supplied per call.
     */
    @POST
    Observable<MessangerOutput<Melvavio.GetCommentsOutput>> getMelvavioCommentsAlt(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetDataSettingOutput>> getDataSetting(@Body MessengerInput<GetSettingInput> input);

    /**
     * Uploads one chunk of a Melvavio file. The headers carry underscore names (part_number,
     * total_part, hash_file_request, file_id), unlike the hyphenated names in sendFile. A header
     * whose String value is null is left out.
     */
    @POST
    Observable<MessangerOutput<MelvavioUploadFileOutput>> uploadFileMelvavio(@Url String url, @Body RequestBody requestBody, @Header("part_number") int partNumber, @Header("total_part") int totalPart, @Header("auth") String authToken, @Header("hash_file_request") String hashFileRequest, @Header("file_id") String fileIdStr);

    /**
     * Another declaration of the untyped base-URL call, matching sendRawRequest in annotation,
     * path and parameter.
     */
    @POST("./")
    Observable<MessangerOutput> callRawMethod(@Body MessengerInput input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileLinkItemsOutput>> getProfileLinkItemsMelvavio(@Url String url, @Body MessengerInput<Melvavio.GetProfileLinkItemsInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatUpdatesOutput>> getGroupVoiceChatUpdates(@Body MessengerInput<GroupCallModels.GetGroupVoiceChatUpdatesInput> input);

    @POST("./")
    Observable<MessangerOutput<UpdateChannelUsernameOutput>> updateChannelUsername(@Body MessengerInput<UpdateChannelUsernameInput> input);

    @POST("./")
    Observable<MessangerOutput<WallpapersOutput>> getWallpapersAlt(@Body MessengerInput<GetWallpapersInput> input);

    @POST("./")
    Observable<MessangerOutput<LoginTwoStepForgetPasswordOutput>> loginTwoStepForgetPassword(@Body MessengerInput<LoginTwoStepForgetPasswordInput> input);

    /**
     * Sends the media-package LikeMediaRequest and declares a raw reply, unlike the Melvavio like
     * calls, which send Melvavio.LikeActionInput.
     */
    @POST
    Observable<MessangerOutput> sendLikeMedia(@Url String url, @Body MessengerInput<LikeMediaRequest> input);

    @POST
    Observable<MessangerOutput> requestFollow(@Url String url, @Body MessengerInput<Melvavio.RequestFollowInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteFolderOutput>> deleteFolder(@Body MessengerInput<DeleteFolderInput> input);

    /**
     * removeGroup and removeChannel take separate inputs but parse the same
     * RemoveGroupOrChannelOutput, so one handler can read either reply.
     */
    @POST("./")
    Observable<MessangerOutput<RemoveGroupOrChannelOutput>> removeGroup(@Body MessengerInput<RemoveGroupInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.AddCommentOutput>> addMelvavioCommentAlt(@Url String url, @Body MessengerInput<Melvavio.AddCommentInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.GetLiveCommnetsOutput>> getLiveCommentsAlt(@Body MessengerInput<LiveModels.GetLiveCommnetsInput> input);

    @POST("./")
    Observable<MessangerOutput<SendChatActivityOutput>> sendChatActivity(@Body MessengerInput<SendChatActivityInput> input);

    @POST("./")
    Observable<MessangerOutput<StopLiveLocationOutput>> stopLiveLocation(@Body MessengerInput<StopLiveLocationInput> input);

    @POST
    Observable<MessangerOutput<GameUseReliveChanceOutput>> useReliveChance(@Url String url, @Body MessengerInput<GameUseReliveChanceInput> input);

    /**
     * seenChat and seenChannelMessage post to the base URL with their own classes;
     * getChannelSeenCount parses GetChannelSeenCountOutput separately.
     */
    @POST("./")
    Observable<MessangerOutput<SeenChatOutput>> seenChat(@Body MessengerInput<SeenChatInput> input);

    @POST("./")
    Observable<MessangerOutput<GetContactsLastOnlineOutput>> getContactsLastOnline(@Body MessengerInput<GetContactsLastOnlineInput> input);

    @POST("./")
    Observable<MessangerOutput<GetCommonGroupsOutput>> getCommonGroups(@Body MessengerInput<GetCommonGroupsInput> input);

    @POST("./")
    Observable<MessangerOutput<RemoveGroupOrChannelOutput>> removeChannel(@Body MessengerInput<RemoveChannelInput> input);

    @POST("./")
    Observable<MessangerOutput<GetSuggestedFoldersOutput>> getSuggestedFolders(@Body MessengerInput<GetSuggestedFoldersInput> input);

    @POST("./")
    Observable<MessangerOutput<GetAbsObjectsOutput>> getAbsObjects(@Body MessengerInput<GetAbsObjectsInput> input);

    @POST("./")
    Observable<MessangerOutput<SetPinChatInFolderOutput>> setPinChatInFolder(@Body MessengerInput<SetPinChatInFolderInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.SendGroupVoiceChatActivityOutput>> sendGroupVoiceChatActivity(@Body MessengerInput<GroupCallModels.SendGroupVoiceChatActivityInput> input);

    /**
     * The input is MessengerInput<Object>, so any payload object compiles; the reply is
     * GetThemesOutput.
     */
    @POST("./")
    Observable<MessangerOutput<GetThemesOutput>> getThemes(@Body MessengerInput<Object> input);

    @POST("./")
    Observable<MessangerOutput<RequestChangePhoneNumberOutput>> requestChangePhoneNumber(@Body MessengerInput<RequestChangePhoneNumberInput> input);

    @POST("./")
    Observable<MessangerOutput<GetInlineBotsOutput>> getInlineBots(@Body MessengerInput<GetInlineBotsInput> input);

    @POST("./")
    Observable<MessangerOutput<GetPollOptionVotersOutput>> getPollOptionVoters(@Body MessengerInput<GetPollOptionVotersInput> input);

    @POST("./")
    Observable<MessangerOutput<TwoPasscodeStatusOutput>> abortSetRecoverEmail(@Body MessengerInput<AbortSetRecoverEmailInput> input);

    @POST("./")
    Observable<MessangerOutput<SetGroupDefaultAccessOutput>> setGroupDefaultAccess(@Body MessengerInput<SetGroupDefaultAccessInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetHashtagListOutput>> getHashtagListAlt(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput> sendAppUsage(@Url String url, @Body MessengerInput<SendAppUsageInput> input);

    @POST
    Observable<MessangerOutput<SendMessageApiCallOutput>> sendMessageApiCall(@Url String url, @Body MessengerInput<SendMessageApiCallInput> input);

    @POST
    Observable<MessangerOutput<GameGetCommentsOutput>> getGameComments(@Url String url, @Body MessengerInput<GameGetCommentsInput> input);

    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.ReceivedCallOutput>> receivedCall(@Body MessengerInput<VoiceCallModels.ReceivedCallInput> input);

    /**
     * Parses its own CheckTwoStepPasscodeOutput rather than TwoPasscodeStatusOutput, so its result
     * cannot go through the shared two-step status handler without conversion.
     */
    @POST("./")
    Observable<MessangerOutput<CheckTwoStepPasscodeOutput>> checkTwoStepPasscode(@Body MessengerInput<CheckTwoStepPasscodeInput> input);

    @POST
    Observable<MessangerOutput<ServiceHomePageRes>> getServiceHomePage(@Url String url, @Body MessengerInput<ServiceHomePageReq> input);

    @POST
    Observable<MessangerOutput> addEmojiSliderAnswer(@Url String url, @Body MessengerInput<AddEmojiSliderAnswerInput> input);

    @POST
    Observable<MessangerOutput<GetDynamicPageDataOutput>> getDynamicPageData(@Url String url, @Body MessengerInput<GetDynamicPageDataInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostShareLinkOutput>> getPostShareLink(@Url String url, @Body MessengerInput<Melvavio.GetPostShareLinkInput> input);

    @POST("./")
    Observable<MessangerOutput<AddWallpaperOutput>> addWallpaper(@Body MessengerInput<AddWallpaperInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChatAdsOutput>> getChatAds(@Body MessengerInput<GetChatAdsInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupOnlineCountOutput>> getGroupOnlineCount(@Body MessengerInput<GetGroupOnlineCountInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChatsOutput>> getChats(@Body MessengerInput<GetChatsInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.SendLiveOutput>> sendLive(@Body MessengerInput<LiveModels.SendLiveInput> input);

    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.RequestCallOutput>> requestCall(@Body MessengerInput<VoiceCallModels.RequestCallInput> input);

    /**
     * Declared exactly like downloadUrl, so it issues the same GET for the same url and hands back
     * the Response in the same way.
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);

    @POST("./")
    Observable<MessangerOutput<SendMessageOutput>> sendMelvavioStory(@Body MessengerInput<SendMelvavioStoryInput> input);

    @POST("./")
    Observable<MessangerOutput<LeaveGroupOutput>> leaveGroup(@Body MessengerInput<LeaveGroupInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteMessagesOutput>> deleteMessages(@Body MessengerInput<DeleteMessagesInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPostsAlt3(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.EditPostOutput>> editPost(@Url String url, @Body MessengerInput<Melvavio.EditPostInput> input);

    @POST("./")
    Observable<MessangerOutput<ActionOnStickersOutput>> actionOnStickers(@Body MessengerInput<ActionOnStickersInput> input);

    @POST
    Observable<MessangerOutput<MelvavioRequestUploadFileOutput>> requestUploadFileAlt(@Url String url, @Body MessengerInput<MelvavioRequestUploadFileInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt2(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<AddToMyGifSetOutput>> addToMyGifSet(@Body MessengerInput<AddToMyGifSetInput> input);

    @POST
    Observable<MessangerOutput> addPostViewCount(@Url String url, @Body MessengerInput<Melvavio.AddPostViewCountInput> input);

    @POST
    Observable<MessangerOutput> actionOnRequest(@Url String url, @Body MessengerInput<Melvavio.ActionOnRequestInput> input);

    @POST("./")
    Observable<MessangerOutput<EditGroupInfoOutput2>> editGroupInfo(@Body MessengerInput<EditGroupInfoInput2> input);

    @POST("./")
    Observable<MessangerOutput<CancelChangeObjectCreatorOutput>> cancelChangeObjectCreator(@Body MessengerInput<CancelChangeObjectCreatorInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetFollowRequestsOutput>> getFollowRequests(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetMessageShareUrlOutput>> getMessageShareUrl(@Body MessengerInput<GetMessageShareUrlInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupAdminAccessListOutput>> getGroupAdminAccessList(@Body MessengerInput<GetGroupAdminAccessListInput> input);

    @POST("./")
    Observable<MessangerOutput<ImportAddressBookOutput>> importAddressBook(@Body MessengerInput<ImportAddressBookInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> getMelvavioProfileInfoAlt(@Url String url, @Body MessengerInput<Melvavio.GetProfileInfoInput> input);

    @POST("./")
    Observable<MessangerOutput<AddGroupmembersOutput>> addGroupMembers(@Body MessengerInput<AddGroupMembersInput2> input);

    @POST
    Observable<MessangerOutput<LiveModels.MelvavioSetLiveSettingOutput>> setMelvavioLiveSetting(@Url String url, @Body MessengerInput<LiveModels.MelvavioSetLiveSettingInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPostsAlt4(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    /**
     * Sends a raw MessengerInput but parses the same GetStickersOutput as getStickers and
     * getStickersAlt, so the reply is handled alike while the body goes unchecked.
     */
    @POST("./")
    Observable<MessangerOutput<GetStickersOutput>> getStickersAlt2(@Body MessengerInput input);

    @POST("./")
    Observable<MessangerOutput<AddGroupOutput>> addGroup(@Body MessengerInput<AddGroupInput> input);

    /**
     * Identical to addFolder in path, input and reply, so the two produce the same request.
     */
    @POST("./")
    Observable<MessangerOutput<AddFolderOutput>> addFolderAlt(@Body MessengerInput<AddFolderInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteChatHistoryOutput>> deleteChatHistory(@Body MessengerInput<DeleteChatHistoryInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelMembersOutput>> getChannelMembersAlt(@Body MessengerInput<GetChannelMembersInput> input);

    @POST("./")
    Observable<MessangerOutput<CheckUsernameOutput2>> checkUsernameAlt(@Body MessengerInput<CheckUsernameInput2> input);

    @POST("./")
    Observable<MessangerOutput<GetAvatarOutput>> getAvatar(@Body MessengerInput<GetAvatarInput> input);

    @POST
    Observable<MessangerOutput<GetEndpointDataOutput>> getEndpointData(@Url String url, @Body MessengerInput<GetEndpointDataInput> input);

    @POST
    Observable<Response<ResponseBody>> downloadFileRange(
            @Url String url,
            @Header("start-index") long startIndex,
            @Header("last-index") long lastIndex,
            @Header("auth") String auth,
            @Header("file-id") String fileId,
            @Header("access-hash-rec") String accessHashRec,
            @Header("client-app-version") String clientAppVersion,
            @Header("client-platform") String clientPlatform,
            @Header("client-app-name") String clientAppName,
            @Header("client-package") String clientPackage,
            @Header("clinet-user-guid") String clientUserGuid
    );

    /**
     * Untyped replies from Melvavio calls in this interface carry only envelope status.
     */
    @POST
    Observable<MessangerOutput<Melvavio.RemoveRecordOutput>> removeRecord(@Url String url, @Body MessengerInput<Melvavio.RemoveRecordInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteChatHistoryOutput>> deleteBotChat(@Body MessengerInput<DeleteBotChatInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelLinkOutput>> getChannelLink(@Body MessengerInput<GetChannelLinkInput> input);

    @POST("./")
    Observable<MessangerOutput<CheckBotQueryOutput>> checkBotQuery(@Body MessengerInput<CheckBotQueryInput> input);

    /**
     * setGroupAdmin and setChannelAdmin take separate inputs but parse the same
     * SetGroupAndChannelAdminOutput.
     */
    @POST("./")
    Observable<MessangerOutput<SetGroupAndChannelAdminOutput>> setChannelAdmin(@Body MessengerInput<SetChannelAdminInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.StopLiveOutput>> stopLiveAlt(@Body MessengerInput<LiveModels.StopLiveInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileInfoOutput>> createMelvavioProfile(@Url String url, @Body MessengerInput<Melvavio.CreateProfileInput> input);

    @POST("./")
    Observable<MessangerOutput<SearchGlobalMessagesOutput>> searchGlobalMessages(@Body MessengerInput<SearchGlobalMessagesInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupAdminsMemberOutput>> getGroupAdmins(@Body MessengerInput<GetGroupAdminsInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupDefaultAccessOutput>> getGroupDefaultAccess(@Body MessengerInput<GetGroupDefaultAccessInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt3(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput<InstaGetProfilesOutput>> getInstaProfiles(@Url String url, @Body MessengerInput<InstaGetListInput> input);

    @POST("./")
    Observable<MessangerOutput<GetPaymentInfoMessengerOutput>> getPaymentInfoMessenger(@Body MessengerInput<GetPaymentInfoMessengerInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsOutput>> getGroupVoiceChatParticipantsByObjectGuids(@Body MessengerInput<GroupCallModels.GetGroupVoiceChatParticipantsByObjectGuidsInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt4(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<SendMessageOutput>> createPoll(@Body MessengerInput<CreatePollInput> input);

    @POST("./")
    Observable<MessangerOutput<GetContactOutput>> getContact(@Body MessengerInput<GetContactInput> input);

    @POST("./")
    Observable<MessangerOutput<AddChannelOutput>> addChannel(@Body MessengerInput<AddChannelInput> input);

    @POST("./")
    Observable<MessangerOutput<RemoveFromMyGifSetOutput>> removeFromMyGifSet(@Body MessengerInput<RemoveFromMyGifSetInput> input);

    @POST
    Observable<MessangerOutput<MelvavioUpdateProfilePhotoOutput>> updateMelvavioProfilePhoto(@Url String url, @Body MessengerInput<MelvavioUpdateProfilePhotoInput> input);

    @POST("./")
    Observable<MessangerOutput<SeenChannelMessageOutput>> seenChannelMessage(@Body MessengerInput<SeenChannelMessageInput> input);

    @POST("./")
    Observable<MessangerOutput<GetBlockedUsersOutput>> getBlockedUsers(@Body MessengerInput<GetBlockedUsersInput> input);

    @POST("./")
    Observable<MessangerOutput<getGroupAllMembersOutput>> getGroupAllMembersAlt(@Body MessengerInput<GetGroupMembersInput> input);

    @POST("./")
    Observable<MessangerOutput<PollOutput>> getPollStatus(@Body MessengerInput<GetPollStatusInput> input);

    @POST("./")
    Observable<MessangerOutput<GetChannelSeenCountOutput>> getChannelSeenCount(@Body MessengerInput<GetChannelSeenCountInput> input);

    @POST
    Observable<MessangerOutput<GameAddCommentOutput>> addGameComment(@Url String url, @Body MessengerInput<GameAddCommentInput> input);

    /**
     * Username check at a caller-supplied url, apart from checkUsername and checkUsernameAlt at
     * the base URL; each of the three parses its own output class.
     */
    @POST
    Observable<MessangerOutput<Melvavio.IsExistUsernameOutput>> isExistUsername(@Url String url, @Body MessengerInput<Melvavio.IsExistUsernameInput> input);

    @POST("./")
    Observable<MessangerOutput<DeleteAvatarOutput>> deleteAvatar(@Body MessengerInput<DeleteAvatarInput> input);

    @POST
    Observable<MessangerOutput<SendTaskResultOutput>> sendTaskResult(@Url String url, @Body MessengerInput<SendTaskResultInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt5(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetPostsOutput>> getMelvavioPostsAlt5(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST
    Observable<MessangerOutput<GetProfilesStoriesOutput>> getProfilesStories(@Url String url, @Body MessengerInput<GetProfilesStoriesInput> input);

    @POST("./")
    Observable<MessangerOutput<VoiceCallModels.SendSignalDataOutput>> sendSignalData(@Body MessengerInput<VoiceCallModels.SendSignalDataInput> input);

    @POST("./")
    Observable<MessangerOutput<SendBotQueryOutput>> sendBotQuery(@Body MessengerInput<SendBotQueryInput> input);

    @POST("./")
    Observable<MessangerOutput<LiveModels.GetLivePlayUrlOutput>> getLivePlayUrl(@Body MessengerInput<LiveModels.GetLivePlayUrlInput> input);

    @POST("./")
    Observable<MessangerOutput<ReplyRequestObjectCreatorOutput>> replyRequestObjectCreator(@Body MessengerInput<ReplyRequestObjectCreatorInput> input);

    @POST("./")
    Observable<MessangerOutput<SendCodeOutput>> sendCode(@Body MessengerInput<SendCodeInput> input);

    @POST("./")
    Observable<MessangerOutput<TwoPasscodeStatusOutput>> setupTwoStepVerification(@Body MessengerInput<SetupTwoStepVerificationInput> input);

    @POST("./")
    Observable<MessangerOutput<GetGroupMentionListOutput>> getGroupMentionList(@Body MessengerInput<GetGroupMentionListInput> input);

    @POST
    Observable<MessangerOutput> blockMelvavio(@Url String url, @Body MessengerInput<Melvavio.BlockInput> input);

    @POST
    Observable<MessangerOutput<GetGameInfoOutput>> getGameInfo(@Url String url, @Body MessengerInput<GameInput> input);

    @POST
    Observable<MessangerOutput<Melvavio.GetProfileListOutput>> getMelvavioProfileListAlt6(@Url String url, @Body MessengerInput<Melvavio.GetListInput> input);

    @POST("./")
    Observable<MessangerOutput<SetChannelLinkOutput>> setChannelLink(@Body MessengerInput<SetChannelLinkInput> input);

    @POST("./")
    Observable<MessangerOutput<GetPrivacySettingOutput>> getPrivacySetting(@Body MessengerInput<GetSettingInput> input);

    /**
     * Parses TL_stats_broadcastStats, a reply class no other call in this interface uses, from
     * GetAllStatisticsInput posted to the base URL.
     */
    @POST("./")
    Observable<MessangerOutput<TL_stats_broadcastStats>> getAllStatistics(@Body MessengerInput<GetAllStatisticsInput> input);

    @POST
    Observable<MessangerOutput> clickLinkTrack(@Url String url, @Body MessengerInput<ClickLinkTrackInput> input);

    @POST
    Observable<MessangerOutput<RelatedMediaResponse>> getRelatedMedia(@Url String url, @Body MessengerInput<RelatedMediaRequest> input);

    @POST
    Observable<MessangerOutput> removeNotification(@Url String url, @Body MessengerInput<Melvavio.RemoveNotificationInput> input);

    @POST("./")
    Observable<MessangerOutput<GroupCallModels.SetGroupVoiceChatSettingOutput>> setGroupVoiceChatSetting(@Body MessengerInput<GroupCallModels.SetGroupVoiceChatSettingInput> input);

    /**
     * A GET with a standard HTTP Range header: "bytes=0-1023" asks for the first 1024 bytes, a
     * server that honors it answers 206 with that slice, and one that ignores it answers 200 with
     * the whole resource. Both arrive through onNext, so callers must check the status code before
     * appending the bytes. A null range drops the header and makes this a plain full download.
     */
    @GET
    Observable<Response<ResponseBody>> downloadRange(@Url String url, @Header("Range") String range);

    /**
     * Takes both the url and a raw MessengerInput from the caller and parses GetSettingsOutput2,
     * so nothing about the address or the body is checked at compile time.
     */
    @POST
    Observable<MessangerOutput<GetSettingsOutput2>> getSettings(@Url String url, @Body MessengerInput input);

    @POST
    Observable<MessangerOutput> sendLikeAction2(@Url String url, @Body MessengerInput<Melvavio.LikeActionInput> input);
}
