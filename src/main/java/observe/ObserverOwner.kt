/*
 * All four observe helpers register the action on the same lifecycle owner, so they differ only in
 * name.
 */
package observe

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes live data for the screen's life: an activity's, or a fragment's view. */
interface ObserverOwner {
    /**
     * A fragment's view lifecycle removes its observers when the view is destroyed, so recreating
     * the view adds no duplicates; reading it while the fragment has no view throws.
     */
    val observerOwner: LifecycleOwner
        get() = if (this is Fragment) viewLifecycleOwner else this as LifecycleOwner

    fun <T> observe(liveData: LiveData<T>, action: (T) -> Unit) =
        liveData.observe(observerOwner) { action(it) }

    fun <T> observeEvent(liveData: LiveData<T>, action: (T) -> Unit) = observe(liveData, action)

    fun <T> observeLiveData(liveData: LiveData<T>, action: (T) -> Unit) = observe(liveData, action)

    fun observeState(state: LiveData<Boolean>, action: (Boolean) -> Unit) = observe(state, action)
}
