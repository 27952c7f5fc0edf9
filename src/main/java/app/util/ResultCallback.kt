/*
 * Delivers either one result of a call or an error message.
 */
package app.util

interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onError(errorMessage: String)
}
