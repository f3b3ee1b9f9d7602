/*
 * Runs registration hooks for ViewModels once the host has a view, keeping a ViewModelRegister as
 * a tag on the container view of an activity or fragment. The register records ViewModel class
 * names, so onFirstRegister runs only at the first registration of a class on that view, while
 * onRegister runs every time. A fragment gets a fresh tag with each new view, so onFirstRegister
 * runs again after its view is recreated.
 */
package android.support.viewmodel

import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import dev.qt.hdl.calltimer.R

public interface ViewModelRegistrable {
    public fun onFirstRegister(viewModel: ViewModel) {}
    public fun onRegister(viewModel: ViewModel) {}
    public fun onAttachViewModel(viewModel: ViewModel) {}

    @CallSuper
    public fun registerViewModel(viewModel: ViewModel) {
        val builder: (View) -> Unit = { v: View ->
            // The registry is kept as a tag on the container view
            val registry: ViewModelRegister?
            val old = v.getTag(R.id.tag_registry_view_model)
            if (old is ViewModelRegister) {
                registry = old
            } else {
                registry = ViewModelRegister()
                v.setTag(R.id.tag_registry_view_model, registry)
            }
            if (!registry.isRegistered(viewModel::class.java.name)) {
                onFirstRegister(viewModel)
                onRegister(viewModel)
                registry.markRegistered(viewModel::class.java.name)
            } else {
                onRegister(viewModel)
            }

        }
        if (this is FragmentActivity) {
            ViewModelRegister.applyToActivity(this, builder)
        } else if (this is Fragment) {
            ViewModelRegister.applyToFragment(this, builder)
        } else {
            // Any implementer that is neither a FragmentActivity nor a Fragment fails here, before
            // any hook runs.
            throw IllegalStateException("${this::class.java.name} should be Activity or Fragment")
        }
    }

    public class ViewModelRegister() {
        private val registeredNames = HashMap<String, Boolean>()
        fun isRegistered(name: String): Boolean {
            return registeredNames.containsKey(name)
        }

        fun markRegistered(name: String) {
            registeredNames[name] = true
        }

        companion object {

            fun applyToActivity(activity: FragmentActivity, action: (View) -> Unit) {
                action(activity.findViewById<View>(android.R.id.content))
            }

            fun applyToFragment(fragment: Fragment, action: (View) -> Unit) {
                // Observed with the fragment as owner, so every new view lifecycle arrives here
                // until the fragment is destroyed; a null value means the view is gone.
                fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer {
                    if (it == null) {
                        return@Observer
                    }
                    it.lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onStart(owner: LifecycleOwner) {
                            // Removing itself first makes the action run at most once per view
                            // lifecycle, at its first start; onDestroy removes it when the view
                            // dies without starting.
                            owner.lifecycle.removeObserver(this)
                            action(fragment.requireView())
                        }

                        override fun onDestroy(owner: LifecycleOwner) {
                            owner.lifecycle.removeObserver(this)
                        }
                    })
                })
            }
        }

    }
}
