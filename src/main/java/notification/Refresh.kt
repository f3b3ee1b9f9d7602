package notification

import androidx.core.app.NotificationManagerCompat
import notifier.Notifier

/** The id of the notification that asks for a permission the timers need (app.core2.NotificationHelper). */
const val PERMISSION_NOTIFICATION_ID = 1001

/** After a grant: the notification that asked for it goes. */
fun Notifier.refresh() = NotificationManagerCompat.from(context).cancel(PERMISSION_NOTIFICATION_ID)
