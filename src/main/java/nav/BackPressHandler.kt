package nav

/** A fragment that handles Back itself; true when it did. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
