/*
 * Callback contract for reporting a Lockable section was selected or removed.
 */
package app.services.card

interface SectionListener {
    fun onSectionSelected(content: Lockable)
    fun onSectionRemoved(content: Lockable)
}
