package ir.velsavan.iptv.model

data class HighlightObject(
    val coverImageUrl: String?,
    val name: String?,
    val stories: List<StoryListOfAProfileObject>?
) {
    /**
     * Transient keeps this selection flag out of serialization and out of the data class equality.
     */
    @Transient
    var isSelected = false

    /** The server's id of the highlight; null for one not saved yet. */
    var id: String? = null
}
