package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * How a navigation treats the back stack: pop up to [popUpTo] (itself too when [popUpInclusive]),
 * reuse the top or an existing entry ([isSingleTop]), restore the fragment kept for its class
 * ([isRestore]).
 */
data class NavOptions(
    val popUpTo: KClass<out Fragment>? = null,
    val popUpInclusive: Boolean = false,
    val isSingleTop: Boolean = false,
    val isRestore: Boolean = false,
)
