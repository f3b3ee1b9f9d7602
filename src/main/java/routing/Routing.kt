package routing

import android.support.navigation.Navigator
import androidx.fragment.app.FragmentActivity
import dev.qt.hdl.calltimer.R
import navigation.FragmentNavigator
import java.util.WeakHashMap

private val navigators = WeakHashMap<FragmentActivity, Navigator>()

/** The activity's navigator over its fragment container, one for the activity's life. */
fun FragmentActivity.navigatorOf(): Navigator =
    navigators.getOrPut(this) { FragmentNavigator(supportFragmentManager, R.id.fragmentContainer, this) }
