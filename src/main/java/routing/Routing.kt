/*
 * Gives each activity one navigator: the first call builds a FragmentNavigator over
 * R.id.fragmentContainer and stores it as a decor-view tag, and later calls return that tag.
 */
package routing

import android.support.navigation.Navigator
import androidx.fragment.app.FragmentActivity
import dev.qt.hdl.calltimer.R
import navigation.FragmentNavigator

/**
 * The activity's navigator over R.id.fragmentContainer (the activity's layout holds it), one for
 * the activity's life: kept on its window's decor view.
 */
fun FragmentActivity.navigatorOf(): Navigator {
    val decor = window.decorView
    return decor.getTag(R.id.fragmentContainer) as? Navigator
        ?: FragmentNavigator(supportFragmentManager, R.id.fragmentContainer, this)
            .also { decor.setTag(R.id.fragmentContainer, it) }
}
