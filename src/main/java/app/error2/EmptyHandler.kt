/*
 * Implements ErrorHandler without overriding any member, so all its behavior comes from the
 * interface.
 */
package app.error2

import error.ErrorHandler

class EmptyHandler<T> : ErrorHandler<T>
