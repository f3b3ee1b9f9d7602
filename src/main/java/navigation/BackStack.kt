/*
 * Keeps the navigator's entries in a list whose end is the top of the stack. Pops go through
 * previousEntry, which reports each removed entry to the onRemove callback, and popUpWith walks
 * down the stack under a Filter's control. saveState and restoreState turn the list into bundles
 * of class names, ids and options and back again.
 */
package navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import nav.BackStackEntry
import nav.NavOptions
import kotlin.reflect.KClass

/** The navigator's entries, bottom first. One entry may stand in it more than once. */
class BackStack {
    /** Decides, from the top down, which entries popUpWith pops. */
    interface Filter {
        fun onPop(entry: BackStackEntry)
        fun isNotTarget(entry: BackStackEntry): Boolean
        fun shouldPop(entry: BackStackEntry): Boolean
    }

    private val entries = ArrayList<BackStackEntry>()
    /**
     * Starts as a no-op, so pops made before setOnRemove report nothing.
     */
    private var onRemove: (BackStackEntry) -> Unit = {}

    val isEmpty: Boolean get() = entries.isEmpty()
    val size: Int get() = entries.size

    fun setOnRemove(function: (BackStackEntry) -> Unit) {
        onRemove = function
    }

    fun peek(): BackStackEntry? = entries.lastOrNull()

    fun push(entry: BackStackEntry) {
        entries.add(entry)
    }

    /** Pops the top entry and returns it. */
    fun previousEntry(): BackStackEntry? = entries.removeLastOrNull()?.also(onRemove)

    fun contains(id: String): Boolean = entries.any { it.id == id }

    /** The topmost entry of [kClass]. */
    fun findEntry(kClass: KClass<out Fragment>): BackStackEntry? = entries.lastOrNull { it.destination == kClass }

    /**
     * Pops from the top down to the target, which is popped too when [Filter.shouldPop] says so;
     * with no target in the stack, every entry is popped.
     */
    fun popUpWith(filter: Filter) {
        // Example with [A, B, C] and target B: C is popped; if shouldPop accepts B, B is popped
        // and the loop ends, otherwise the loop returns and leaves [A, B]; with no target in the
        // stack, every entry goes.
        while (entries.isNotEmpty()) {
            val top = entries.last()
            val isTarget = !filter.isNotTarget(top)
            // A refused entry ends the walk without being popped, even when it is not the target.
            if (!filter.shouldPop(top)) return
            // previousEntry runs onRemove before filter.onPop sees the same entry.
            previousEntry()
            filter.onPop(top)
            if (isTarget) return
        }
    }

    fun saveState(state: Bundle) {
        state.putParcelableArrayList(KEY_ENTRIES, entries.mapTo(ArrayList()) { entry ->
            Bundle().apply {
                putString("destination", entry.destination.java.name)
                putString("id", entry.id)
                // Options are written only when present, and restore tells them apart by whether
                // the isRestore key exists.
                entry.navOptions?.let { options ->
                    putString("popUpTo", options.popUpTo?.java?.name)
                    putBoolean("popUpInclusive", options.popUpInclusive)
                    putBoolean("isSingleTop", options.isSingleTop)
                    putBoolean("isRestore", options.isRestore)
                }
            }
        })
    }

    fun restoreState(saved: Bundle) {
        @Suppress("DEPRECATION")
        val bundles = saved.getParcelableArrayList<Bundle>(KEY_ENTRIES) ?: return
        entries.clear()
        // Entries are rebuilt from class names, so a name that no longer loads makes Class.forName
        // throw.
        bundles.mapTo(entries) { bundle ->
            val options = if (bundle.containsKey("isRestore")) NavOptions(
                bundle.getString("popUpTo")?.let(::fragmentClass),
                bundle.getBoolean("popUpInclusive"),
                bundle.getBoolean("isSingleTop"),
                bundle.getBoolean("isRestore")
            ) else null
            // Each bundle becomes its own BackStackEntry, so an entry that stood in the stack
            // twice before saving comes back as two objects with the same id.
            BackStackEntry(fragmentClass(bundle.getString("destination")!!), bundle.getString("id")!!, options)
        }
    }

    /**
     * asSubclass throws when the named class is not a Fragment.
     */
    private fun fragmentClass(name: String) = Class.forName(name).asSubclass(Fragment::class.java).kotlin

    private companion object {
        const val KEY_ENTRIES = "navigation:back:stack"
    }
}
