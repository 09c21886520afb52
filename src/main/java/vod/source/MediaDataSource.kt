/*
 * Mirrors VodRepository call for call, but its flows carry bare payloads with no Loading or Error
 * states. A failure therefore reaches the collector as a thrown exception, which the caller must
 * catch or map.
 */
package vod.source

import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.flow.Flow
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse

/**
 * Where the video-on-demand repository reads media from (the server, or a local copy), as flows
 * of payloads; errors end the flow. The same five calls as app.repository.MediaDataSource, under
 * the repository's names.
 */
interface MediaDataSource {
    /**
     * The payload is Any, so completing without an exception is the only signal that the action
     * went through.
     */
    suspend fun actionOnMedia(mediaId: String, likeStatus: VodMediaEntity.LikeStatus): Flow<Any>

    suspend fun getRelated(id: String, mediaType: String?): Flow<RelatedMediaResponse>

    suspend fun getMedia(mediaId: String): Flow<MediaResponse>

    suspend fun getCastMedias(mediaId: String, last: String?): Flow<MediaPage>

    suspend fun getEpisodes(mediaId: String, seasonId: String): Flow<EpisodeListResponse>
}
