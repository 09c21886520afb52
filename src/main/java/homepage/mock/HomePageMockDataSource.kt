/*
 * Serves home page data from in-memory JSON instead of a backend, implementing VideoRepository.
 * getHomePage emits a ServiceHomePageRes that Gson parses from a sections array. Each of the
 * array's nineteen elements comes from a private helper that serializes an empty string. The other
 * three repository calls return flows that finish without emitting. No state is kept between
 * calls, so every collection rebuilds and reparses the document.
 */
package homepage.mock

import app.data.repository.VideoRepository
import app.home.section.SectionItem
import app.home.section.SectionItemDeserializer
import app.home.section.SectionPage
import app.home.section.ServiceHomePageRes
import app.request.ServiceGetSectionItemsReq
import app.request.ServiceHomePageReq
import app.request.SetUserFavoriteServicesReq
import app.request.SetUserPredictionReq
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class HomePageMockDataSource : VideoRepository {

    // Assembles a home page response from the mock section snippets below.
    private fun buildHomePage(): ServiceHomePageRes {

        // SectionItemDeserializer is registered so that values Gson maps to SectionItem while
        // reading ServiceHomePageRes go through it rather than reflection; the plain Gson
        // instances in the helpers have no such adapter and are only used for writing.
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(SectionItem::class.java, SectionItemDeserializer())
            .create()

        // Helpers are interpolated in numeric order from 1 to 19, whatever their declaration
        // order, with commas between them, so a new section needs both a helper and an entry
        // placed with a separating comma.
        return gson.fromJson(
            """{  
                "sections" : [
                        ${emptyJsonSection1()} ,
                        ${emptyJsonSection2()} ,
                        ${emptyJsonSection3()} ,
                        ${emptyJsonSection4()} ,
                        ${emptyJsonSection5()} ,
                        ${emptyJsonSection6()} ,
                        ${emptyJsonSection7()} ,
                        ${emptyJsonSection8()} ,
                        ${emptyJsonSection9()} ,
                        ${emptyJsonSection10()} ,
                        ${emptyJsonSection11()} ,
                        ${emptyJsonSection12()} ,
                        ${emptyJsonSection13()} ,
                        ${emptyJsonSection14()} ,
                        ${emptyJsonSection15()} ,
                        ${emptyJsonSection16()} ,
                        ${emptyJsonSection17()} ,
                        ${emptyJsonSection18()} ,
                        ${emptyJsonSection19()}
                    ]
                }""".trimIndent(),
            ServiceHomePageRes::class.java
        )

    }


    /**
     * Each helper builds a throwaway Gson and returns its serialization of an empty string;
     * toString on that String returns the same text, so it is spliced into the array unchanged.
     */
    private fun emptyJsonSection12(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection13(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection5(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection6(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection2(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection7(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection8(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection9(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection11(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection10(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection17(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection18(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection16(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection4(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection15(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection14(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection3(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection19(): String {
        return Gson().toJson("").toString()
    }

    private fun emptyJsonSection1(): String {
        return Gson().toJson("").toString()
    }

    /**
     * The empty flow builder completes without emitting, so collect simply returns while a
     * collector calling first() gets NoSuchElementException.
     */
    override suspend fun getSectionItems(request: ServiceGetSectionItemsReq): Flow<SectionPage> {
        return flow { }
    }

    override suspend fun setUserPrediction(request: SetUserPredictionReq): Flow<SetUserPredictionReq> {
        return flow { }
    }

    override suspend fun setUserFavoriteServices(request: SetUserFavoriteServicesReq): Flow<Any> {
        return flow { }
    }

    /**
     * Building inside the flow block defers parsing until collection, repeats it on every collect,
     * and lets any Gson parse exception reach the collector.
     */
    override suspend fun getHomePage(request: ServiceHomePageReq): Flow<ServiceHomePageRes> {
        return flow { emit(buildHomePage()) }

    }
}
