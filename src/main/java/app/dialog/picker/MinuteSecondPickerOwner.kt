/*
 * Lets a screen expose one MinuteSecondPickerDialog that the helper caches in viewScope under a
 * fixed key, built from a Fragment's context or from the Activity itself.
 */
package app.dialog.picker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ui.kit.ScopeOwner

interface MinuteSecondPickerOwner : ScopeOwner {

    val timePicker: MinuteSecondPickerDialog

    object Helpers {

        fun MinuteSecondPickerOwner.getTimePickerDialog() =
                viewScope.getOrCreate("time:picker:dialog") {
                    // Any other owner type throws IllegalStateException.
                    when (val ref = this) {
                        is Fragment -> MinuteSecondPickerDialog(ref.requireContext())
                        is FragmentActivity -> MinuteSecondPickerDialog(ref)
                        else -> error("Not support get permission for ${ref::class.java.name} ")
                    }
                }

    }

}
