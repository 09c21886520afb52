/*
 * Adapts app.repository.MediaDataSource to this package's MediaDataSource by forwarding each call
 * to one differently named API method. It keeps no state beyond the api. The api defaults to a new
 * MediaRepositoryImpl and can be replaced through the constructor.
 */
package vod.source

import app.repository.MediaRepositoryImpl
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.flow.Flow
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse

/**
 * The server side of the video-on-demand repository: the messenger API's media calls
 * (app.repository.MediaRepositoryImpl, the same five operations) under the repository's names.
 */
class RemoteMediaDataSource(
    private val api: app.repository.MediaDataSource = MediaRepositoryImpl()
) : MediaDataSource {

    /**
     * Forwards the like status unchanged to likeMedia, including NONE when a choice has been
     * cleared.
     */
    override suspend fun actionOnMedia(mediaId: String, likeStatus: VodMediaEntity.LikeStatus): Flow<Any> =
        api.likeMedia(mediaId, likeStatus)

    /** The related list is asked from its first page; the server picks related media by the media alone. */
    override suspend fun getRelated(id: String, mediaType: String?): Flow<RelatedMediaResponse> =
        api.mediaComments(id, null)

    /**
     * Passes the id straight through; the API already returns MediaResponse, so nothing is mapped.
     */
    override suspend fun getMedia(mediaId: String): Flow<MediaResponse> = api.mediaDetails(mediaId)

    /**
     * last is forwarded to mediaInfo unchanged as its cursor; nothing here checks or rewrites it.
     */
    override suspend fun getCastMedias(mediaId: String, last: String?): Flow<MediaPage> = api.mediaInfo(mediaId, last)

    /**
     * mediaId and seasonId go to mediaStatus in the same order.
     */
    override suspend fun getEpisodes(mediaId: String, seasonId: String): Flow<EpisodeListResponse> =
        api.mediaStatus(mediaId, seasonId)
}
