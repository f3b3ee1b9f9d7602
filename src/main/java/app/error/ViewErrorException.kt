/*
 * Names an EditText id and a string resource to show as its error.
 */
package app.error

class ViewErrorException : Throwable() {
    var viewId: Int = 0
    var stringRes: Int = 0
}
