/*
 * Implementers supply the state and the handler, and the two event properties expose those same
 * objects as read-only LiveData.
 */
package dispatch

import androidx.lifecycle.LiveData

/** A view model whose loading and errors the screen shows (BaseActivity, BaseFragment). */
interface DispatcherOwner {
    val activeState: ActiveStateListener
    val errorHandler: ErrorHandler
    val loadingEvent: LiveData<Boolean> get() = activeState
    val errorEvent: LiveData<Throwable> get() = errorHandler
}
