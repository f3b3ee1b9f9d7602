package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * How a navigation treats the back stack: entries down to [popUpTo] are popped first ([popUpTo]
 * itself too when [popUpInclusive]); [isSingleTop] reuses an entry of the destination already in
 * the stack; [isRestore] finds again the fragment last shown for the destination.
 */
class NavOptions(
    val popUpTo: KClass<out Fragment>? = null,
    val popUpInclusive: Boolean = false,
    val isSingleTop: Boolean = false,
    val isRestore: Boolean = false
)
