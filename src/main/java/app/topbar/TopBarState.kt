/*
 * Holds a bar's title resource and, once attached, its title view. setTitle then updates the text
 * on screen; before attach it only stores the id for attach to apply.
 */
package app.topbar

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * What a top bar shows. The title can change while the state is on screen.
 */
abstract class TopBarState(@StringRes private var titleRes: Int) {

    private var titleView: TextView? = null

    fun setTitle(@StringRes titleRes: Int) {
        this.titleRes = titleRes
        titleView?.setText(titleRes)
    }

    /** Puts this state's bar into the container and returns its title view. */
    protected abstract fun inflate(inflater: LayoutInflater, container: ViewGroup): TextView

    internal fun attach(inflater: LayoutInflater, container: ViewGroup) {
        // Cleared first, so each attach leaves only this state's bar in the container.
        container.removeAllViews()
        titleView = inflate(inflater, container).apply { setText(titleRes) }
    }
}
