/*
 * Keeps the last state set and shows it by letting that state replace the container's views with
 * its own bar.
 */
package app.topbar

import android.app.Activity
import android.view.ViewGroup

/**
 * Shows the states in the activity's top bar container.
 */
class TopBarAdapterImpl(private val activity: Activity, private val container: ViewGroup) : TopBarAdapter {

    /**
     * Null until the first setState.
     */
    private var current: TopBarState? = null

    override val state: TopBarState?
        get() = current

    override fun setState(state: TopBarState) {
        current = state
        state.attach(activity.layoutInflater, container)
    }
}
