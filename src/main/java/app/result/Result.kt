/*
 * A result is Loading, an Error carrying an Outcome, or a Success whose data field is mutable.
 */
package app.result

sealed class Result<out T> {
    object Loading : Result<Nothing>()
    data class Error(val error: Outcome) : Result<Nothing>()
    data class Success<T>(var data: T) : Result<T>()
}
