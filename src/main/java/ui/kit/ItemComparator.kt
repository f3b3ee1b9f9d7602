/*
 * Tells whether two items count as the same for Bindable.bind.
 */
package ui.kit

interface ItemComparator<T> {
    fun sameAs(item1: T, item2: T): Boolean
}
