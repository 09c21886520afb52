package app.home.section

/**
 * The items of a section page, parsed by Gson from a JSON array. Callers append them to a list of
 * MovieItem.
 */
class SectionItemList : ArrayList<MovieItem>()
