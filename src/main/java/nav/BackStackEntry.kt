/*
 * Describes one place in the back stack by its destination class, id and options. The tag is the
 * id, so fragment-manager lookups by tag match entries by id. Each read of fragment builds a fresh
 * instance through the destination's no-argument constructor.
 */
package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * One place in the back stack. Entries with the same [id] share one fragment, added under
 * [tag] (= id).
 */
class BackStackEntry(
    val destination: KClass<out Fragment>,
    val id: String,
    val navOptions: NavOptions?
) {
    val tag: String get() = id

    /**
     * An entry opened with restore holds its destination's place: its fragment is kept (never
     * hidden when popped) so that a later restore finds it again.
     */
    val isPlaceholder: Boolean get() = navOptions?.isRestore == true

    /** A new instance of the destination. */
    val fragment: Fragment get() = destination.java.getDeclaredConstructor().newInstance()
}
