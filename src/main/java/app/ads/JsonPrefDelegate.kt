/*
 * Persists an InterstitialAd? as JSON under one preference key, keeping the last read or written
 * value in memory so later reads skip parsing.
 */
package app.ads

import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlin.reflect.KProperty
import preference.Preferences

class JsonPrefDelegate(
    private val backend: Preferences,
    private val key: String,
) : Preferences.Property<InterstitialAd?> {
    private var cachedValue: InterstitialAd? = null


    override fun getValue(thisRef: Any, property: KProperty<*>): InterstitialAd? {
        // While the cache is null, each read parses the stored string again, including when the
        // stored value is null.
        if (cachedValue == null) {
            cachedValue = backend.json.fromJson(
                backend.preferences.getString(key, ""),
                InterstitialAd::class.java
            )
        }
        return cachedValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: InterstitialAd?) {
        cachedValue = value
        backend.preferences.edit().putString(key, backend.json.toJson(value)).apply()
    }
}
