package livedata

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** Sets the value on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.setValueCompat(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** Fires the event with no value. */
@Suppress("UNCHECKED_CAST")
fun <T> MutableLiveData<T>.setNull() = setValueCompat(null as T)
