package app.settings

import android.support.di.Inject
import androidx.lifecycle.v_2
import app.clock.ClockStyles
import injection.Scope
import app.model.ClockType
import livedata.setValueCompat

@Inject(share = Scope.Fragment)
class ClockTypesViewModel {
    val items = v_2<List<ClockType>>()

    /**
     * Each call replaces the published list with a fresh one.
     */
    fun loadItems() {
        items.setValueCompat(ClockStyles.getStyles())
    }
}
