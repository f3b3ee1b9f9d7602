/*
 * Posts a high-importance notification on one fixed channel, always under the same id, so a new
 * message replaces the previous one instead of stacking up.
 */
package app.core2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.di.Inject
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.main.MainAct
import injection.Scope
import notification.PERMISSION_NOTIFICATION_ID

/**
 * Messages to the user from where no screen is open (a receiver): a notification that opens
 * MainAct, where the missing permission is asked for. MainAct removes it after the grant.
 */
@Inject(share = Scope.Singleton)
class NotificationHelper(private val context: Context) {

    fun showNotification(@StringRes message: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so repeating this on
            // every call does nothing; a changed importance in code is ignored once the channel
            // exists.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val intent = Intent(context, MainAct::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; the request code keeps this
        // PendingIntent apart from the app's others.
        val pendingIntent = PendingIntent.getActivity(context, PERMISSION_NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE)
        // The same text fills the collapsed line and the expanded big-text view, so long messages
        // can be read in full when expanded.
        val text = context.getString(message)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_timer_notify_black)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(PERMISSION_NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL_ID = "channel_02"
    }
}
