/*
 * Read-only values the premium screen's user card displays, including an expiry flag.
 */
package app.view

/** The user card of the premium screen (UserViewFactory builds it from the stored UserDto). */
interface User {
    val isExpired: Boolean
    val packageName: String
    val avatarURL: String
    val email: String
    val name: String
    val dateExpiry: String
}
