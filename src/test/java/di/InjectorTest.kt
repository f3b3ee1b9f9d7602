/*
 * Checks how Injector shares instances by scope, and checks the saved-state ViewModel factory,
 * under Robolectric. Classes marked with @Inject carry a share scope. Each test calls Injector.get
 * with an owner (null, a Fragment or an activity) and compares results by identity to see which
 * calls share an instance. The last test runs an activity through two save cycles, then builds a
 * new activity from the second bundle to check that a CountModel keeps its count.
 */
package di

import android.content.Context
import android.os.Bundle
import android.support.di.Inject
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import injection.Scope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import viewmodel.SavedStateCreatable

/**
 * The test expects one instance for every Injector.get call, built with the application as its
 * Context.
 */
@Inject(share = Scope.Singleton)
class SingleThing(val context: Context)

class NewThing(val single: SingleThing)

@Inject(share = Scope.Fragment)
class FragmentThing

@Inject(share = Scope.Activity)
class ActivityThing

/**
 * Writes its count to a bundle and reads it back; a null state restores 0 through the elvis.
 */
class CountModel : ViewModel(), SavedStateCreatable {
    var count = 0
    override fun saveState() = bundleOf("count" to count)
    override fun restoreState(state: Bundle?) { count = state?.getInt("count") ?: 0 }
}

@RunWith(RobolectricTestRunner::class)
class InjectorTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // A new, fully set-up activity for each test, used as the owner for activity-scoped
        // lookups.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun scopesShareOrNot() {
        val first = Injector.get(NewThing::class.java, null)
        val second = Injector.get(NewThing::class.java, null)
        assertNotSame(first, second)
        assertSame(first.single, second.single)
        assertSame(RuntimeEnvironment.getApplication(), first.single.context)

        // Neither fragment is attached: one fragment always gets the same FragmentThing, and two
        // fragments get two.
        val fragmentA = Fragment()
        val fragmentB = Fragment()
        assertSame(Injector.get(FragmentThing::class.java, fragmentA), Injector.get(FragmentThing::class.java, fragmentA))
        assertNotSame(Injector.get(FragmentThing::class.java, fragmentA), Injector.get(FragmentThing::class.java, fragmentB))
    }

    @Test
    fun fragmentScopeFallsBackToTheActivity() {
        // With an activity as owner, a fragment-scoped type is shared per activity, so a second
        // activity gets its own instance.
        assertSame(Injector.get(FragmentThing::class.java, activity), Injector.get(FragmentThing::class.java, activity))
        val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertNotSame(Injector.get(FragmentThing::class.java, activity), Injector.get(FragmentThing::class.java, other))

        val fragment = Fragment()
        // commitNow attaches the fragment before returning, so the activity-scoped lookup through
        // it reaches the same activity at once.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertSame(Injector.get(ActivityThing::class.java, activity), Injector.get(ActivityThing::class.java, fragment))
    }

    @Test
    fun viewModelStateOutlivesASecondSaveWithoutRecreation() {
        fun model(a: AppCompatActivity) = ViewModelProvider(a, SavableViewModelFactory(a))[CountModel::class.java]
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        model(controller.get()).count = 3
        // This first save cycle does not recreate the activity, so the second save must still
        // write the count.
        controller.pause().stop().saveInstanceState(Bundle()).restart().start().resume()
        val saved = Bundle()
        controller.pause().stop().saveInstanceState(saved)
        // the process dies; a new activity comes back from the second save
        assertEquals(3, model(Robolectric.buildActivity(AppCompatActivity::class.java).setup(saved).get()).count)
    }
}
