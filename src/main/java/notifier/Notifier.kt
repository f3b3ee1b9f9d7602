/*
 * Shows toasts from string resources, briefly for success and for the long duration for errors.
 */
package notifier

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short messages to the user from a screen. */
class Notifier(val context: Context) {
    fun success(@StringRes message: Int) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    fun error(@StringRes message: Int) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
