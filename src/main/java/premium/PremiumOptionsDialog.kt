/*
 * Bottom dialog that lists payment options and reports the user's choice. When Accept is tapped,
 * the dialog closes and then the listener receives the cycle set earlier, paired with the selected
 * option's id. If no option is selected, "premium_monthly" is sent instead.
 */
package premium

import android.content.Context
import app.compat.setThrottledClickListener
import dev.qt.hdl.calltimer.R
import app.ui.base.BottomDialog
import app.dto.PremiumDto
import layoutbinding.DialogPremiumOptionsBinding
import model.PaymentOption

class PremiumOptionsDialog(context: Context) : BottomDialog(context) {

    private val binding = inflateContent(DialogPremiumOptionsBinding::inflate)
    private lateinit var adapter: PremiumOptionAdapter

    private var selectedCycle: PremiumDto? = null

    private var selectionListener: ((Pair<PremiumDto?, String>) -> Unit)? = null

    init {
        // The back key and taps outside are ignored, so only the two buttons close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        adapter = PremiumOptionAdapter(binding.rcvPackage)
        binding.btnBack.setThrottledClickListener {
            dismiss()
        }
        binding.btnAccept.setThrottledClickListener {
            dismiss()
            // The cycle is null if setSelectedCycle was never called; nothing is reported if no
            // listener was set.
            selectionListener?.invoke(selectedCycle to (adapter.findSelected()?.id ?: "premium_monthly"))
        }
    }

    fun setItems(its: List<PaymentOption>) {
        adapter.submitList(its)
    }

    fun setSelectionListener(onListener: (Pair<PremiumDto?, String>) -> Unit) {
        selectionListener = onListener
    }

    fun setSelectedCycle(cycle: PremiumDto?) {
        selectedCycle = cycle
        // A non-null cycle switches the heading to the renewal wording.
        binding.cycleText.setText(if (cycle == null) R.string.title_payment_cycle else R.string.title_payment_cycle_renewal)
    }

}
