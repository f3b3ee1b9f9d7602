/*
 * The fields one welcome page needs: an id and three resource ids.
 */
package app.view

/** One page of the welcome: its title, text and icon. */
interface MenuItem {
    val id: Int
    val titleRes: Int
    val contentRes: Int
    val iconRes: Int
}
