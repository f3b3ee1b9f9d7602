/*
 * Remembers, for each destination class name, the fragment tag registered last, and saves and
 * restores that map through a nested Bundle so the ids survive recreation.
 */
package nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.util.UUID
import kotlin.reflect.KClass

/** The fragment id registered for each destination, so that a restore finds its fragment again. */
class FragmentStateManager {
    /**
     * Keyed by class name rather than by KClass, so the keys can be written straight into a
     * Bundle.
     */
    private val ids = HashMap<String, String>()

    /** The id of [fragment] when one is reused, else a new id. */
    fun nextId(fragment: Fragment?): String = fragment?.tag ?: newId()

    /** The id registered for [kClass], else a new id. */
    fun nextIdFor(kClass: KClass<out Fragment>): String = ids[kClass.java.name] ?: newId()

    fun register(tag: String, kClass: KClass<out Fragment>) {
        ids[kClass.java.name] = tag
    }

    fun remove(kClass: KClass<out Fragment>) {
        ids.remove(kClass.java.name)
    }

    fun saveState(state: Bundle) {
        state.putBundle(KEY_IDS, Bundle().apply { ids.forEach { (name, id) -> putString(name, id) } })
    }

    fun restoreState(saved: Bundle) {
        // With no saved map the current one is kept; otherwise the current map is replaced as a
        // whole, not merged.
        val bundle = saved.getBundle(KEY_IDS) ?: return
        ids.clear()
        bundle.keySet().forEach { name -> bundle.getString(name)?.let { ids[name] = it } }
    }

    private fun newId() = UUID.randomUUID().toString()

    private companion object {
        const val KEY_IDS = "nav:fragment:ids"
    }
}
