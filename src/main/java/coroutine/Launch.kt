/*
 * Launches view-model work that reports its own busy state and failures instead of failing the
 * scope.
 */
package coroutine

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dispatch.ActiveStateListener
import dispatch.ErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [block] in the view model's scope, counted as loading, its failure sent to [error]. */
fun ViewModel.launchSafely(
    loading: ActiveStateListener? = null,
    error: ErrorHandler? = null,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch {
    loading?.start()
    try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so that cancellation stops the coroutine normally and never reaches the error
        // handler.
        throw e
    } catch (e: Throwable) {
        if (error != null) error.handle(e) else Log.e("launchSafely", "unhandled", e)
    } finally {
        // In finally, so every start is matched by a stop on success, failure or cancellation.
        loading?.stop()
    }
}
