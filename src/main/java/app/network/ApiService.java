/*
 * Declares the app's HTTP API as a Retrofit interface. Every method is a POST that returns an
 * unsent Call, which runs only when the caller executes or enqueues it. Methods with a @Url
 * parameter take their address per call, resolved against the Retrofit base URL; an absolute URL
 * replaces the base. The other methods carry a fixed relative path. Many methods share the getList
 * or getObject endpoint and differ only in the generic item type the response body is converted
 * into, which Retrofit reads from the declared return type. A Call can run only once, so
 * RetryCallback retries with a clone.
 */
package app.network;

import ir.velsavan.iptv.model.AODObjectAbs;
import ir.velsavan.iptv.model.AODObjectDet;
import ir.velsavan.iptv.model.ActionOnObjectInput;
import ir.velsavan.iptv.model.AppAbsObject;
import ir.velsavan.iptv.model.BannerObjectAbs;
import ir.velsavan.iptv.model.CommentObject;
import ir.velsavan.iptv.model.CourseAbs;
import ir.velsavan.iptv.model.CourseDet;
import ir.velsavan.iptv.model.EPGListInput;
import ir.velsavan.iptv.model.EPGListTVOutput;
import ir.velsavan.iptv.model.GetBuyServiceInput;
import ir.velsavan.iptv.model.GetBuyServiceOutput2;
import ir.velsavan.iptv.model.GetCategoryHighlightListOutput;
import ir.velsavan.iptv.model.GetCategoryHighlightsInput;
import ir.velsavan.iptv.model.GetClubInfoOutput;
import ir.velsavan.iptv.model.GetEPGPageOutput;
import ir.velsavan.iptv.model.GetLinkObjectInput;
import ir.velsavan.iptv.model.GetLinkObjectOutput;
import ir.velsavan.iptv.model.GetListInput;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.GetListPayInput;
import ir.velsavan.iptv.model.GetListPayOutput2;
import ir.velsavan.iptv.model.GetNewsCategoryListOutput;
import ir.velsavan.iptv.model.GetNewsInput;
import ir.velsavan.iptv.model.GetNewsListInput;
import ir.velsavan.iptv.model.GetNewsListOutput;
import ir.velsavan.iptv.model.GetNewsOutput;
import ir.velsavan.iptv.model.GetObjectInput;
import ir.velsavan.iptv.model.GetObjectOutput;
import ir.velsavan.iptv.model.GetPageInput;
import ir.velsavan.iptv.model.GetPageOutput;
import ir.velsavan.iptv.model.GetRelatedNewsInput;
import ir.velsavan.iptv.model.GetStreamUrlInput;
import ir.velsavan.iptv.model.GetStreamUrlOutput;
import ir.velsavan.iptv.model.GetTokenPayInput;
import ir.velsavan.iptv.model.GetTokenPayOutput2;
import ir.velsavan.iptv.model.InviteFriendInput;
import ir.velsavan.iptv.model.InviteFriendOutput;
import ir.velsavan.iptv.model.JJApiInput;
import ir.velsavan.iptv.model.JJGetChampionOutput;
import ir.velsavan.iptv.model.JJGetGroupsTabsOutput;
import ir.velsavan.iptv.model.JJGetMatchAndTeamListInput;
import ir.velsavan.iptv.model.JJGetMatchAndTeamListOutput;
import ir.velsavan.iptv.model.JJGetMatchDetailsInput;
import ir.velsavan.iptv.model.JJGetMatchDetailsOutput;
import ir.velsavan.iptv.model.JJGetRankOutput;
import ir.velsavan.iptv.model.JJGetTableOutput;
import ir.velsavan.iptv.model.JJSetChampionInput;
import ir.velsavan.iptv.model.JJSetChampionOutput;
import ir.velsavan.iptv.model.JJVoteInput;
import ir.velsavan.iptv.model.JJVoteOutput;
import ir.velsavan.iptv.model.LinkItem;
import ir.velsavan.iptv.model.OperatorObject;
import ir.velsavan.iptv.model.StatusOutput;
import ir.velsavan.iptv.model.TVChannelAbs;
import ir.velsavan.iptv.model.TVObjectDet;
import ir.velsavan.iptv.model.TvEpisodeObjectAbs;
import ir.velsavan.iptv.model.VChannelItemAbs;
import ir.velsavan.iptv.model.VODObjectAbs;
import ir.velsavan.iptv.model.ViewStreamInput;
import ir.velsavan.iptv.model.VirtualChannelAbs;
import ir.velsavan.iptv.model.VodObjectDet;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Takes the same input type and returns the same output as getNewsListByUrl, so which list
     * comes back depends only on the URL and the body.
     */
    @POST
    Call<GetNewsListOutput> fetchNewsList(@Url String url, @Body GetNewsListInput getNewsListInput);

    @POST
    Call<GetNewsCategoryListOutput> getNewsCategoryList(@Url String url);

    @POST
    Call<GetCategoryHighlightListOutput> getCategoryHighlightList(@Url String url, @Body GetCategoryHighlightsInput getCategoryHighlightsInput);

    @POST
    Call<GetNewsListOutput> getRelatedNewsList(@Url String url, @Body GetRelatedNewsInput getRelatedNewsInput);

    @POST
    Call<GetNewsOutput> getNews(@Url String url, @Body GetNewsInput getNewsInput);

    /**
     * GetListOutput is generic: here its items are converted as CommentObject, while getAppList
     * reuses the same input and wrapper for AppAbsObject.
     */
    @POST
    Call<GetListOutput<CommentObject>> getCommentList(@Url String url, @Body GetListInput getListInput);

    @POST
    Call<GetNewsListOutput> getNewsListByUrl(@Url String url, @Body GetNewsListInput getListInput);

    @POST
    Call<GetListOutput<AppAbsObject>> getAppList(@Url String url, @Body GetListInput getListInput);

    @POST
    Call<GetPageOutput> getPage(@Url String url, @Body GetPageInput getPageInput);

    /**
     * Fixed-path methods start here. Nine more methods below also post a GetListInput to getList,
     * so these requests differ only by their body; the return type decides only how the reply is
     * parsed.
     */
    @POST("getList")
    Call<GetListOutput<BannerObjectAbs>> getBannerList(@Body GetListInput getListInput);

    //  Tv
    @POST("getEPGPageTV")
    Call<GetEPGPageOutput> getEpgPageTv();

    /**
     * Needs an EPGListInput, while getEpgPageTv above sends nothing.
     */
    @POST("getEPGListTV")
    Call<EPGListTVOutput> getEpgListTv(@Body EPGListInput epgListInput);

    /**
     * One of four methods that post a GetObjectInput to getObject; each declares a different
     * detail type inside GetObjectOutput.
     */
    @POST("getObject")
    Call<GetObjectOutput<TVObjectDet>> getTvObject(@Body GetObjectInput getTvEpisodeInput);

    @POST("getList")
    Call<GetListOutput<TvEpisodeObjectAbs>> getTvEpisodeList(@Body GetListInput getTvEpisodeListInput);

    @POST("getList")
    Call<GetListOutput<TVChannelAbs>> getTvChannelList(@Body GetListInput getListInput);

    /**
     * VChannelItemAbs and VirtualChannelAbs lists use the same path and input type; only the
     * parsed item type differs.
     */
    @POST("getList")
    Call<GetListOutput<VChannelItemAbs>> getVChannelList(@Body GetListInput getListInput);

    @POST("getList")
    Call<GetListOutput<VirtualChannelAbs>> getVirtualChannelList(@Body GetListInput getListInput);

    @POST("getList")
    Call<GetListOutput<VODObjectAbs>> getVodList(@Body GetListInput getListInput);

    @POST("getList")
    Call<GetListOutput<AODObjectAbs>> getAodList(@Body GetListInput getListInput);

    @POST("getObject")
    Call<GetObjectOutput<AODObjectDet>> getAodObject(@Body GetObjectInput getObjectInput);

    @POST("getObject")
    Call<GetObjectOutput<VodObjectDet>> getVodObject(@Body GetObjectInput getObjectInput);

    @POST("inviteFriend")
    Call<InviteFriendOutput> inviteFriend(@Body InviteFriendInput inviteFriendInput);

    @POST("getList")
    Call<GetListOutput<LinkItem>> getLinkList(@Body GetListInput getListInput);

    /**
     * Unlike the list and object calls, link details have their own endpoint and their own input
     * and output pair.
     */
    @POST("getLinkObject")
    Call<GetLinkObjectOutput> getLinkObject(@Body GetLinkObjectInput getLinkObjectInput);

    /**
     * Every JJ method takes a caller-given URL. getJJTable, getJJGroupsTabs, getJJChampion and
     * getJJRank share the JJApiInput body, while the match list, match details, setJJChampion and
     * voteJJ each need their own input type.
     */
    @POST
    Call<JJGetTableOutput> getJJTable(@Url String url, @Body JJApiInput jjGetTableInput);

    @POST
    Call<JJGetGroupsTabsOutput> getJJGroupsTabs(@Url String url, @Body JJApiInput jjGetGroupsTabsInput);

    @POST
    Call<JJGetMatchAndTeamListOutput> getJJMatchAndTeamList(@Url String url, @Body JJGetMatchAndTeamListInput jjGetTableInput);

    @POST
    Call<JJGetMatchDetailsOutput> getJJMatchDetails(@Url String url, @Body JJGetMatchDetailsInput jjGetMatchDetailsInput);

    @POST
    Call<JJGetChampionOutput> getJJChampion(@Url String url, @Body JJApiInput jjGetChampionInput);

    @POST
    Call<JJSetChampionOutput> setJJChampion(@Url String url, @Body JJSetChampionInput jjSetChampionInput);

    @POST
    Call<JJGetRankOutput> getJJRank(@Url String url, @Body JJApiInput jjGetRankInput);

    @POST
    Call<JJVoteOutput> voteJJ(@Url String url, @Body JJVoteInput jjVoteInput);

    /**
     * Replies with a StatusOutput, the same type viewStream returns.
     */
    @POST
    Call<StatusOutput> doActionOnObject(@Url String url, @Body ActionOnObjectInput actionOnObjectInput);

    @POST("getClubInfo")
    Call<GetClubInfoOutput> getClubInfo();

    /**
     * The three pay calls take a caller-given URL and return output classes whose names end in 2.
     */
    @POST
    Call<GetListPayOutput2> getListPay(@Url String url, @Body GetListPayInput getListPayInput);

    @POST
    Call<GetTokenPayOutput2> getTokenPay(@Url String url, @Body GetTokenPayInput getTokenPayInput);

    @POST
    Call<GetBuyServiceOutput2> getBuyService(@Url String url, @Body GetBuyServiceInput getBuyServiceInput);

    @POST("viewStream")
    Call<StatusOutput> viewStream(@Body ViewStreamInput viewStreamInput);

    /**
     * The fixed path is getStreamUrlV; the method name leaves out the trailing V.
     */
    @POST("getStreamUrlV")
    Call<GetStreamUrlOutput> getStreamUrl(@Body GetStreamUrlInput getStreamUrlInput);

    @POST("getObject")
    Call<GetObjectOutput<CourseDet>> getCourseDetail(@Body GetObjectInput getObjectInput);

    @POST("getList")
    Call<GetListOutput<CourseAbs>> getCourseList(@Body GetListInput getListInput);

    @POST("getList")
    Call<GetListOutput<OperatorObject>> getOperatorList(@Body GetListInput getListInput);
}
