/*
 * Keeps its own mutable copy of the given services, so reordering a page leaves the caller's list
 * alone; the ServiceItem2 objects themselves are shared, and items exposes that same list typed as
 * read-only.
 */
package app.home.section

/**
 * One page of a paged services grid: an id and the services shown on that page (a copy the page
 * may change, e.g. while the favourites editor moves items).
 */
class ServicePage(
    val id: String,
    services: List<ServiceItem2>? = null,
) {
    var services: MutableList<ServiceItem2>? = services?.toMutableList()

    /** The services of the page (the services view's name for them). */
    val items: List<ServiceItem2>?
        get() = services
}
