/*
 * Gives Activities, ViewGroups and Fragments a ViewScope tied to a root view group. The getter
 * finds that view group and caches the scope in its R.id.view_scope tag. Every later access for
 * the same view group returns the same ViewScope.
 */
package ui.kit

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dev.qt.hdl.calltimer.R

interface ScopeOwner {
    val viewScope: ViewScope
        get() {
            val viewGroup: ViewGroup = when (this) {
                is Activity -> {
                    // The activity's content root.
                    findViewById(android.R.id.content)
                }
                is ViewGroup -> {
                    this
                }
                is Fragment -> {
                    // Throws if the fragment has no view yet, or if its root is not a ViewGroup.
                    requireView() as ViewGroup
                }
                else -> {
                    error("${javaClass.name} is not ContextOwner")
                }
            }
            // The scope is cached on the view itself, so it lives exactly as long as that view.
            var vs = viewGroup.getTag(R.id.view_scope) as? ViewScope
            if (vs == null) {
                vs = ViewScope(viewGroup)
                viewGroup.setTag(R.id.view_scope, vs)
            }
            return vs
        }

}
