/*
 * Default positive-button handler for confirm dialogs; invoking it does nothing.
 */
package app.dialog

object PositiveDismissAction : () -> Unit {
    override fun invoke() {
    }
}
