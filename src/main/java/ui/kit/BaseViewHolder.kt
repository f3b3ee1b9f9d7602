/*
 * Gives a base ViewHolder that stores the bound item for Bindable. Outside code can change item
 * only through setItem, which Bindable.bind calls. The binding constructor takes the binding's
 * root view.
 */
package ui.kit

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseViewHolder<T> :
    RecyclerView.ViewHolder,
    Bindable<T> {
    final override var item: T? = null
        private set

    constructor(binding: ViewBinding) : this(binding.root)
    constructor(itemView: View) : super(itemView)

    override fun bindPayloads(payloads: Any?) {
        super.bindPayloads(payloads)
    }

    @CallSuper
    override fun bind(newItem: T) {
        // Subclasses must call this so the stored item is updated.
        super.bind(newItem)
    }

    override fun setItem(item: T) {
        this.item = item
    }

    override fun onRecycled() {
        // do nothing
    }
}
