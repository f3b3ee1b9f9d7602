package host

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the screens of other apps that an activity offers. */
interface ActivityHost {
    fun createRouter(): Router = Router(this as Activity)

    class Router(val activity: Activity) {
        /** Google Play's list of the user's subscriptions. */
        fun openPurchases() {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PURCHASES_URL)))
        }
    }

    companion object {
        const val PURCHASES_URL = "https://play.google.com/store/account/subscriptions"
    }
}
