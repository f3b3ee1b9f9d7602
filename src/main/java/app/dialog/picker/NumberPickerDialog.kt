/*
 * Shows a non-cancelable single-number picker dialog whose range and title follow a PickerType.
 * showPicker applies the type, presets the value and stores the callback, then shows it. OK passes
 * the picked number to the callback and dismisses, while Cancel only dismisses.
 */
package app.dialog.picker

import android.content.Context
import app.compat.makeGone
import app.compat.setPickerRange10To300
import app.compat.setPickerRange1To30
import app.ui.base.BaseDialog
import dev.qt.hdl.calltimer.R
import layoutbinding.DialogNumberPickerBinding

/**
 * The number picker dialog.
 */
class NumberPickerDialog(context: Context) : BaseDialog(context) {

    private val binding = inflateViewBinding(DialogNumberPickerBinding::inflate)

    var onResult: ((Int) -> Unit)? = null

    fun showPicker(type: PickerType, value: Int, onResult: (Int) -> Unit) {
        // The range is applied before the value, so the value is set against this type's limits
        // rather than a previous one.
        applyType(type)

        binding.numberPicker.value = value

        this.onResult = onResult

        super.show()
    }

    /**
     * NONE falls to the else branch; the two typed branches never make the hidden views visible
     * again.
     */
    fun applyType(type: PickerType) {
        binding.apply {
            when (type) {
                PickerType.VIBRATE_TIME -> {
                    numberPicker.setPickerRange1To30()
                    titleText.setText(R.string.vibrate_time)
                }
                PickerType.NOTIFY_TIME -> {
                    numberPicker.setPickerRange10To300()
                    titleText.setText(R.string.time_notify_end_call)
                }
                else -> {
                    // Unsupported type: hide the picker controls entirely
                    btnCancel.makeGone()
                    btnOK.makeGone()
                    numberPicker.makeGone()
                    txtUnit.makeGone()
                }
            }
        }
    }

    init {
        setCancelable(false)

        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnOK.setOnClickListener {
            // Reads the value at click time, so scrolling done before OK counts.
            onResult?.invoke(binding.numberPicker.value)
            dismiss()
        }
    }

}
