package navigation

import android.app.Activity
import android.support.navigation.Navigator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import dev.qt.hdl.calltimer.R
import extras.NavExtras
import routing.navigatorOf

object NavigationUtils {
    /** The activity's navigator; IllegalStateException when it has no fragment container. */
    fun findNavController(activity: Activity): Navigator {
        if (activity !is FragmentActivity || activity.findViewById<android.view.View>(R.id.fragmentContainer) == null) {
            throw IllegalStateException("${activity.javaClass.name} has no navigation container")
        }
        return activity.navigatorOf()
    }
}

object Navigator2 {
    /** Up from a screen: as Back, the screen before it, or the activity ends. */
    fun navigateUp(fragment: Fragment) = fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
}

/** Ends the activity so that Back never returns to it. */
fun finishAndClear(activity: Activity) = activity.finish()

/** The navigation arguments the activity was opened with. */
fun Activity.navArgsHelper(): NavExtras =
    intent.extras?.let { extras -> object : NavExtras { override fun toBundle() = extras } } ?: NavExtras.Provider
