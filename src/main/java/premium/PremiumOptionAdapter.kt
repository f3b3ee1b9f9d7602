/*
 * Shows payment options as rows in a list where at most one row is selected at a time, keeping
 * that state on the items themselves through Selectable. Tapping a row clears every selection,
 * marks the tapped item and redraws the rows. The owning screen reads the current choice back
 * through findSelected.
 */
package premium

import android.annotation.SuppressLint
import android.support.core.view.inflateViewBinding
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.compat.setThrottledClickListener
import app.compat.setVisibilityWithAction
import layoutbinding.PremiumOptionViewBinding
import model.PaymentOption
import recycler.BindingAdapter
import app.selection.Selectable

class PremiumOptionAdapter(view: RecyclerView) : BindingAdapter<PaymentOption, PremiumOptionViewBinding>(view) {

    override fun onBindHolder(item: PaymentOption, binding: PremiumOptionViewBinding, position: Int) {
        // Every item must also implement Selectable, or this cast throws.
        val selected = (item as Selectable).isSelected
        binding.root.isSelected = selected
        binding.root.setThrottledClickListener {
            // Tapping the selected row again does nothing, so a row cannot be deselected by
            // tapping.
            if (item.isSelected) return@setThrottledClickListener // This item is already selected
            clearSelection()
            // clearSelection has just set this item to false, so the toggle always leaves it
            // selected.
            item.isSelected = !item.isSelected
            notifyItemChanged(position)
        }
        binding.txtName.isSelected = selected
        binding.txtName.text = item.name
        binding.txtPrice.isSelected = selected
        binding.txtPrice.text = item.price
        binding.viewPopular.setVisibilityWithAction(item.hasPopular)
        binding.txtSave.text = item.saving
        // The savings label is hidden when saving is an empty string.
        binding.txtSave.setVisibilityWithAction(item.saving.isNotEmpty())
    }

    override fun onCreateHolder(parent: ViewGroup): PremiumOptionViewBinding {
        return parent.inflateViewBinding(PremiumOptionViewBinding::inflate)
    }

    /**
     * Returns the first selected item, or null when the list is null, empty or has no selection.
     */
    fun findSelected(): PaymentOption? {
        return if (!items.isNullOrEmpty()) {
            items!!.filter { (it as Selectable).isSelected }.getOrNull(0)
        } else {
            null
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        // Clears every item and redraws every row, because any row may have held the old
        // selection.
        items?.forEach { (it as Selectable).isSelected = false }
        notifyDataSetChanged()
    }

}
