package nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/** The ids (fragment tags) of the navigator's entries, kept across recreation. */
class FragmentStateManager {
    private var lastId = 0
    private val tags = LinkedHashMap<String, String>()

    /** The tag of a fragment that is reused, else a new id. */
    fun nextId(fragment: Fragment?): String = fragment?.tag ?: "navigation:${++lastId}"

    /** One id per class, so a restored destination finds its fragment again. */
    fun nextIdFor(kClass: KClass<out Fragment>): String = "navigation:restore:${kClass.java.name}"

    fun register(tag: String, kClass: KClass<out Fragment>) {
        tags[tag] = kClass.java.name
    }

    fun remove(kClass: KClass<out Fragment>) {
        tags.values.removeAll { it == kClass.java.name }
    }

    fun saveState(state: Bundle) {
        state.putInt(KEY_LAST_ID, lastId)
        state.putStringArrayList(KEY_TAGS, ArrayList(tags.keys))
        state.putStringArrayList(KEY_CLASSES, ArrayList(tags.values))
    }

    fun restoreState(state: Bundle) {
        lastId = state.getInt(KEY_LAST_ID)
        val keys = state.getStringArrayList(KEY_TAGS).orEmpty()
        val classes = state.getStringArrayList(KEY_CLASSES).orEmpty()
        tags.clear()
        keys.zip(classes).forEach { (tag, name) -> tags[tag] = name }
    }

    private companion object {
        const val KEY_LAST_ID = "navigation:state:last:id"
        const val KEY_TAGS = "navigation:state:tags"
        const val KEY_CLASSES = "navigation:state:classes"
    }
}
