/*
 * Base class for services that show an ongoing notification and, from API 26, run in the
 * foreground. Subclasses supply the channel id, text, icon, notification id and foreground type.
 * onCreate runs after BaseService has moved the lifecycle to created, then builds the
 * notification, creates the channel and enters the foreground. The notification manager and
 * builder are lateinit fields set in onCreate, so stopAndKillService, onDestroy and onTaskRemoved
 * rely on onCreate having run. stopAndKillService ends the foreground state, the notification and
 * the whole process.
 */
package dev.qt.hdl.calltimer.base

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import app.compat.getColorCompat
import dev.qt.hdl.calltimer.R

abstract class BaseForegroundService : BaseService() {

    /**
     * Used as the log tag in onDestroy, and subclasses may override it.
     */
    open val tag: String = BaseForegroundService::class.java.simpleName

    abstract val channelId: String

    @get:StringRes
    abstract val textResId: Int

    @get:DrawableRes
    abstract val iconResId: Int

    abstract val notificationId: Int

    lateinit var mNotifyManager: NotificationManager

    lateinit var mBuilder: NotificationCompat.Builder

    /**
     * Assigned only on API 26 and above, so reading it on older versions throws, because it stays
     * uninitialized.
     */
    lateinit var mNotificationChannel: NotificationChannel

    // Not named foregroundServiceType: Service.getForegroundServiceType() is final.
    abstract val foregroundType: Int

    override fun onCreate() {
        super.onCreate()
        mNotifyManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The builder uses channelId, which must match the id of the channel created below for the
        // notification to appear on API 26 and above.
        mBuilder = NotificationCompat.Builder(this, channelId)
        mBuilder
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(textResId))
            .setTicker(getString(textResId))
            .setSmallIcon(iconResId)
            .setWhen(System.currentTimeMillis())
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setColor(applicationContext.getColorCompat(R.color.white))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setAutoCancel(false)

        // On API 22 and above the accent color replaces the white set above, so white remains only
        // on API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mBuilder.setColor(applicationContext.getColorCompat(R.color.colorAccent))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channel id for API 26+
            mNotificationChannel = NotificationChannel(
                channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            mNotificationChannel.enableLights(true)
            mNotificationChannel.lightColor = Color.BLUE
            mNotificationChannel.enableVibration(true)
            mNotificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // The channel is created before startForeground because the notification refers to it
            // by id. On API 30 and above the subclass's foregroundType is passed as well.
            mNotifyManager.createNotificationChannel(mNotificationChannel)
            // Start service in foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) startForeground(notificationId,
                mBuilder.build(), foregroundType)
            else startForeground(notificationId, mBuilder.build())
        } else { // Before API 26 only post the notification
            mNotifyManager.notify(notificationId, mBuilder.build())
        }
    }

    open fun stopAndKillService() {
        // On API 24 and above, DETACH leaves the notification in place, which is why it is
        // cancelled explicitly below. Before API 24, passing true removes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_DETACH)
        else stopForeground(true)
        stopSelf()
        mNotifyManager.cancel(notificationId)
        // This ends the app's entire process, not just this service, so all other code running in
        // it stops too.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onDestroy() {
        Log.e(tag, "onDestroy")
        // The notification is cancelled before super.onDestroy, which moves the lifecycle to
        // destroyed.
        mNotifyManager.cancel(notificationId)
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Removing the task only cancels the notification, and this method does not stop the
        // service.
        mNotifyManager.cancel(notificationId)
    }

}
