package app.process

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The process-wide coroutine scope while the app is in use: created when the process starts,
 * cancelled a short while after the last activity stops (ApplicationScopeObserver).
 */
public class AppScope : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = selfOf().coroutineContext

    public companion object {
        private var job: Job? = null
        private var scope: CoroutineScope? = null

        /** The attached scope, or a new one attached now when none is. */
        @JvmStatic
        fun selfOf(): CoroutineScope = scope ?: ProcessScope().also { scope = it }

        @JvmStatic
        fun jobOf(): Job? = job

        @JvmStatic
        fun scopeOf(): CoroutineScope? = scope

        @JvmStatic
        fun attachJob(job: Job?) {
            this.job = job
        }

        @JvmStatic
        fun attachScope(childScope: CoroutineScope?) {
            scope = childScope
        }

        @JvmStatic
        fun getTimeoutMillis(): Long = 700L
    }

    class ProcessScope : CoroutineScope {
        /**
         * With SupervisorJob, a failing child does not cancel its siblings. Dispatchers.Main needs
         * a main dispatcher available at run time.
         */
        override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    }

}
