/*
 * Signals an internal server error, with a fixed message text.
 */
package app.error

class InternalServerException : RuntimeException("Error internal server")
