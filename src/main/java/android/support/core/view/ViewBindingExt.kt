/*
 * Builds ViewBinding objects in three ways: from an inflater and a parent, from an activity's
 * content view, or from a fragment's view. The fragment version binds the current view on first
 * read and drops the binding when that view's lifecycle is destroyed, so a recreated view gets a
 * new binding.
 */
package android.support.core.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Passes false for attachToParent, so the parent is used only for layout params and the caller
 * adds the root itself.
 */
fun <T : ViewBinding> ViewGroup.inflateViewBinding(function: (LayoutInflater, ViewGroup, Boolean) -> T): T = LayoutInflater.from(context)
    .run { function(this, this@inflateViewBinding, false) }


/**
 * Reads child 0 of android.R.id.content, so first access must come after setContentView; NONE mode
 * means no locking, so access must stay on one thread.
 */
fun <T : ViewBinding> AppCompatActivity.activityViewBinding(function: (View) -> T) = lazy(LazyThreadSafetyMode.NONE) {
    val content = findViewById<ViewGroup>(android.R.id.content)
    function(content.getChildAt(0))
}

fun <T : ViewBinding> Fragment.fragmentViewBinding(function: (View) -> T): Lazy<T> = object : Lazy<T>, LifecycleEventObserver {

    private var binding: T? = null

    init {
        // Every new view lifecycle gets this observer, so each view's ON_DESTROY clears the
        // binding and the next read binds the new view.
        viewLifecycleOwnerLiveData.observe(this@fragmentViewBinding) {
            it?.lifecycle?.addObserver(this)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)

            binding = null
        }
    }

    override val value: T
        get() {
            if (binding == null) {
                val view =
                    this@fragmentViewBinding.view ?: throw IllegalStateException("Fragment view is not created yet!, please ensure binding called at onViewCreated")
                binding = function(view)
            }
            return binding!!
        }

    override fun isInitialized(): Boolean = binding != null
}
