/*
 * Chooses the range and title NumberPickerDialog applies; NONE hides its controls.
 */
package app.dialog.picker

enum class PickerType {

    NONE,

    VIBRATE_TIME,

    NOTIFY_TIME;

}
