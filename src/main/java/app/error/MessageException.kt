/*
 * Carries a caller's message; ErrorHandler shows it as dialog text.
 */
package app.error

class MessageException(message: String) : RuntimeException(message)
