/*
 * Lets a Fragment or FragmentActivity that owns a view scope obtain the auto end call warning
 * dialog, building it from the right context and storing it in the scope under a fixed key.
 */
package app.ui.warning

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ui.kit.ScopeOwner

interface AutoEndCallDialogOwner : ScopeOwner {

    fun getOrCreateDialog(): AutoEndCallWarningDialog {
        return viewScope.getOrCreate("dialog:warning:auto:end:call") {
            when (this) {
                is Fragment -> {
                    AutoEndCallWarningDialog(requireContext())
                }

                is FragmentActivity -> {
                    AutoEndCallWarningDialog(this)
                }

                else -> {
                    // Any other implementer throws IllegalStateException.
                    error(
                        "Not support get permission for ${this.javaClass.name} "
                    )
                }
            }
        }
    }
}
