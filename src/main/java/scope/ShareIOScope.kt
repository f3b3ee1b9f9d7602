/*
 * Builds one coroutine context for the injected singleton scope: IO threads, a SupervisorJob so a
 * child's failure stays with that child, and a handler that logs uncaught exceptions under the tag
 * ShareIOScope, which tests wait for.
 */
package scope

import android.support.di.Inject
import android.util.Log
import injection.Scope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The application's scope for disk and network work; a failing task is logged and does not cancel the others. */
@Inject(share = Scope.Singleton)
class ShareIOScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO +
        CoroutineExceptionHandler { _, e -> Log.e("ShareIOScope", "task failed", e) }
}
