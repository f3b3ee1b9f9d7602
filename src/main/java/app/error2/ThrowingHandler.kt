/*
 * Rethrows every ErrorException it receives, so handle never returns a value.
 */
package app.error2

import error.ErrorException
import error.ErrorHandler

class ThrowingHandler<T> : ErrorHandler<T> {
    override suspend fun handle(ex: ErrorException): T {
        throw ex
    }
}
