/*
 * Non-cancelable warning dialog whose text puts the device's Android release, in red, between two
 * string resources. Tapping OK passes the checkbox state to a caller-supplied callback and then
 * dismisses.
 */
package app.ui.warning

import android.content.Context
import android.os.Build
import android.view.View
import app.compat.setHtmlText
import app.compat.setThrottledClickListener
import app.ui.base.BaseDialog
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.databinding.DialogWarningAutoEndCallBinding

class AutoEndCallWarningDialog(context: Context) : BaseDialog(context) {

    /**
     * Inflated in this property initializer, which runs before init, so the content exists when
     * init looks up btnOk.
     */
    private val binding = inflateViewBinding(DialogWarningAutoEndCallBinding::inflate)
    private var onResultListener: ((Boolean) -> Unit)? = null

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setWarningText()
        // The listener is read at click time, so showWithResult can set it after construction.
        findViewById<View>(R.id.btnOk).setThrottledClickListener {
            onResultListener?.invoke(binding.checkBox.isChecked)
            dismiss()
        }
    }

    private fun setWarningText() {
        val warningPrefix = context.getString(R.string.warning_not_auto_end_call_1)
        val warningCode    = Build.VERSION.RELEASE
        val warningSuffix  = context.getString(R.string.warning_not_auto_end_call_2)

        binding.txtContent.setHtmlText(
            "$warningPrefix<font color='red'>$warningCode</font>$warningSuffix"
        )
    }

    /**
     * A plain show() leaves the listener null, so OK only dismisses.
     */
    fun showWithResult(onResult: (Boolean) -> Unit) {
        onResultListener = onResult
        super.show()
    }
}
