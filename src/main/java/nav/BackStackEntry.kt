package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/** One screen of the back stack; its fragment is kept by the FragmentManager under [tag]. */
class BackStackEntry(
    val destination: KClass<out Fragment>,
    val id: String,
    val navOptions: NavOptions?,
    val isPlaceholder: Boolean = false,
) {
    val tag: String get() = id

    /** A new instance of the destination. */
    val fragment: Fragment get() = destination.java.getDeclaredConstructor().newInstance()
}
