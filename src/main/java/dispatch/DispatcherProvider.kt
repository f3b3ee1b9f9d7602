/*
 * Each instance owns a fresh counting loading state and a fresh error handler, so two instances
 * never share them.
 */
package dispatch

import livedata.CountingBooleanLiveData

class DispatcherProvider : DispatcherOwner {
    override val activeState: ActiveStateListener = CountingBooleanLiveData()
    override val errorHandler: ErrorHandler = ErrorHandler()
}
