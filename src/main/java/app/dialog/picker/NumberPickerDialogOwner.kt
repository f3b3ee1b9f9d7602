/*
 * Lets a screen expose two separate NumberPickerDialogs, one for notify time and one for vibrate
 * time. Each helper caches its dialog in viewScope under its own key. It builds that dialog from a
 * Fragment's context or from the Activity itself.
 */
package app.dialog.picker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ui.kit.ScopeOwner

interface NumberPickerDialogOwner : ScopeOwner {

    val notifyTimer: NumberPickerDialog

    val vibrateTimer: NumberPickerDialog

    object Helpers {

        /**
         * Separate keys keep the notify and vibrate dialogs apart, so applying one type never
         * reconfigures the other's instance.
         */
        fun NumberPickerDialogOwner.getNotifyPickerDialog() =
                viewScope.getOrCreate("notify:picker:dialog") {
                    // Owners that are neither Fragment nor FragmentActivity throw
                    // IllegalStateException.
                    when (val ref = this) {
                        is Fragment -> NumberPickerDialog(ref.requireContext())
                        is FragmentActivity -> NumberPickerDialog(ref)
                        else -> error("Not support get permission for ${ref::class.java.name} ")
                    }
                }

        fun NumberPickerDialogOwner.getVibratePickerDialog() =
                viewScope.getOrCreate("vibrate:picker:dialog") {
                    when (val ref = this) {
                        is Fragment -> NumberPickerDialog(ref.requireContext())
                        is FragmentActivity -> NumberPickerDialog(ref)
                        else -> error("Not support get permission for ${ref::class.java.name} ")
                    }
                }

    }

}
