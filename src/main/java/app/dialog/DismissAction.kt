/*
 * Default click handler for message dialogs; invoking it does nothing.
 */
package app.dialog

object DismissAction : () -> Unit {
    override fun invoke() {
    }
}
