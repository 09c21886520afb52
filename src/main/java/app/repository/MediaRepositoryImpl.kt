/*
 * Fetches and updates media data for the selected account by sending requests through the API
 * messenger client. Each read method builds a request from its arguments, casts the response's
 * data to a typed object and passes the stream to FlowErrorMapper.mapObservable to get the Flow it
 * returns. likeMedia sends its request through FlowErrorMapper.mapSingle instead. The client is
 * looked up by UserConfig.selectedAccount on every call, so an account switch applies from the
 * next request on.
 */
package app.repository

import ir.jallavan.vod.domain.model.output.VodMediaEntity
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient
import ir.velsavan.iptv.model.MessangerOutput
import mediarequest.LikeMediaRequest
import mediarequest.RelatedMediaRequest as MediaCommentsRequest
import mediarequest.MediaInfoRequest as MediaDetailsRequest
import mediarequest.MediaPageRequest as MediaInfoRequest
import mediarequest.EpisodeListRequest as MediaStatusRequest
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse
import kotlinx.coroutines.flow.Flow
import org.jallavan.messenger.voip.ui.UserConfig

class MediaRepositoryImpl : MediaDataSource {

    /**
     * Each unwrapper casts the untyped data payload to the type its request expects, so a null
     * payload or one of another type makes the cast throw.
     */
    private fun unwrapMediaInfo(it: MessangerOutput<*>): MediaPage = it.data as MediaPage
    private fun unwrapMediaStatus(it: MessangerOutput<*>): EpisodeListResponse = it.data as EpisodeListResponse
    private fun unwrapMediaDetails(it: MessangerOutput<*>): MediaResponse = it.data as MediaResponse
    private fun unwrapMediaComments(it: MessangerOutput<*>): RelatedMediaResponse = it.data as RelatedMediaResponse

    /**
     * The like status is sent as its enum constant name, so renaming a LikeStatus constant changes
     * the value that is sent.
     */
    override suspend fun likeMedia(mediaId: String, likeStatus: VodMediaEntity.LikeStatus) = FlowErrorMapper.mapSingle(
        ApiMessangerClient.getInstance(UserConfig.selectedAccount)
            .likeMedia(
                LikeMediaRequest(
                    mediaId,
                    likeStatus.name
                )
            )
    )

    /**
     * Builds a RelatedMediaRequest, which is imported under the MediaCommentsRequest alias; a null
     * cursor is passed on unchanged.
     */
    override suspend fun mediaComments(mediaId: String, cursor: String?): Flow<RelatedMediaResponse> =
        FlowErrorMapper.mapObservable(
            ApiMessangerClient.getInstance(UserConfig.selectedAccount)
                .getMediaComments(MediaCommentsRequest(mediaId, cursor))
                .map(::unwrapMediaComments)
        )

    override suspend fun mediaDetails(mediaId: String): Flow<MediaResponse> = FlowErrorMapper.mapObservable(
        ApiMessangerClient.getInstance(UserConfig.selectedAccount)
            .getMediaDetails(MediaDetailsRequest(mediaId))
            .map(::unwrapMediaDetails)
    )

    override suspend fun mediaInfo(mediaId: String, startId: String?): Flow<MediaPage> =
        FlowErrorMapper.mapObservable(
            ApiMessangerClient.getInstance(UserConfig.selectedAccount)
                .getMediaInfo(MediaInfoRequest(mediaId, startId))
                .map(::unwrapMediaInfo)
        )

    override suspend fun mediaStatus(mediaId: String, status: String): Flow<EpisodeListResponse> =
        FlowErrorMapper.mapObservable(
            ApiMessangerClient.getInstance(UserConfig.selectedAccount)
                .getMediaStatus(MediaStatusRequest(mediaId, status))
                .map(::unwrapMediaStatus)
        )

}
