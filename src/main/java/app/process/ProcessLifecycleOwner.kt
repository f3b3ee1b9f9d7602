/*
 * Drives one process-wide Lifecycle from ActivityCounter's hooks. init moves it to CREATED; after
 * that, the first created activity starts it, the first started one resumes it, the last stopped
 * one pauses it and the last destroyed one stops it, with configuration-change transitions
 * filtered out.
 */
package app.process

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import android.support.applifecycle.ApplicationScopeObserver

class ProcessLifecycleOwner : LifecycleOwner {

    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = registry

    private fun registerCallbacks(application: Application) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Below API 21 no callbacks are registered, so the lifecycle stays at CREATED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.registerActivityLifecycleCallbacks(object : ActivityCounter() {
                override fun onFirstCreated() {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                }

                override fun onLastDestroyed() {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                }

                override fun onFirstStarted() {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                }

                override fun onLastStopped() {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
            })
        }

    }

    companion object {
        private val instance = ProcessLifecycleOwner()
        public fun init(context: Context) {
            val application = context.applicationContext as Application
            instance.registerCallbacks(application)
            // Added after ON_CREATE, so the registry brings this observer up to the current state
            // when it is added, and it then follows later transitions.
            instance.lifecycle.addObserver(ApplicationScopeObserver())
        }
    }
}
