/*
 * Returning false leaves the press to the navigator's usual pop.
 */
package nav

/** A fragment that handles Back itself: true means handled, and the navigator pops nothing. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
