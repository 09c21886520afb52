/*
 * Models one titled, prioritised category of movie items; next_start_id and has_continue are var,
 * so they can be reassigned after parsing.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

/**
 * subCollectionItems returns the same ArrayList as movies, not a copy, so a change made through
 * either name shows in both.
 */
data class MovieCategory(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("priority")
    val priority: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("sub_collection_items_list")
    val movies: ArrayList<MovieItem>? = null,
    @SerializedName("next_start_id")
    var nextStartId: String? = null,
    @SerializedName("has_continue")
    var hasContinue: Boolean? = null
) {
    /** The collection views' name for the movies of this category. */
    val subCollectionItems: ArrayList<MovieItem>? get() = movies
}
