/*
 * Gives an activity a Router that starts other apps' screens from that activity.
 */
package host

import android.app.Activity
import android.content.Intent
import android.net.Uri
import dev.qt.hdl.calltimer.R

/** Opens the screens of other apps that an activity offers. */
interface ActivityHost {
    /**
     * Only an Activity may implement this interface; any other implementer fails the cast when a
     * router is created.
     */
    fun createRouter(): Router = Router(this as Activity)

    class Router(val activity: Activity) {
        /** Google Play's list of the user's subscriptions. */
        fun openPurchases() {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PURCHASES_URL)))
        }

        /** An e-mail to the developer with a purchase the app could not save. */
        fun upgradePremium(purchase: String) {
            // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps; the app name
            // becomes the subject and the purchase text becomes the body.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, purchase)
            activity.startActivity(Intent.createChooser(mail, null))
        }
    }

    companion object {
        const val PURCHASES_URL = "https://play.google.com/store/account/subscriptions"
        const val SUPPORT_EMAIL = "dev@mail.example"
    }
}
