/*
 * Builds the fragment's view model lazily on first access, with no locking, so it must be read
 * from one thread, and registers it when the fragment is ViewModelRegistrable.
 */
package android.support.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The fragment's view model, built by the injector and registered with the fragment. */
inline fun <reified T : ViewModel> Fragment.viewModel(): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    val model = ViewModelProvider(this, SavableViewModelFactory(this)).get(T::class.java)
    if (this is ViewModelRegistrable) registerViewModel(model)
    model
}
