/*
 * Each item carries its own mutable selection flag, which callers set and clear.
 */
package app.selection

/** A list item that can be the selected one. */
interface Selectable {
    var isSelected: Boolean
}
