/*
 * Exercises the Navigator returned by routing.navigatorOf on a plain FragmentActivity whose only
 * view is a FrameLayout with the fragmentContainer id. The first test steps through plain
 * navigation, single-top reuse, pop-up-to and back through the controller from NavigationUtils. It
 * checks which fragments are visible, whether fragments are the same objects, and the order of
 * listener calls. The second test recreates the activity and checks that the current destination
 * and a tab's fragment, found again by its tag, survive. Fragment transactions only settle once
 * the main looper is idled, so every navigate or pop is followed by idle().
 */
package navigation

import android.os.Bundle
import android.os.Looper
import android.support.navigation.Navigator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import dev.qt.hdl.calltimer.R
import nav.NavOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import routing.navigatorOf
import kotlin.reflect.KClass

/**
 * The container view is set before the navigator is made, and after recreation onCreate builds a
 * new navigator over the fragments the manager restored.
 */
class NavHostActivity : FragmentActivity() {
    lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragmentContainer })
        navigator = navigatorOf()
    }
}

/**
 * Each page gets a real view, because Fragment.isVisible is false for a fragment without one.
 */
open class Page : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FrameLayout(requireContext())
}

class PageA : Page()
class PageB : Page()
class PageC : Page()

@RunWith(RobolectricTestRunner::class)
class FragmentNavigatorTest {
    /**
     * Runs the work posted to the paused main looper, which is where fragment transactions
     * execute.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Classes of the added fragments that are not hidden and whose view is shown, in the manager's
     * order.
     */
    private fun FragmentActivity.visiblePages() =
        supportFragmentManager.fragments.filter { it.isVisible }.map { it::class }

    @Test
    fun navigatesReusesSingleTopPopsUpToAndGoesBack() {
        val activity = Robolectric.buildActivity(NavHostActivity::class.java).setup().get()
        val navigator = activity.navigator
        val shown = ArrayList<KClass<out Fragment>>()
        // Records each destination the listener reports, so the order can be checked at the end.
        navigator.addListener { shown += it }

        navigator.navigate(PageA::class)
        idle()
        // single() fails unless the manager holds exactly one fragment; the object is kept for the
        // identity check after single-top.
        val pageA = activity.supportFragmentManager.fragments.single()
        navigator.navigate(PageB::class)
        idle()
        assertEquals(listOf(PageB::class), activity.visiblePages())
        val pageB = activity.supportFragmentManager.fragments.single()

        // single top: the PageA lower in the stack comes back, with the new arguments
        navigator.navigate(PageA::class, bundleOf("from" to "b"), NavOptions(isSingleTop = true))
        idle()
        assertEquals(listOf(PageA::class), activity.visiblePages())
        assertSame(pageA, activity.supportFragmentManager.fragments.single())
        assertEquals("b", pageA.requireArguments().getString("from"))

        // [A, B, A] popped up to B inclusive, then C: [A, C]
        navigator.navigate(PageC::class, null, NavOptions(PageB::class, popUpInclusive = true))
        idle()
        assertEquals(listOf(PageC::class), activity.visiblePages())
        // The first B instance is hidden rather than visible after the pop up to B.
        assertTrue(pageB.isHidden)

        // Back goes through the controller that NavigationUtils finds for the activity, not
        // through the navigator itself.
        val navController = NavigationUtils.findNavController(activity)
        assertTrue(navController.popBackStack())
        idle()
        assertEquals(listOf(PageA::class), activity.visiblePages())
        assertEquals(PageA::class, navController.getCurrentDestination()?.destination)
        // With only A left, popBackStack returns false and A stays.
        assertFalse(navController.popBackStack())
        // Listener order: A, B, single-top A, C, then A again after the pop.
        assertEquals(listOf(PageA::class, PageB::class, PageA::class, PageC::class, PageA::class), shown)
    }

    @Test
    fun keepsTheStackAndRestoresTabsAcrossRecreation() {
        // Tab-style options: pop up to A inclusive and restore a kept fragment, so moving between
        // A and B keeps a single stack entry.
        val tab = NavOptions(PageA::class, popUpInclusive = true, isRestore = true)
        val controller = Robolectric.buildActivity(NavHostActivity::class.java).setup()
        val navigator = controller.get().navigator
        navigator.navigate(PageA::class, null, tab)
        idle()
        // Tag of the first A, compared with the tag found again after recreation.
        val tagA = navigator.getCurrentDestination()!!.tag
        navigator.navigate(PageB::class, null, tab)
        idle()

        // recreate saves state, destroys the activity and builds a new NavHostActivity, whose
        // onCreate makes a second navigator.
        controller.recreate()
        idle()
        val activity = controller.get()
        assertNotSame(navigator, activity.navigator)
        assertEquals(PageB::class, activity.navigator.getCurrentDestination()?.destination)
        assertEquals(listOf(PageB::class), activity.visiblePages())

        // the PageA the fragment manager restored is found again, not made anew
        activity.navigator.navigate(PageA::class, null, tab)
        idle()
        assertEquals(tagA, activity.navigator.getCurrentDestination()!!.tag)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(tagA)!!.isVisible)
        // Only A is on the stack, so there is nothing to pop.
        assertFalse(activity.navigator.popBackStack())
    }
}
