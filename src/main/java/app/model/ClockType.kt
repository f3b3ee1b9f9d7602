/*
 * Describes a clock style as an id plus two resource ids.
 */
package app.model

/** A clock style of the settings pager (ClockStyles): its id, title and picture. */
interface ClockType {
    val id: Int
    val titleRes: Int
    val photoRes: Int
}
