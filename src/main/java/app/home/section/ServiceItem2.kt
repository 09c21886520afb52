/*
 * Holds one service as Gson reads it, with its fields kept private behind accessor functions.
 * Every constructor parameter has a default, so Kotlin adds a no-argument constructor, and a field
 * missing from the JSON keeps its default, such as an empty id. The drag flag lives in the class
 * body, so it plays no part in equals, hashCode or copy, and as a transient field it is skipped by
 * Gson's default settings.
 */
package app.home.section

import com.google.gson.annotations.SerializedName
import ir.velsavan.iptv.model.Link

/**
 * One service of the services sections (an icon with a title that opens a link). The favourites
 * editor also uses it as a drag item, and a page padded to full size holds placeholders.
 */
data class ServiceItem2(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("title")
    private val titleText: String? = null,
    @SerializedName("icon_url")
    private val iconAddress: String? = null,
    @SerializedName("action_link")
    private val actionLink: Link? = null,
) {
    /**
     * True while the editor is dragging this item; its cell then shows a placeholder. The icon's
     * long press sets it through setPlaceholder and the editor's stopDragging clears it, so both
     * name one state.
     */
    @Transient
    var isDragging: Boolean = false

    fun title(): String? = titleText

    fun iconUrl(): String? = iconAddress

    fun link(): Link? = actionLink

    /** Identifies the item in logs and lists: its id, or a placeholder mark. */
    fun key(): String = if (isDragging) "placeholder-$id" else id

    fun isPlaceholder(): Boolean = isDragging

    /**
     * For an item with id "42", setting this to true turns key() into "placeholder-42".
     */
    fun setPlaceholder(value: Boolean) {
        isDragging = value
    }
}
