/*
 * Declares the video-on-demand media calls. Each call returns a flow of a single response type, so
 * an implementation can build it from a request stream.
 */
package app.repository

import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.flow.Flow
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse

/**
 * The media calls of video on demand as flows of the server's payloads (errors end the flow).
 */
interface MediaDataSource {
    /**
     * A rating's reply has no fixed type here, so callers get Any.
     */
    suspend fun likeMedia(mediaId: String, likeStatus: VodMediaEntity.LikeStatus): Flow<Any>

    suspend fun mediaComments(mediaId: String, cursor: String?): Flow<RelatedMediaResponse>

    suspend fun mediaDetails(mediaId: String): Flow<MediaResponse>

    suspend fun mediaInfo(mediaId: String, startId: String?): Flow<MediaPage>

    suspend fun mediaStatus(mediaId: String, status: String): Flow<EpisodeListResponse>
}
