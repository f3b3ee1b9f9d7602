package navigation

import androidx.fragment.app.Fragment
import nav.BackStackEntry

/** An entry with its fragment; [reuse] when the entry already on top is kept as it is. */
data class Transition(val entry: BackStackEntry, val fragment: Fragment, val reuse: Boolean = false)
