/*
 * A top bar state with a message button and a second button, each wired to its own callback. The
 * inflated title view goes back to TopBarState, which sets the title and later updates it.
 */
package app.topbar

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.compat.setThrottledClickListener
import layoutbinding.TopBarMainViewBinding

/**
 * The main bar: a title, a message button and a second button.
 */
class MessageTopBarState(
    @StringRes title: Int,
    private val onMessage: () -> Unit,
    private val onShare: () -> Unit
) : TopBarState(title) {

    override fun inflate(inflater: LayoutInflater, container: ViewGroup): TextView {
        // Added to the container as it inflates.
        val binding = TopBarMainViewBinding.inflate(inflater, container, true)
        binding.messageButton.setThrottledClickListener { onMessage() }
        binding.shareButton.setThrottledClickListener { onShare() }
        return binding.titleText
    }
}
