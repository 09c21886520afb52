/*
 * Five singleton states without payload, one of which a Result.Error carries.
 */
package app.result

sealed class Outcome {
    object Ready : Outcome()
    object Pending : Outcome()
    object Busy : Outcome()
    object Stopped : Outcome()
    object Unknown : Outcome()
}
