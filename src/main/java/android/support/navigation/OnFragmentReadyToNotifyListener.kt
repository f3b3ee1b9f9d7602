package android.support.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Calls the callback once when the owner is started, then removes itself
 */
class OnFragmentReadyToNotifyListener(val callback: () -> Unit) : LifecycleEventObserver {
    /**
     * Removes itself before calling back, so the callback fires at most once. On ON_DESTROY before
     * any start it is dropped without calling.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            source.lifecycle.removeObserver(this)
            callback()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
        }
    }
}
