/*
 * Signals expiry; ErrorHandler answers it by calling setNull on the state.
 */
package app.error

class ExpiredException : RuntimeException("It has been expired for too long!")
