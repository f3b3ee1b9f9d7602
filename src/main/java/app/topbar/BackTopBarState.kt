/*
 * A top bar state with a back button wired to the given callback; TopBarState fills in the title
 * view that inflate returns.
 */
package app.topbar

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.compat.setThrottledClickListener
import layoutbinding.TopBarSimpleViewBinding

/**
 * A bar with a back button and a title.
 */
class BackTopBarState(
    @StringRes titleRes: Int,
    private val onBackClick: () -> Unit
) : TopBarState(titleRes) {

    override fun inflate(inflater: LayoutInflater, container: ViewGroup): TextView {
        // attachToRoot is true, so the bar joins the container as it inflates.
        val binding = TopBarSimpleViewBinding.inflate(inflater, container, true)
        binding.backButton.setThrottledClickListener { onBackClick() }
        return binding.titleText
    }
}
