/*
 * As a data class, two rows with the same type, text, id and title are equal; id and title default
 * to null for rows built without them.
 */
package ir.jallavan.vod.domain.model

/**
 * One row of the cast list sheet: a group header (e.g. "Directors"), a cast member's name (TEXT,
 * with the member's id and title for the screen a tap opens), or an empty spacer row.
 */
data class DrameVoListViewEntity(
    val type: Type,
    val text: String?,
    val id: String? = null,
    val title: String? = null
) {
    enum class Type {
        HEADER,
        TEXT,
        EMPTY
    }
}
