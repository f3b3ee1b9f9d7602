/*
 * Adapts BaseListAdapter so subclasses deal only with view bindings: onCreateViewHolder wraps the
 * binding from onCreateHolder in a Holder, and onBindViewHolder unwraps it and hands the item at
 * that position to onBindHolder.
 */
package recycler

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ui.kit.BaseListAdapter

/**
 * A list whose rows are view bindings. Creating the adapter sets it on [view].
 */
abstract class BindingAdapter<T, B : ViewBinding>(view: RecyclerView) : BaseListAdapter<T>() {

    class Holder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    init {
        view.adapter = this
    }

    abstract fun onCreateHolder(parent: ViewGroup): B

    abstract fun onBindHolder(item: T, binding: B, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(onCreateHolder(parent))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // items must be set before any row binds, or the !! throws; the cast holds because every
        // holder comes from onCreateViewHolder above.
        onBindHolder(items!![position], (holder as Holder<B>).binding, position)
    }
}
