/*
 * Shows a dialog with minute and second pickers whose ranges are set in init by the range helpers.
 * showWithValues presets both pickers and stores the callback before showing. OK sends (minute,
 * second) to the callback and dismisses, while Cancel only dismisses.
 */
package app.dialog.picker

import android.content.Context
import app.compat.setPickerRange0To59
import app.compat.setPickerRange0To999
import app.ui.base.BaseDialog
import layoutbinding.DialogMinuteSecondPickerBinding

/**
 * Two picker. Pick [minute] and [second]
 */
class MinuteSecondPickerDialog(context: Context) : BaseDialog(context) {

    private val binding = inflateViewBinding(DialogMinuteSecondPickerBinding::inflate)

    /**
     * Replaced on each showWithValues call, so a reused dialog reports only to the latest caller.
     */
    var onResult: ((Pair<Int, Int>) -> Unit)? = null

    fun showWithValues(
        minute: Int,
        second: Int,
        onResult: (Pair<Int, Int>) -> Unit
    ) {
        binding.pickerMinute.value = minute
        binding.pickerSecond.value = second

        this.onResult = onResult

        super.show()
    }

    init {
        // Back press and outside touches cannot close it, so only the two buttons end it.
        setCancelable(false)

        binding.pickerMinute.setPickerRange0To999()
        binding.pickerSecond.setPickerRange0To59()

        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnOK.setOnClickListener {
            onResult?.invoke(
                binding.pickerMinute.value to binding.pickerSecond.value
            )
            dismiss()
        }
    }

}
