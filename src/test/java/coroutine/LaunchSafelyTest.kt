/*
 * Checks that launchSafely on a ViewModel keeps the dispatcher's loading flag true while any task
 * it launched is still running, and that a task's failure reaches the error handler. Two deferreds
 * hold the tasks open, so the test can release them one at a time and drain the main looper after
 * each.
 */
package coroutine

import android.os.Looper
import androidx.lifecycle.ViewModel
import dispatch.DispatcherProvider
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchSafelyTest {
    private class Model : ViewModel()

    @Test
    fun loadingCountsTheRunningTasksAndErrorsReachTheHandler() {
        val model = Model()
        val dispatcher = DispatcherProvider()
        val first = CompletableDeferred<Unit>()
        val second = CompletableDeferred<Unit>()
        model.launchSafely(dispatcher.activeState, dispatcher.errorHandler) { first.await() }
        model.launchSafely(dispatcher.activeState, dispatcher.errorHandler) { second.await(); error("failed") }
        assertEquals(true, dispatcher.loadingEvent.value)

        first.complete(Unit)
        /**
         * Idling the main looper lets the finished task's completion reach loadingEvent before it
         * is read. One task is still waiting, so loading must stay true.
         */
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, dispatcher.loadingEvent.value)

        second.complete(Unit)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, dispatcher.loadingEvent.value)
        assertEquals("failed", dispatcher.errorEvent.value?.message)
    }
}
