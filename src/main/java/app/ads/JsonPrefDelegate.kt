package app.ads

import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlin.reflect.KProperty
import preferences.PrefBackend

class JsonPrefDelegate(
    private val backend: PrefBackend,
    private val key: String,
) : PrefBackend.PrefDelegate<InterstitialAd?> {
    private var cachedValue: InterstitialAd? = null


    override fun getValue(thisRef: Any, property: KProperty<*>): InterstitialAd? {
        // Only a non-null result is cached, so a null result re-reads preferences on every access.
        if (cachedValue == null) {
            cachedValue = backend.json().fromJson(
                backend.prefs().getString(key, ""),
                InterstitialAd::class.java
            )
        }
        return cachedValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: InterstitialAd?) {
        // The cache is updated before the write, so reads return the new value immediately.
        cachedValue = value
        backend.prefs().edit().putString(key, backend.json().toJson(value)).apply()
    }
}
