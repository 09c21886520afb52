package app.home.section

/**
 * One row of an ad grid, built on the client from the section's ads.
 */
data class SectionRow(
    val id: String,
    val items: List<AdItem>? = null,
)
