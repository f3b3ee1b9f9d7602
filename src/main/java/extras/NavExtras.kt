/*
 * Wraps an optional Bundle and hands it back unchanged, so Provider gives null.
 */
package extras

import android.os.Bundle

/** Arguments an activity passes on to the first screen of its navigator. */
open class NavExtras(private val bundle: Bundle? = null) {
    fun toBundle(): Bundle? = bundle

    /** Opened from the premium button: no arguments. */
    object Provider : NavExtras()
}
