package app.home.section

/**
 * The items of a section page, parsed by Gson from a JSON array. Callers append them to a list of
 * MovieItem; the element type is left open here because MovieItem is not in the build yet.
 */
class SectionItemList : ArrayList<Any>()
