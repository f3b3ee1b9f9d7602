package navigation

import androidx.fragment.app.Fragment
import nav.BackStackEntry

/** The entry navigated to, its fragment, and whether the top entry is reused as it is. */
data class Transition(val entry: BackStackEntry, val fragment: Fragment, val reuse: Boolean = false)
