/*
 * Holds a string resource id, set after construction, for ErrorHandler's dialog.
 */
package app.error

class StringResException : Throwable() {
    var messageRes: Int = 0
}
