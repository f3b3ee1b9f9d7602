/*
 * Gives a screen its top bar adapter; fragments share their host activity's adapter through the
 * default getter.
 */
package app.topbar

import androidx.fragment.app.Fragment

/**
 * A screen with a top bar. An activity holds the bar; its fragments use the activity's.
 */
interface TopBarProvider {
    val topBar: TopBarAdapter
        get() = Defaults.resolve(this)

    object Defaults {
        fun resolve(owner: TopBarProvider): TopBarAdapter {
            val fragment = owner as? Fragment
                ?: error("${owner.javaClass.name} must hold its own top bar")
            // The activity must override topBar: if it also used this default, it would fail the
            // Fragment check and throw.
            return (fragment.requireActivity() as TopBarProvider).topBar
        }
    }
}
