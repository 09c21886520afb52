/*
 * Pairs each section type with the string key that identifies it, plus one extra entry named for
 * loading the next page.
 */
package ir.jallavan.services.domain.model.network.response

enum class SectionDataType(val key: String) {
    AllServices("all_services_section"),
    UserFavoriteServices("user_favorite_services_section"),
    Parallax("parallax_section"),
    GroupVoiceChat("group_voice_chat_section"),
    Feed("feed_section"),
    Prediction("prediction_section"),
    Container("container_section"),
    Slider("slider_section"),
    Collection("collection_section"),
    Banner("banner_section"),
    Ad("ad_section"),

    /**
     * Unlike the lowercase "_section" keys above, this key is uppercase.
     */
    Loading("INTERNAL_LOADING_NEXT_PAGE");


}
