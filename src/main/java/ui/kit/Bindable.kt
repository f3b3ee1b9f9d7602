/*
 * Gives the bind contract that BaseListAdapter uses. bind stores the first item it gets. After
 * that, it decides sameness by the holder's ItemComparator if it has one, or else by the old
 * item's ItemPredicate. Without either, every new item replaces the old.
 */
package ui.kit

import androidx.annotation.CallSuper

interface Bindable<T> {
    val item: T?

    @CallSuper
    fun bind(newItem: T) {
        val oldItem = item
        if (oldItem == null) {
            setItem(newItem)
            return
        }
        val sameAs = when {
            // The holder's comparator wins over the item's predicate.
            this is ItemComparator<*> -> (this as ItemComparator<T>).sameAs(oldItem, newItem)
            // Note that the predicate is called on the old item with the new one.
            oldItem is ItemPredicate<*> -> (oldItem as ItemPredicate<T>).test(newItem)
            else -> false
        }
        // replace the item only when it differs from the current one
        if (!sameAs) {
            setItem(newItem)
        }
    }

    fun bindPayloads(payloads: Any?) {}

    fun setItem(item: T)

    fun onRecycled()
}
