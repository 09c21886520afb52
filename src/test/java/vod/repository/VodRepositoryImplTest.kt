package vod.repository

import app.result.Result
import di.PlayerFactory
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import ir.velsavan.iptv.helper.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.KtHome
import testsupport.TestBackend
import vod.source.RemoteMediaDataSource

@RunWith(RobolectricTestRunner::class)
class VodRepositoryImplTest {

    /**
     * One RemoteMediaDataSource is passed as both data sources the repository takes.
     */
    private val repository = RemoteMediaDataSource().let { VodRepositoryImpl(it, it, PlayerFactory.getErrorHandler()) }

    /** The last Result a repository call emits, once it is no longer Loading. */
    private fun <T> last(call: suspend () -> Flow<Result<T>>): Result<T> {
        val results = ArrayList<Result<T>>()
        // Launched on the main dispatcher, so items are collected on the main thread while
        // KtHome.await polls.
        GlobalScope.launch(Dispatchers.Main) { call().collect { results += it } }
        KtHome.await { results.isNotEmpty() && results.last() !is Result.Loading }
        // The wait above guarantees the list is not empty here.
        assertTrue(results.first() is Result.Loading)
        return results.last()
    }

    // The VOD repository over the messenger API: a media's details, the media a cast
    // member worked in, and a like that the server keeps.
    @Test
    fun loadsMediaAndCastWorksAndSendsALike() {
        TestBackend.signInApp("989360000301")
        val media = last { repository.getMedia("vod2") } as Result.Success
        assertEquals("Harbour Lights", media.data.media?.title)
        val works = last { repository.getCastMedias("cast1", null) } as Result.Success
        assertEquals(listOf("The Long Road", "Winter Garden"), works.data.medias?.map { it.title })
        assertTrue(last { repository.actionOnMedia("vod3", VodMediaEntity.LikeStatus.LIKED) } is Result.Success)
        val input = com.google.gson.JsonObject().apply { addProperty("media_id", "vod3") }
        val stored = TestBackend.call("getMediaInfo", input, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1))
        assertEquals("LIKED", stored.getAsJsonObject("media").get("like_status").asString)
    }

    /** A media the server does not know comes back as an Error, not a thrown failure. */
    @Test
    fun unknownMediaIsAnError() {
        TestBackend.signInApp("989360000302")
        // last fails the test as well if the call's first item was not Loading.
        assertTrue(last { repository.getMedia("missing") } is Result.Error)
    }
}
