/*
 * The default handle returns null through an unchecked cast, whatever T is; ErrorException keeps
 * the given message and cause.
 */
package error

/** What a failed call turns into; the default hands back nothing. */
interface ErrorHandler<T> {
    @Suppress("UNCHECKED_CAST")
    suspend fun handle(ex: ErrorException): T = null as T
}

/** A failure passed to an [ErrorHandler]. */
open class ErrorException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
