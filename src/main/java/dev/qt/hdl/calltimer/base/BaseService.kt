/*
 * Base service that is also a LifecycleOwner, moving its registry to created and destroyed in step
 * with the service callbacks and refusing all binding. Its companion checks whether a service
 * class is running by scanning the running services the ActivityManager reports and comparing
 * class names. The start and stop helpers rely on that check, so a running service is not started
 * again and a stopped one is not stopped.
 */
package dev.qt.hdl.calltimer.base

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class BaseService : Service(), LifecycleOwner {

    companion object {

        /**
         * Check the class of the service is running or not.
         */
        fun isServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
            val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                // The comparison uses the fully qualified class name, so only an exact name match
                // counts.
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Check any one of the service in the class list is running or not.
         */
        fun isAnyServiceRunning(context: Context?, serviceClass: List<Class<*>>): Boolean {
            // Returns true at the first running class, and an empty list returns false.
            for (clazz in serviceClass) {
                if (isServiceRunning(context, clazz)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * One registry lasts for the service's whole life.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    // One registry for the service's life: observers added by the media helpers get ON_DESTROY.
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        // ON_DESTROY reaches observers before the platform teardown in super.onDestroy.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind, so these services can only be started.
        return null
    }

    fun startService(context: Context, clazz: Class<*>) {
        if (!isServiceRunning(context, clazz)) {
            val intent = Intent(context, clazz)
            // From API 26 the service is started as a foreground service, and it must then call
            // startForeground. BaseForegroundService does this in its onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.applicationContext.startForegroundService(intent)
            } else {
                context.applicationContext.startService(intent)
            }
        }
    }

    fun startServiceWithTime(context: Context, clazz: Class<*>, time: Long) {
        if (!isServiceRunning(context, clazz)) {
            val intent = Intent(context, clazz)
            // The value goes into the "time" extra of the start intent for the service to read.
            intent.putExtra("time", time)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.applicationContext.startForegroundService(intent)
            } else {
                context.applicationContext.startService(intent)
            }
        }
    }

    fun stopServiceIfRunning(context: Context, clazz: Class<*>) {
        // The service is stopped only when the running-service check finds it.
        if (isServiceRunning(context, clazz)) context.applicationContext.stopService(
            Intent(context, clazz)
        )
    }

}
