package app.process

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

// Stubs only; every member throws
public class AppScope : CoroutineScope {
    /**
     * Any read throws NullPointerException, so nothing can launch in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = throw NullPointerException()

    public companion object {
        // Every helper here throws, whatever the argument.
        @JvmStatic
        fun selfOf(scope: AppScope): AppScope = throw NullPointerException()

        @JvmStatic
        fun jobOf(scope: AppScope): Job = throw NullPointerException()

        @JvmStatic
        fun scopeOf(scope: AppScope): CoroutineScope = throw NullPointerException()

        @JvmStatic
        fun attachJob(scope: AppScope, job: Job) {
            throw NullPointerException()
        }

        @JvmStatic
        fun attachScope(scope: AppScope, childScope: CoroutineScope) {
            throw NullPointerException()
        }

        @JvmStatic
        fun getTimeoutMillis(scope: AppScope): Long = throw NullPointerException()
    }
    private class MainScope: CoroutineScope{
        /**
         * With SupervisorJob, a failing child does not cancel its siblings. Dispatchers.Main needs
         * a main dispatcher available at run time.
         */
        override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    }

}
