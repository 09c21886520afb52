/*
 * Declares the contract for views that display a section item at a position.
 */
package app.services.card

import app.home.section.SectionItem

interface SectionBindable {
    fun bindItem(item: SectionItem, pos: Int)
}
