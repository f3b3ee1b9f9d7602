package navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import nav.BackStackEntry
import nav.NavOptions
import kotlin.reflect.KClass

/** The navigator's entries, the top last. */
class BackStack {
    interface Filter {
        fun onPop(entry: BackStackEntry)
        fun isNotTarget(entry: BackStackEntry): Boolean
        fun shouldPop(entry: BackStackEntry): Boolean
    }

    private val entries = ArrayList<BackStackEntry>()
    private var onRemove: ((BackStackEntry) -> Unit)? = null

    val isEmpty: Boolean get() = entries.isEmpty()
    val size: Int get() = entries.size

    fun setOnRemove(function: (BackStackEntry) -> Unit) {
        onRemove = function
    }

    fun peek(): BackStackEntry? = entries.lastOrNull()

    fun contains(id: String): Boolean = entries.any { it.id == id }

    fun findEntry(kClass: KClass<out Fragment>): BackStackEntry? = entries.lastOrNull { it.destination == kClass }

    fun push(entry: BackStackEntry) {
        entries.add(entry)
    }

    /** Pops the top and returns it. */
    fun previousEntry(): BackStackEntry? = entries.removeLastOrNull()?.also { onRemove?.invoke(it) }

    /** Pops from the top down to the filter's target (that too when the filter says so). */
    fun popUpWith(filter: Filter) {
        while (entries.isNotEmpty()) {
            val top = entries.last()
            val isTarget = !filter.isNotTarget(top)
            if (!filter.shouldPop(top)) break
            entries.removeAt(entries.size - 1)
            filter.onPop(top)
            onRemove?.invoke(top)
            if (isTarget) break
        }
    }

    fun saveState(state: Bundle) {
        state.putStringArrayList(KEY_CLASSES, ArrayList(entries.map { it.destination.java.name }))
        state.putStringArrayList(KEY_IDS, ArrayList(entries.map { it.id }))
        state.putStringArrayList(KEY_POP_UP, ArrayList(entries.map { it.navOptions?.popUpTo?.java?.name ?: "" }))
        state.putBooleanArray(KEY_FLAGS, entries.flatMap { e ->
            val o = e.navOptions
            listOf(o != null, o?.popUpInclusive == true, o?.isSingleTop == true, o?.isRestore == true)
        }.toBooleanArray())
    }

    @Suppress("UNCHECKED_CAST")
    fun restoreState(state: Bundle) {
        val classes = state.getStringArrayList(KEY_CLASSES) ?: return
        val ids = state.getStringArrayList(KEY_IDS).orEmpty()
        val popUps = state.getStringArrayList(KEY_POP_UP).orEmpty()
        val flags = state.getBooleanArray(KEY_FLAGS) ?: BooleanArray(0)
        entries.clear()
        classes.forEachIndexed { i, name ->
            val options = if (flags[i * 4]) NavOptions(
                popUps[i].takeIf { it.isNotEmpty() }?.let { Class.forName(it).kotlin as KClass<out Fragment> },
                flags[i * 4 + 1], flags[i * 4 + 2], flags[i * 4 + 3]
            ) else null
            entries.add(BackStackEntry(Class.forName(name).kotlin as KClass<out Fragment>, ids[i], options))
        }
    }

    private companion object {
        const val KEY_CLASSES = "navigation:back:stack:classes"
        const val KEY_IDS = "navigation:back:stack:ids"
        const val KEY_POP_UP = "navigation:back:stack:pop:up"
        const val KEY_FLAGS = "navigation:back:stack:flags"
    }
}
