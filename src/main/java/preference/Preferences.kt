/*
 * Exposes SharedPreferences entries as delegated properties: each get reads the file and each set
 * writes through an editor, and json is one shared Gson instance.
 */
package preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The app's key-value store: typed properties over one SharedPreferences file, with Gson for objects. */
open class Preferences(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    val json = Gson()

    interface Property<T> : ReadWriteProperty<Any, T>

    fun booleanPref(key: String, default: Boolean): Property<Boolean> =
        property({ getBoolean(key, default) }) { putBoolean(key, it) }

    fun intPref(key: String, default: Int): Property<Int> =
        property({ getInt(key, default) }) { putInt(key, it) }

    fun longPref(key: String, default: Long): Property<Long> =
        property({ getLong(key, default) }) { putLong(key, it) }

    /**
     * A stored null still reads as the default.
     */
    fun stringPref(key: String, default: String): Property<String> =
        property({ getString(key, default) ?: default }) { putString(key, it) }

    private fun <T> property(
        read: SharedPreferences.() -> T,
        write: SharedPreferences.Editor.(T) -> Unit
    ) = object : Property<T> {
        // No value is cached, so each get reads preferences and changes made elsewhere in the file
        // show up at once.
        override fun getValue(thisRef: Any, property: KProperty<*>): T = preferences.read()
        // The editor's apply updates the in-memory store at once and writes to disk in the
        // background.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
            preferences.edit().apply { write(value) }.apply()
    }
}
