/*
 * Saves a ViewState under one key in the owner's SavedStateRegistry and hands the restored Bundle
 * back once.
 */
package ui.kit

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner

class ViewStateSaver(
    private val owner: SavedStateRegistryOwner,
    private val key: String,
    val viewStateGetter: () -> ViewState
) : BundleProvider {

    init {
        // Registering the same key twice on one registry throws.
        owner.savedStateRegistry.registerSavedStateProvider(key) {
            Bundle().apply {
                viewStateGetter().saveTo(this)
            }
        }
    }

    override fun consumeState(): Bundle? {
        // Returns the bundle only on the first call and null afterward; calling it before the
        // registry is restored throws.
        return owner.savedStateRegistry.consumeRestoredStateForKey(key)
    }
}
