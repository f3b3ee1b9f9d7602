/*
 * Signals a server response with no content, with a fixed message.
 */
package app.error

class NoContentException : RuntimeException("Server response no Content")
