/*
 * Merges extra arguments into a fragment's existing arguments.
 */
package nav

import android.os.Bundle
import androidx.fragment.app.Fragment

object FragmentArguments {
    /** Adds [args] to the fragment's arguments (nothing when null). */
    fun put(fragment: Fragment, args: Bundle?) {
        if (args == null) return
        val current = fragment.arguments
        // When the fragment has no arguments yet, a copy of args is set; otherwise args overwrites
        // any matching keys.
        if (current == null) fragment.arguments = Bundle(args) else current.putAll(args)
    }
}
