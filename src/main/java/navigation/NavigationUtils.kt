/*
 * Small helpers that look up an activity's navigator, route Up through Back, finish a task, and
 * read an activity's navigation extras.
 */
package navigation

import android.app.Activity
import android.support.navigation.Navigator
import androidx.fragment.app.Fragment
import dev.qt.hdl.calltimer.R
import extras.NavExtras

/**
 * The navigator is found as a tag on the window's decor view, under the fragmentContainer id.
 */
object NavigationUtils {
    /** The navigator routing.navigatorOf made for this activity; throws when there is none. */
    fun findNavController(activity: Activity): Navigator =
        activity.window.decorView.getTag(R.id.fragmentContainer) as? Navigator
            ?: throw IllegalStateException("${activity::class.simpleName} has no navigator")
}

object UpNavigation {
    /** Up from a fragment does what Back does in its activity. */
    fun navigateUp(fragment: Fragment) {
        // Going through onBackPressedDispatcher runs the enabled callbacks first, so Up and Back
        // take the same path.
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}

/** Finishes the activity and, below it, the rest of its task. */
fun finishAndClear(activity: Activity) {
    activity.finishAffinity()
}

/** The extras the activity was opened with: none means NavExtras.Provider. */
fun Activity.navArgsHelper(): NavExtras = intent.extras?.let(::NavExtras) ?: NavExtras.Provider
