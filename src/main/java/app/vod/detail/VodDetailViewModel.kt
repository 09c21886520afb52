/*
 * Loads one media as soon as the model is made and exposes its Result states through
 * MediaRequest's LiveData. updateLikeStatus sends a rating and, depending on the reply, either
 * writes it into the loaded media or reloads the media through the same request. Both run in
 * viewModelScope, so they stop when the model is cleared.
 */
package app.vod.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.result.Result
import app.vod.entity.VodBriefMediaEntity
import di.PlayerFactory
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import vod.domain.VodRepository
import vod.remote.dto.MediaResponse
import vod.repository.VodRepositoryImpl
import vod.source.RemoteMediaDataSource

/**
 * The state of the media detail screen: the media loaded from the server when the model is made
 * (with retry after a failure), and the user's like or dislike sent to the server.
 */
class VodDetailViewModel(
    private val briefMedia: VodBriefMediaEntity,
    private val repository: VodRepository
) : ViewModel() {

    /** The media request: its Loading / Success / Error states, and a retry that asks again. */
    inner class MediaRequest {
        private val state = MutableLiveData<Result<MediaResponse>>()
        private var job: Job? = null

        fun getState(): LiveData<Result<MediaResponse>> = state

        fun retry() = load()

        internal fun load() {
            // Cancelling the previous load keeps two collectors from writing the state, so an
            // older request never overwrites a retry's states.
            job?.cancel()
            job = viewModelScope.launch {
                // Each Result the repository sends becomes the state, in the order it arrives.
                repository.getMedia(briefMedia.mediaId).collect { state.value = it }
            }
        }

        /** The loaded media, or null while none is loaded. */
        internal fun media(): VodMediaEntity? = (state.value as? Result.Success)?.data?.media
    }

    /**
     * Loading starts while the model is being made, before any observer subscribes.
     */
    private val mediaRequest = MediaRequest().also { it.load() }

    fun getMediaRequest(): MediaRequest = mediaRequest

    /**
     * Sends the user's new rating. The loaded media takes it once the server has it; if the server
     * refuses, the media is loaded again so the screen shows what the server holds.
     */
    fun updateLikeStatus(likeStatus: VodMediaEntity.LikeStatus) {
        viewModelScope.launch {
            // Success writes the rating into the loaded media object, and changes nothing if no
            // media is loaded yet. Error reloads the media. Other states are ignored.
            repository.actionOnMedia(briefMedia.mediaId, likeStatus).collect { result ->
                when (result) {
                    is Result.Success -> mediaRequest.media()?.likeStatus = likeStatus
                    is Result.Error -> mediaRequest.retry()
                    else -> Unit
                }
            }
        }
    }

    /** Builds the model of one media over the messenger API's media calls. */
    class Factory(private val briefMedia: VodBriefMediaEntity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val remote = RemoteMediaDataSource()
            // There is no local media store: the repository reads the server for both sources.
            return VodDetailViewModel(briefMedia, VodRepositoryImpl(remote, remote, PlayerFactory.getErrorHandler())) as T
        }
    }
}
