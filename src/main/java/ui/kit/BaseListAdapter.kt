/*
 * Provides a base RecyclerView adapter for holders that implement Bindable. submitList swaps in
 * the whole list and rebinds everything. Full binds pass items[position] to Bindable.bind.
 * Non-empty payloads go to bindPayloads instead. Recycled holders are told through onRecycled.
 */
package ui.kit

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Non-null only between attach and detach.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Null and empty both give a count of zero.
     */
    var items: List<T>? = null


    @SuppressLint("NotifyDataSetChanged")
    open fun submitList(newItems: List<T>?) {
        items = newItems
        // Every visible row is rebound, with no diffing and no animation.
        notifyDataSetChanged()
    }


    override fun getItemCount() = items?.size ?: 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Item animations are turned off, and the view is kept until it is cleared again in onDetachedFromRecyclerView.
        recyclerView.itemAnimator = null
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not Bindable are left unbound.
        val bindable = holder as? Bindable<T> ?: return
        // Requires items to be non-null; the count of zero for a null list keeps this from being
        // reached then.
        bindable.bind(items !![position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The whole payload list goes to bindPayloads and the full bind is skipped.
        if (payloads.isNotEmpty()) {
            (holder as? Bindable<T>)?.bindPayloads(payloads)
        } else {
            // With no payloads, the base call goes on to the two-argument onBindViewHolder above.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? Bindable<T>)?.onRecycled()
    }
}
