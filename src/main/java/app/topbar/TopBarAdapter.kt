/*
 * The current top bar state, and the call that replaces it.
 */
package app.topbar

/**
 * The bar's content: the last state set decides which bar is shown.
 */
interface TopBarAdapter {
    val state: TopBarState?

    fun setState(state: TopBarState)
}
