/*
 * Extension helpers that set a MutableLiveData's value from any thread.
 */
package livedata

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** Sets the value on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.setValueCompat(value: T) {
    // Setting value off the main thread throws, so other threads use postValue, which delivers the
    // value later.
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** Fires an event that carries nothing: observers get Unit. */
fun MutableLiveData<Any>.setNull() = setValueCompat(Unit)
