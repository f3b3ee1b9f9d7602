/*
 * restoreState may receive null, meaning there is no saved state to restore.
 */
package viewmodel

import android.os.Bundle

/** A view model that keeps its own state across process death (SavableViewModelFactory). */
interface SavedStateCreatable {
    fun saveState(): Bundle
    fun restoreState(state: Bundle?)
}
