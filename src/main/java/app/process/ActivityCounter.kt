/*
 * Turns per-activity lifecycle callbacks into process-wide hooks by counting created, started and
 * resumed activities and firing a hook when a count reaches 1 or 0. Stops and destroys caused by a
 * configuration change set flags that suppress the created/destroyed and started/stopped hooks, so
 * a rotation does not look like the app leaving and returning. Subclasses must implement the four
 * abstract hooks, while the resume and pause hooks are optional.
 */
package app.process

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle

/**
 * Counts span all activities. Hooks fire from the post-callbacks (below API 29, which has none,
 * from the callbacks themselves), so they see the count after the change.
 */
abstract class ActivityCounter : Application.ActivityLifecycleCallbacks {
    private var createdCount = 0

    private var startedCount = 0
    private var resumedCount = 0
    /**
     * Set at each destroy and read until the next one, so after a configuration-change destroy,
     * the create of the recreated activity does not fire onFirstCreated.
     */
    private var destroyedForConfigChange = false
    private var stoppedForConfigChange = false
    private val noPostCallbacks = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        createdCount++
        if (noPostCallbacks && createdCount == 1 && !destroyedForConfigChange) onFirstCreated()
    }

    override fun onActivityDestroyed(activity: Activity) {
        destroyedForConfigChange = activity.isChangingConfigurations
        createdCount--
        if (noPostCallbacks && createdCount == 0 && !destroyedForConfigChange) onLastDestroyed()
    }

    override fun onActivityPaused(activity: Activity) {
        // The pause and resume hooks check no configuration-change flag, so a rotation fires
        // onAllPaused and then onFirstResumed.
        resumedCount--
        if (noPostCallbacks && resumedCount == 0) onAllPaused()
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityPostCreated(activity, savedInstanceState)
        if (createdCount == 1 && !destroyedForConfigChange) {
            onFirstCreated()
        }
    }

    override fun onActivityPostDestroyed(activity: Activity) {
        super.onActivityPostDestroyed(activity)
        if (createdCount == 0 && !destroyedForConfigChange) {
            onLastDestroyed()
        }
    }

    override fun onActivityPostPaused(activity: Activity) {
        super.onActivityPostPaused(activity)
        if (resumedCount == 0) {
            onAllPaused()
        }
    }

    override fun onActivityPostResumed(activity: Activity) {
        super.onActivityPostResumed(activity)
        if (resumedCount == 1) {
            onFirstResumed()
        }
    }

    override fun onActivityPostStarted(activity: Activity) {
        super.onActivityPostStarted(activity)
        if (startedCount == 1 && !stoppedForConfigChange) {
            onFirstStarted()
        }
    }

    override fun onActivityPostStopped(activity: Activity) {
        super.onActivityPostStopped(activity)
        if (startedCount == 0 && !stoppedForConfigChange) {
            onLastStopped()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
        if (noPostCallbacks && resumedCount == 1) onFirstResumed()
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (noPostCallbacks && startedCount == 1 && !stoppedForConfigChange) onFirstStarted()
    }

    override fun onActivityStopped(activity: Activity) {
        // This is set here and read by the hook checks of both this stop and the next start.
        stoppedForConfigChange = activity.isChangingConfigurations
        // Take a rotation with one activity: the stop sets the flag and drops startedCount to 0,
        // so onLastStopped is skipped. The new instance's start raises the count to 1 with the
        // flag still set, so onFirstStarted is skipped too.
        startedCount--
        if (noPostCallbacks && startedCount == 0 && !stoppedForConfigChange) onLastStopped()
    }

    protected abstract fun onFirstCreated()
    protected abstract fun onLastDestroyed()
    protected abstract fun onFirstStarted()
    protected abstract fun onLastStopped()
    protected open fun onFirstResumed() {}
    protected open fun onAllPaused() {}

}
