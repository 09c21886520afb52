/*
 * Implements VodRepository by forwarding each media call to remoteDataSource and passing the
 * resulting flow through handleErrors with the injected errorHandler. No state is held between
 * calls, so each method is an independent one-step delegation.
 */
package vod.repository

import app.error.ErrorHandler
import app.flow.handleErrors
import app.result.Result
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.flow.Flow
import vod.domain.VodRepository
import vod.remote.dto.EpisodeListResponse
import vod.remote.dto.MediaPage
import vod.remote.dto.MediaResponse
import vod.remote.dto.RelatedMediaResponse
import vod.source.MediaDataSource

/**
 * Both sources share the MediaDataSource type; which instance acts as remote or local depends only
 * on the order the caller passes them here.
 */
class VodRepositoryImpl(
    private val remoteDataSource: MediaDataSource,
    private val localDataSource: MediaDataSource,
    private val errorHandler: ErrorHandler
) : VodRepository {

    override suspend fun actionOnMedia(
        mediaId: String,
        likeStatus: VodMediaEntity.LikeStatus
    ): Flow<Result<Any>> {
        return remoteDataSource.actionOnMedia(mediaId, likeStatus).handleErrors(errorHandler)
    }

    override suspend fun getRelated(id: String, mediaType: String?): Flow<Result<RelatedMediaResponse>> {
        return remoteDataSource.getRelated(id, mediaType).handleErrors(errorHandler)
    }

    override suspend fun getMedia(mediaId: String): Flow<Result<MediaResponse>> {
        return remoteDataSource.getMedia(mediaId).handleErrors(errorHandler)
    }

    /**
     * last is forwarded as is, null included, leaving its meaning to the data source.
     */
    override suspend fun getCastMedias(mediaId: String, last: String?): Flow<Result<MediaPage>> {
        return remoteDataSource.getCastMedias(mediaId, last).handleErrors(errorHandler)
    }

    override suspend fun getEpisodes(
        mediaId: String,
        seasonId: String
    ): Flow<Result<EpisodeListResponse>> {
        return remoteDataSource.getEpisodes(mediaId, seasonId).handleErrors(errorHandler)
    }
}
