/*
 * Starts the messaging app through a main selector intent built for the messaging category.
 */
package intents

import android.content.Intent
import host.ActivityHost

/** The device's messaging app. */
fun ActivityHost.Router.openMessageApp() {
    activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING))
}
