/*
 * Backs a nullable contact property with a JSON string in preferences, keeping the last value read
 * or written in memory so later reads skip parsing.
 */
package app.ads

import app.dto.ContactDto
import preference.Preferences
import kotlin.reflect.KProperty

class ContactDelegate(private val settings: Preferences, private val name: String) : Preferences.Property<ContactDto?> {
    private var cachedValue: ContactDto? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): ContactDto? {
        // A null cache forces a reread, so a stored null contact is parsed again on every access.
        if (cachedValue == null) {
            val value = settings.preferences.getString(name, "")
            cachedValue = settings.json.fromJson(value, ContactDto::class.java)
        }
        return cachedValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: ContactDto?) {
        cachedValue = value
        settings.preferences.edit().putString(name, settings.json.toJson(value)).apply()
    }
}
