/*
 * Creates ViewModels through the injector's factory and ties those implementing
 * SavedStateCreatable to the owner's SavedStateRegistry under a key built from the class name. At
 * creation the restored bundle for that key is consumed and handed to restoreState, and a provider
 * is registered that answers each later save with saveState. OnRecreation is scheduled so that,
 * after the owner is recreated, providers are registered again for every such ViewModel still held
 * in its ViewModelStore.
 */
package androidx.lifecycle

import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import di.Injector
import viewmodel.SavedStateCreatable

public class SavableViewModelFactory(
    private val owner: SavedStateRegistryOwner
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST") val viewModel =
                Injector.getFactory().create(modelClass, owner) as T
        if (viewModel is SavedStateCreatable) {
            restoreSavedState(viewModel, owner)
        }
        return viewModel

    }

    companion object {
        /**
         * One key per class, so two SavedStateCreatable ViewModels of the same class share it, and
         * the later registration replaces the earlier provider.
         */
        private fun keyFor(viewModel: Any): String = "factory:saved:${viewModel::class.java.name}"

        private fun registerRestorer(viewModel: ViewModel, owner: SavedStateRegistryOwner) {
            viewModel as SavedStateCreatable
            val key = keyFor(viewModel)
            val registry = owner.savedStateRegistry
            // Unregistering first avoids the exception registerSavedStateProvider throws for a key
            // already in use.
            registry.unregisterSavedStateProvider(key)
            registry.registerSavedStateProvider(key) {
                // The provider stays for every later save; OnRecreation registers it again after
                // recreation.
                return@registerSavedStateProvider viewModel.saveState()
            }
            val lifecycle = owner.lifecycle
            attachRecreator(registry, lifecycle)
        }

        private fun attachRecreator(registry: SavedStateRegistry, lifecycle: Lifecycle) {
            val state = lifecycle.currentState
            // In CREATED or DESTROYED the scheduling waits for the next ON_START; in any other
            // state it happens now.
            if (state == Lifecycle.State.INITIALIZED
                || state.isAtLeast(Lifecycle.State.STARTED)
            ) {
                registry.runOnNextRecreation(OnRecreation::class.java)
            } else {
                // Wait until the lifecycle has started
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event === Lifecycle.Event.ON_START) {
                            lifecycle.removeObserver(this)
                            registry.runOnNextRecreation(OnRecreation::class.java)
                        }
                    }
                })
            }
        }
    }

    private fun restoreSavedState(viewModel: ViewModel, owner: SavedStateRegistryOwner) {
        viewModel as SavedStateCreatable
        val registry = owner.savedStateRegistry
        val savedState =
                if (registry.isRestored)
                    registry.consumeRestoredStateForKey(keyFor(viewModel))
                else null

        registerRestorer(viewModel, owner)
        viewModel.restoreState(savedState)

    }

    public class OnRecreation : SavedStateRegistry.AutoRecreated {
        override fun onRecreated(owner: SavedStateRegistryOwner) {
            // The ViewModels found here outlived the recreation, but the new registry has no
            // providers for them; an owner that is not a ViewModelStoreOwner makes this cast
            // throw.
            val store = (owner as ViewModelStoreOwner).viewModelStore
            if (store.keys().isEmpty()) {
                return
            }
            val keys = store.keys()
            for (key: String in keys) {
                val viewModel = store[key]
                if (viewModel is SavedStateCreatable) {
                    registerRestorer(viewModel, owner)
                }
            }

        }


    }
}
