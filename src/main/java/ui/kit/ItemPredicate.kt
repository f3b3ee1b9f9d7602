/*
 * Tests another item against this one for Bindable.bind.
 */
package ui.kit

interface ItemPredicate<T> {
    fun test(item: T): Boolean
}
