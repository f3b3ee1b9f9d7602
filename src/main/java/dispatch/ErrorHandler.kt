/*
 * handle sets the error at once on the main thread and posts it from any other thread.
 */
package dispatch

import livedata.SingleLiveEvent
import livedata.setValueCompat

/** A view model's errors, each delivered once to the screen that shows it. */
open class ErrorHandler : SingleLiveEvent<Throwable>() {
    fun handle(error: Throwable) = setValueCompat(error)
}
