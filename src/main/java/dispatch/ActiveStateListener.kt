/*
 * A live Boolean that starts at false; subclasses decide how start and stop change it.
 */
package dispatch

import androidx.lifecycle.MutableLiveData

/** A loading state: each task calls start() when it begins and stop() when it ends. */
abstract class ActiveStateListener : MutableLiveData<Boolean>(false) {
    abstract fun start()
    abstract fun stop()
}
