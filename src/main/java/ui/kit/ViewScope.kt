/*
 * Holds objects keyed by string for the life of a view's window attachment. getOrCreate builds
 * each object lazily and stores it. When the view is detached, the stored objects are dropped, so
 * after reattach the next getOrCreate builds a fresh one.
 */
package ui.kit

import android.content.Context
import android.view.View
import android.view.ViewGroup

class ViewScope(val view: ViewGroup) {

    /**
     * Plain HashMap, so it is meant to be used from the main thread only.
     */
    private val objects: HashMap<String, Any> = HashMap()
    val context: Context get() = view.context

    init {
        // On every detach, every AutoCloseable is closed and the map is cleared.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(p0: View) = Unit
            override fun onViewDetachedFromWindow(p0: View) {
                objects.forEach { (_, value) ->
                    if (value is AutoCloseable) {
                        value.close()
                    }
                }
                objects.clear()
            }
        })
    }

    fun <T> getOrCreate(key: String, factory: () -> T): T {
        var o: Any? = objects[key]
        if (o == null) {
            o = factory()
            // A factory that returns null makes this throw a NullPointerException.
            objects[key] = o!!
        }
        // Unchecked cast: a key reused with another type fails where the caller uses the result.
        return o as T
    }
}
