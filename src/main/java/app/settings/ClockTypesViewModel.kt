/*
 * Exposes the clock styles as live data. Observers receive nothing until loadItems publishes
 * ClockStyles.styles.
 */
package app.settings

import android.support.di.Inject
import androidx.lifecycle.MutableLiveData
import app.clock.ClockStyles
import injection.Scope
import app.model.ClockType
import livedata.setValueCompat

@Inject(share = Scope.Fragment)
class ClockTypesViewModel {
    val items = MutableLiveData<List<ClockType>>()

    fun loadItems() {
        items.setValueCompat(ClockStyles.styles)
    }
}
