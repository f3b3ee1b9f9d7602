/*
 * Ties AppScope's coroutine scope to a lifecycle. ON_START cancels any pending teardown and
 * creates a ProcessScope if none is attached. ON_STOP schedules a delayed job that cancels the
 * scope and detaches it, and stores that job with attachJob.
 */
package android.support.applifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.process.AppScope

class ApplicationScopeObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> start()
            Lifecycle.Event.ON_STOP -> stop()
            else -> Unit
        }
    }

    fun start() = with(AppScope) {
        jobOf()?.cancel()

        attachJob(null)
        // An existing scope is kept, so a start that follows a stop within the delay reuses it.
        if (scopeOf() == null) attachScope(AppScope.ProcessScope())
    }

    fun stop() = with(AppScope) {
        // Example: if start runs before getTimeoutMillis elapses, it cancels this job first, so
        // the scope is never cancelled or detached.
        selfOf().launch {
            delay(getTimeoutMillis())
            selfOf().cancel()
            attachScope(null)
        }.run(::attachJob)
    }
}
