/*
 * Declares five suspend media calls for the detail screens. Every call wraps its payload in
 * Result; actionOnMedia's payload is untyped, so its callers can only react to the state.
 */
package vod.domain

import app.result.Result
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.flow.Flow
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse

/**
 * The video-on-demand screens' data contract: each call streams Loading, then Success or Error.
 */
interface VodRepository {
    suspend fun actionOnMedia(mediaId: String, likeStatus: VodMediaEntity.LikeStatus): Flow<Result<Any>>

    suspend fun getRelated(id: String, mediaType: String?): Flow<Result<RelatedMediaResponse>>

    suspend fun getMedia(mediaId: String): Flow<Result<MediaResponse>>

    /**
     * last is passed on as the paging cursor; null asks for the first page.
     */
    suspend fun getCastMedias(mediaId: String, last: String?): Flow<Result<MediaPage>>

    /**
     * seasonId selects which season of the media the episode list comes from.
     */
    suspend fun getEpisodes(mediaId: String, seasonId: String): Flow<Result<EpisodeListResponse>>
}
