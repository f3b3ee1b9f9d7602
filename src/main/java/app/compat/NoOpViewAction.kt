/*
 * Stateless singleton View callback that ignores the view it gets and does nothing.
 */
package app.compat

import android.view.View

internal object NoOpViewAction : (View) -> Unit {
    override fun invoke(view: View) = Unit
}
