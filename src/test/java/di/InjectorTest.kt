package di

import android.content.Context
import android.support.di.Inject
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import injection.Scope
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@Inject(share = Scope.Singleton)
class SingleThing(val context: Context)

class NewThing(val single: SingleThing)

@Inject(share = Scope.Fragment)
class FragmentThing

@Inject(share = Scope.Activity)
class ActivityThing

@RunWith(RobolectricTestRunner::class)
class InjectorTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun scopesShareOrNot() {
        val first = Injector.get(NewThing::class.java, null)
        val second = Injector.get(NewThing::class.java, null)
        assertNotSame(first, second)
        assertSame(first.single, second.single)
        assertSame(RuntimeEnvironment.getApplication(), first.single.context)

        val fragmentA = Fragment()
        val fragmentB = Fragment()
        assertSame(Injector.get(FragmentThing::class.java, fragmentA), Injector.get(FragmentThing::class.java, fragmentA))
        assertNotSame(Injector.get(FragmentThing::class.java, fragmentA), Injector.get(FragmentThing::class.java, fragmentB))
    }

    @Test
    fun fragmentScopeFallsBackToTheActivity() {
        assertSame(Injector.get(FragmentThing::class.java, activity), Injector.get(FragmentThing::class.java, activity))
        val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertNotSame(Injector.get(FragmentThing::class.java, activity), Injector.get(FragmentThing::class.java, other))

        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertSame(Injector.get(ActivityThing::class.java, activity), Injector.get(ActivityThing::class.java, fragment))
    }
}
