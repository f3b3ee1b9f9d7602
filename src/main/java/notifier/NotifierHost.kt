/*
 * Builds a new Notifier on every read; a fragment that is not attached throws.
 */
package notifier

import android.content.Context
import androidx.fragment.app.Fragment

interface NotifierHost {
    val notifier: Notifier
        get() = Notifier(if (this is Fragment) requireContext() else this as Context)
}
