/*
 * Counts the tasks that are running at the same time in an atomic counter.
 */
package livedata

import dispatch.ActiveStateListener
import java.util.concurrent.atomic.AtomicInteger

/** True while at least one task that started has not stopped. */
class CountingBooleanLiveData : ActiveStateListener() {
    private val count = AtomicInteger(0)

    override fun start() {
        if (count.incrementAndGet() == 1) setValueCompat(true)
    }

    override fun stop() {
        // The count never goes below zero: start, start, stop, stop gives 1 (true), 2, 1, 0
        // (false), and an extra stop stays at 0 and publishes false again.
        if (count.updateAndGet { if (it > 0) it - 1 else 0 } == 0) setValueCompat(false)
    }
}
