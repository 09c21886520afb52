/*
 * Declares the Retrofit endpoints for usernames, baskets and orders, delivery details, payments,
 * tags and search, web apps, file uploads and the Insta and Melvavio calls. Every method is a POST
 * whose reply is decoded into a MessangerOutput envelope, usually typed with a matching output
 * class, and most request bodies wrap their payload in a MessengerInput. All but two methods take
 * the target address per call through @Url, so the caller picks the endpoint and several methods
 * with identical shapes differ only by the address they are given. The three chunk upload methods
 * instead send a raw RequestBody and carry part numbering and credentials in headers. Each method
 * only builds a Call, which does nothing until executed or enqueued and can run once, so a retry
 * needs clone().
 */
package api;

import ir.velsavan.iptv.model.AddDeliveryInfoInput;
import ir.velsavan.iptv.model.AddDeliveryInfoOutput;
import ir.velsavan.iptv.model.AddToBasketInput;
import ir.velsavan.iptv.model.AddToBasketOutput;
import ir.velsavan.iptv.model.ApplyOrderDiscountCodeInput;
import ir.velsavan.iptv.model.ApplyOrderDiscountCodeOutput;
import ir.velsavan.iptv.model.CheckUsernameInput;
import ir.velsavan.iptv.model.CheckUsernameOutput;
import ir.velsavan.iptv.model.ConfirmPaymentInput;
import ir.velsavan.iptv.model.ConfirmPaymentOutput;
import ir.velsavan.iptv.model.CreateBasketOrderInput;
import ir.velsavan.iptv.model.CreateBasketOrderOutput;
import ir.velsavan.iptv.model.DropBasketInput;
import ir.velsavan.iptv.model.EmptyInputObject;
import ir.velsavan.iptv.model.GetAllDeliveryInfoOutput;
import ir.velsavan.iptv.model.GetBarcodeActionInput;
import ir.velsavan.iptv.model.GetBarcodeActionOutput;
import ir.velsavan.iptv.model.GetBasketInput;
import ir.velsavan.iptv.model.GetBasketListOutput;
import ir.velsavan.iptv.model.GetBasketOutput;
import ir.velsavan.iptv.model.GetBasketStatusOutput;
import ir.velsavan.iptv.model.GetBotSelectionInput;
import ir.velsavan.iptv.model.GetBotSelectionOutput;
import ir.velsavan.iptv.model.GetCommentsOutput;
import ir.velsavan.iptv.model.GetDefaultDeliveryInfoOutput;
import ir.velsavan.iptv.model.GetDeliverCityInput;
import ir.velsavan.iptv.model.GetDeliverCityOutput;
import ir.velsavan.iptv.model.GetDeliverProvinceOutput;
import ir.velsavan.iptv.model.GetDeliveryTimesInput;
import ir.velsavan.iptv.model.GetDeliveryTimesOutput;
import ir.velsavan.iptv.model.GetDeliveryTypeOutput;
import ir.velsavan.iptv.model.GetDeliveryTypesInput;
import ir.velsavan.iptv.model.GetListInputByStartId;
import ir.velsavan.iptv.model.GetOrderPaymentInfoInput;
import ir.velsavan.iptv.model.GetOrderPaymentInfoOutput;
import ir.velsavan.iptv.model.GetPaidOrdersOutput;
import ir.velsavan.iptv.model.GetPaymentOptionInput;
import ir.velsavan.iptv.model.GetPaymentOptionOutput;
import ir.velsavan.iptv.model.GetPaymentTokenInput;
import ir.velsavan.iptv.model.GetPaymentTokenOutput;
import ir.velsavan.iptv.model.GetRubikaPaymentOptionInput;
import ir.velsavan.iptv.model.GetRubikaPaymentOptionOutput;
import ir.velsavan.iptv.model.GetSearchStructureOutput;
import ir.velsavan.iptv.model.GetTagListInput;
import ir.velsavan.iptv.model.GetTagListOutput;
import ir.velsavan.iptv.model.GetTagObjectsOutput;
import ir.velsavan.iptv.model.GetTileInput;
import ir.velsavan.iptv.model.GetTileOutput;
import ir.velsavan.iptv.model.GetWebAppFunctionInput;
import ir.velsavan.iptv.model.InataAddPostOutput;
import ir.velsavan.iptv.model.InstaActionOnRequestInput;
import ir.velsavan.iptv.model.InstaAddPostInput;
import ir.velsavan.iptv.model.InstaGetCommentsOutput;
import ir.velsavan.iptv.model.InstaGetHashTagPostsOutput;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetNewEventsOutput;
import ir.velsavan.iptv.model.InstaGetPostSaleListOutput;
import ir.velsavan.iptv.model.InstaGetPostsOutput;
import ir.velsavan.iptv.model.InstaGetProfileInfoInput;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.InstaGetPurchaseListOutput;
import ir.velsavan.iptv.model.InstaGetRelatedExplorePostsOutput;
import ir.velsavan.iptv.model.InstaGetRelatedProfilesOutput;
import ir.velsavan.iptv.model.InstaGetSaleListOutput;
import ir.velsavan.iptv.model.InstaGetTopProfilesInput;
import ir.velsavan.iptv.model.InstaRemoveNotificationInput;
import ir.velsavan.iptv.model.InstaReportInput;
import ir.velsavan.iptv.model.InstaRequestFollowInput;
import ir.velsavan.iptv.model.InstaSendFileErrorInput;
import ir.velsavan.iptv.model.InstaSetBlockProfileInput;
import ir.velsavan.iptv.model.InstaSetReadInput;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MessengerInput;
import ir.velsavan.iptv.model.RemoveDeliveryInfoInput;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionInput;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionOutput;
import ir.velsavan.iptv.model.MelvavioAddFilePostInput;
import ir.velsavan.iptv.model.MelvavioPublishPostInput;
import ir.velsavan.iptv.model.MelvavioPublishPostOutput;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileInput;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileOutput;
import ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoInput;
import ir.velsavan.iptv.model.MelvavioUploadFileOutput;
import ir.velsavan.iptv.model.SearchBotSelectionInput;
import ir.velsavan.iptv.model.SearchBotSelectionOutput;
import ir.velsavan.iptv.model.SearchQueryInput;
import ir.velsavan.iptv.model.SearchQueryOutput;
import ir.velsavan.iptv.model.SendFileMiniFunctionOutput;
import ir.velsavan.iptv.model.SendFileOutput;
import ir.velsavan.iptv.model.SetBasketItemCountInput;
import ir.velsavan.iptv.model.SetBasketItemCountOutput;
import ir.velsavan.iptv.model.UpdateUsernameInput;
import ir.velsavan.iptv.model.UpdateUsernameOutput;
import ir.velsavan.iptv.model.WebAppChangeUserTokenInput;
import ir.velsavan.iptv.model.WebAppChangeUserTokenOutput;
import ir.velsavan.iptv.model.WebAppObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface MessengerService {
    /**
     * The raw MessengerInput accepts any payload type, so nothing at compile time ties the request
     * body to what this endpoint expects.
     */
    @POST()
    Call<MessangerOutput<GetSearchStructureOutput>> getSearchStructure(@Url String url, @Body MessengerInput input);

    /**
     * With the path fixed to "./", the request goes to the Retrofit base URL itself, since
     * Retrofit requires a base URL ending in a slash and "./" resolves to that directory.
     */
    @POST("./")
    Call<MessangerOutput<UpdateUsernameOutput>> updateUsername(@Body MessengerInput<UpdateUsernameInput> input);

    /**
     * Shares the fixed base URL target with updateUsername, so both depend on how the Retrofit
     * instance was built rather than on any caller argument.
     */
    @POST("./")
    Call<MessangerOutput<CheckUsernameOutput>> checkUsername(@Body MessengerInput<CheckUsernameInput> input);

    @POST()
    Call<MessangerOutput<ConfirmPaymentOutput>> confirmPayment(@Url String url, @Body MessengerInput<ConfirmPaymentInput> input);

    /**
     * Like getSearchStructure, takes an untyped MessengerInput, so callers choose the body
     * contents freely.
     */
    @POST()
    Call<MessangerOutput<GetDeliverProvinceOutput>> getDeliverProvince(@Url String url, @Body MessengerInput input);

    /**
     * Unlike getDeliverProvince, the input is typed, so the compiler checks that a
     * GetDeliverCityInput payload is passed.
     */
    @POST()
    Call<MessangerOutput<GetDeliverCityOutput>> getDeliverCity(@Url String url, @Body MessengerInput<GetDeliverCityInput> input);

    /**
     * An EmptyInputObject payload is still wrapped in a MessengerInput, so the envelope is sent
     * even though this call has no arguments of its own.
     */
    @POST()
    Call<MessangerOutput<GetAllDeliveryInfoOutput>> getAllDeliveryInfo(@Url String url, @Body MessengerInput<EmptyInputObject> input);

    /**
     * Same input and output classes as addDeliveryInfoSecond; the endpoint reached depends
     * entirely on the url argument.
     */
    @POST()
    Call<MessangerOutput<AddDeliveryInfoOutput>> addDeliveryInfo(@Url String url, @Body MessengerInput<AddDeliveryInfoInput> input);

    @POST()
    Call<MessangerOutput<GetTagListOutput>> getTagList(@Url String url, @Body MessengerInput<GetTagListInput> input);

    /**
     * Pages with GetListInputByStartId, the same input class used by getComments and
     * getPaidOrders.
     */
    @POST()
    Call<MessangerOutput<GetTagObjectsOutput>> getTagObjects(@Url String url, @Body MessengerInput<GetListInputByStartId> input);

    /**
     * Uses its own request and response classes; the values it returns are separate from the
     * RequestBody chunks that sendFileMiniFunction carries.
     */
    @POST()
    Call<MessangerOutput<RequestSendFileMiniFunctionOutput>> requestSendFileMini(@Url String url, @Body MessengerInput<RequestSendFileMiniFunctionInput> input);

    /**
     * Sends one chunk as a raw RequestBody, which Retrofit passes through without a converter. The
     * int arguments are written as decimal text, so partNumber 3 and totalPart 5 give the headers
     * part-number: 3 and total-part: 5. A null auth, access-hash-send or file-id string makes
     * Retrofit omit that header instead of sending it empty.
     */
    @POST()
    Call<MessangerOutput<SendFileMiniFunctionOutput>> sendFileMiniFunction(@Url String url, @Body RequestBody body, @Header("part-number") int partNumber, @Header("total-part") int totalPart, @Header("auth") String auth, @Header("access-hash-send") String accessHashSend, @Header("file-id") String fileId);

    /**
     * addToBasket, getBasket, getBasketList, setBasketItemCount and dropBasket all take
     * caller-supplied urls, so the basket calls have no fixed endpoint here.
     */
    @POST()
    Call<MessangerOutput<AddToBasketOutput>> addToBasket(@Url String url, @Body MessengerInput<AddToBasketInput> input);

    /**
     * Typed GetBasketInput, whereas getBasketList takes a raw MessengerInput.
     */
    @POST()
    Call<MessangerOutput<GetBasketOutput>> getBasket(@Url String url, @Body MessengerInput<GetBasketInput> input);

    @POST()
    Call<MessangerOutput<GetBasketListOutput>> getBasketList(@Url String url, @Body MessengerInput input);

    /**
     * Yields a typed MelvavioPublishPostOutput, while addMelvavioFilePost returns an untyped
     * MessangerOutput.
     */
    @POST()
    Call<MessangerOutput<MelvavioPublishPostOutput>> publishMelvavioPost(@Url String url, @Body MessengerInput<MelvavioPublishPostInput> input);

    /**
     * Differs from the other chunk uploads: total-part is a String here and an extra chunk-size
     * int header is sent, so totalPart "4" and chunkSize 65536 produce total-part: 4 and
     * chunk-size: 65536. A null totalPart drops that header entirely.
     */
    @POST()
    Call<MessangerOutput<SendFileOutput>> sendFile(@Url String url, @Body RequestBody body, @Header("part-number") int partNumber, @Header("total-part") String totalPart, @Header("auth") String auth, @Header("access-hash-send") String accessHashSend, @Header("file-id") String fileId, @Header("chunk-size") int chunkSize);

    /**
     * Request step of the Melvavio upload. Its output is expected to supply the values that
     * uploadMelvavioFile sends in its auth, hash-file-request and file-id headers.
     */
    @POST()
    Call<MessangerOutput<MelvavioRequestUploadFileOutput>> requestMelvavioUpload(@Url String url, @Body MessengerInput<MelvavioRequestUploadFileInput> input);

    /**
     * Decodes into GetDeliveryTypeOutput from a GetDeliveryTypesInput body, so both class names
     * must be kept as they are when editing.
     */
    @POST()
    Call<MessangerOutput<GetDeliveryTypeOutput>> getDeliveryTypes(@Url String url, @Body MessengerInput<GetDeliveryTypesInput> input);

    /**
     * Melvavio chunk upload. It sends hash-file-request where the other upload calls send
     * access-hash-send, so the two header sets cannot be swapped between endpoints.
     */
    @POST()
    Call<MessangerOutput<MelvavioUploadFileOutput>> uploadMelvavioFile(@Url String url, @Body RequestBody body, @Header("part-number") int partNumber, @Header("total-part") int totalPart, @Header("auth") String auth, @Header("hash-file-request") String hashFileRequest, @Header("file-id") String fileId);

    /**
     * Same input and output types as addDeliveryInfo; Retrofit builds each method separately, so
     * either can change without affecting the other.
     */
    @POST()
    Call<MessangerOutput<AddDeliveryInfoOutput>> addDeliveryInfoSecond(@Url String url, @Body MessengerInput<AddDeliveryInfoInput> input);

    /**
     * Kept apart from getPaymentOption, which uses GetPaymentOptionInput and
     * GetPaymentOptionOutput instead of these classes.
     */
    @POST()
    Call<MessangerOutput<GetRubikaPaymentOptionOutput>> getRubikaPaymentOption(@Url String url, @Body MessengerInput<GetRubikaPaymentOptionInput> input);

    /**
     * createBasketOrder, applyOrderDiscountCode and getOrderPaymentInfo each take their own typed
     * input; this interface imposes no order between them, so sequencing is up to the caller.
     */
    @POST()
    Call<MessangerOutput<CreateBasketOrderOutput>> createBasketOrder(@Url String url, @Body MessengerInput<CreateBasketOrderInput> input);

    @POST()
    Call<MessangerOutput<ApplyOrderDiscountCodeOutput>> applyOrderDiscountCode(@Url String url, @Body MessengerInput<ApplyOrderDiscountCodeInput> input);

    @POST()
    Call<MessangerOutput<GetOrderPaymentInfoOutput>> getOrderPaymentInfo(@Url String url, @Body MessengerInput<GetOrderPaymentInfoInput> input);

    @POST
    Call<MessangerOutput<WebAppObject>> getWebAppFunction(@Url String url, @Body MessengerInput<GetWebAppFunctionInput> input);

    /**
     * The token change result is decoded into WebAppChangeUserTokenOutput inside the
     * MessangerOutput envelope, not read from response headers by this declaration.
     */
    @POST
    Call<MessangerOutput<WebAppChangeUserTokenOutput>> changeWebAppUserToken(@Url String url, @Body MessengerInput<WebAppChangeUserTokenInput> input);

    @POST
    Call<MessangerOutput<GetPaymentTokenOutput>> getPaymentToken(@Url String url, @Body MessengerInput<GetPaymentTokenInput> input);

    /**
     * Returns the raw MessangerOutput type, so no output class is bound to the response payload.
     */
    @POST
    Call<MessangerOutput> actionOnInstaRequest(@Url String url, @Body MessengerInput<InstaActionOnRequestInput> input);


    /**
     * The Insta list calls below share InstaGetListInput, so one input shape serves events,
     * comments, hashtags, posts, profiles and sale lists; only the url and output class differ.
     */
    @POST
    Call<MessangerOutput<InstaGetNewEventsOutput>> getInstaNewEvents(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );


    /**
     * Same input and output as getInstaComments, told apart only by the url argument.
     */
    @POST
    Call<MessangerOutput<InstaGetCommentsOutput>> getInstaCommentsSecond(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetHashTagsOutput>> getInstaHashTags(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    /**
     * Same signature as getInstaHashTags; passing the wrong url still compiles.
     */
    @POST
    Call<MessangerOutput<InstaGetHashTagsOutput>> getInstaHashTagsSecond(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetHashTagPostsOutput>> getInstaHashTagPosts(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    /**
     * Untyped response, as with the other Insta write calls such as report, remove notification,
     * block and follow.
     */
    @POST
    Call<MessangerOutput> setInstaRead(@Url String url, @Body MessengerInput<InstaSetReadInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetPostsOutput>> getInstaPosts(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetCommentsOutput>> getInstaComments(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfiles(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    /**
     * The output class name InataAddPostOutput must match the model class exactly, even though the
     * input uses the Insta prefix.
     */
    @POST
    Call<MessangerOutput<InataAddPostOutput>> addInstaPost(@Url String url, @Body MessengerInput<InstaAddPostInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetPurchaseListOutput>> getInstaPurchaseList(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetRelatedExplorePostsOutput>> getInstaRelatedExplorePosts(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );


    /**
     * reportInstaFileError sends an InstaSendFileErrorInput rather than an InstaReportInput, so
     * the two report calls cannot share a payload object.
     */
    @POST
    Call<MessangerOutput> reportInsta(@Url String url, @Body MessengerInput<InstaReportInput> methodInput
    );


    @POST
    Call<MessangerOutput> reportInstaFileError(@Url String url, @Body MessengerInput<InstaSendFileErrorInput> methodInput
    );


    /**
     * Removal returns no typed payload, so callers can only inspect the untyped envelope.
     */
    @POST
    Call<MessangerOutput> removeInstaNotification(@Url String url, @Body MessengerInput<InstaRemoveNotificationInput> methodInput
    );


    @POST
    Call<MessangerOutput<InstaGetPostSaleListOutput>> getInstaPostSaleList(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetSaleListOutput>> getInstaSaleList(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetRelatedProfilesOutput>> getInstaRelatedProfiles(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    /**
     * getInstaProfiles and its Second to Sixth variants share input and output types; only the url
     * the caller passes distinguishes them.
     */
    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfilesSecond(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfilesThird(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfilesFourth(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfilesFifth(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaProfilesSixth(@Url String url, @Body MessengerInput<InstaGetListInput> methodInput
    );


    /**
     * updateInstaProfile replies with the same InstaGetProfileInfoOutput, so both results can be
     * handled by the same code.
     */
    @POST
    Call<MessangerOutput<InstaGetProfileInfoOutput>> getInstaProfileInfo(@Url String url, @Body MessengerInput<InstaGetProfileInfoInput> methodInput
    );

    @POST
    Call<MessangerOutput<InstaGetProfileInfoOutput>> updateInstaProfile(@Url String url, @Body MessengerInput<InstaUpdateProfileInput> methodInput
    );

    @POST
    Call<MessangerOutput> setInstaBlockProfile(@Url String url, @Body MessengerInput<InstaSetBlockProfileInput> methodInput
    );

    /**
     * Has its own InstaGetTopProfilesInput but decodes into the shared InstaGetProfilesOutput.
     */
    @POST
    Call<MessangerOutput<InstaGetProfilesOutput>> getInstaTopProfiles(@Url String url, @Body MessengerInput<InstaGetTopProfilesInput> methodInput
    );

    @POST
    Call<MessangerOutput> requestInstaFollow(@Url String url, @Body MessengerInput<InstaRequestFollowInput> methodInput
    );

    /**
     * Both Melvavio update calls here return an untyped MessangerOutput.
     */
    @POST
    Call<MessangerOutput> addMelvavioFilePost(@Url String url, @Body MessengerInput<MelvavioAddFilePostInput> methodInput
    );

    @POST
    Call<MessangerOutput> updateMelvavioProfilePhoto(@Url String url, @Body MessengerInput<MelvavioUpdateProfilePhotoInput> methodInput
    );

    /**
     * Tile data is decoded into GetTileOutput from a GetTileInput body.
     */
    @POST
    Call<MessangerOutput<GetTileOutput>> getTile(@Url String url, @Body MessengerInput<GetTileInput> methodInput
    );

    /**
     * Both input and output are raw, so any request without a dedicated typed method can go
     * through here, with all type checking left to the caller.
     */
    @POST()
    Call<MessangerOutput> sendGenericRequest(@Url String url, @Body MessengerInput input);

    /**
     * dropBasket and removeDeliveryInfo return untyped envelopes, unlike setBasketItemCount.
     */
    @POST()
    Call<MessangerOutput> dropBasket(@Url String url, @Body MessengerInput<DropBasketInput> input);

    @POST()
    Call<MessangerOutput> removeDeliveryInfo(@Url String url, @Body MessengerInput<RemoveDeliveryInfoInput> input);

    @POST()
    Call<MessangerOutput<SetBasketItemCountOutput>> setBasketItemCount(@Url String url, @Body MessengerInput<SetBasketItemCountInput> input);

    @POST()
    Call<MessangerOutput<SearchQueryOutput>> searchQuery(@Url String url, @Body MessengerInput<SearchQueryInput> input);

    /**
     * searchBotSelection and getBotSelection use separate input and output classes, so results of
     * one cannot be passed where the other is expected.
     */
    @POST()
    Call<MessangerOutput<SearchBotSelectionOutput>> searchBotSelection(@Url String url, @Body MessengerInput<SearchBotSelectionInput> input);

    @POST()
    Call<MessangerOutput<GetBotSelectionOutput>> getBotSelection(@Url String url, @Body MessengerInput<GetBotSelectionInput> input);

    /**
     * Pages with GetListInputByStartId rather than the InstaGetListInput used by the Insta calls.
     */
    @POST
    Call<MessangerOutput<GetCommentsOutput>> getComments(@Url String url, @Body MessengerInput<GetListInputByStartId> methodInput
    );

    @POST
    Call<MessangerOutput<GetBarcodeActionOutput>> getBarcodeAction(@Url String url, @Body MessengerInput<GetBarcodeActionInput> methodInput
    );

    /**
     * Like getAllDeliveryInfo and getBasketStatus, sends an EmptyInputObject payload inside the
     * envelope.
     */
    @POST
    Call<MessangerOutput<GetDefaultDeliveryInfoOutput>> getDefaultDeliveryInfo(@Url String url, @Body MessengerInput<EmptyInputObject> methodInput
    );

    @POST
    Call<MessangerOutput<GetPaymentOptionOutput>> getPaymentOption(@Url String url, @Body MessengerInput<GetPaymentOptionInput> methodInput
    );

    @POST
    Call<MessangerOutput<GetBasketStatusOutput>> getBasketStatus(@Url String url, @Body MessengerInput<EmptyInputObject> methodInput
    );

    /**
     * Shares GetListInputByStartId paging with getComments and getTagObjects.
     */
    @POST
    Call<MessangerOutput<GetPaidOrdersOutput>> getPaidOrders(@Url String url, @Body MessengerInput<GetListInputByStartId> methodInput
    );

    /**
     * Like every url-addressed call, only builds the Call; the request is made when the caller
     * executes or enqueues it.
     */
    @POST
    Call<MessangerOutput<GetDeliveryTimesOutput>> getDeliveryTimes(@Url String url, @Body MessengerInput<GetDeliveryTimesInput> methodInput
    );
}
