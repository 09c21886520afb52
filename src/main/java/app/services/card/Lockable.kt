/*
 * Contract for types that can be locked, unlocked and queried.
 */
package app.services.card

interface Lockable {
    fun lock()
    fun unlock()
    fun isLocked(): Boolean
}
