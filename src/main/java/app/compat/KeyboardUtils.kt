/*
 * Hides the soft keyboard for an activity, or for a single view via its window token.
 */
package app.compat

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * When nothing has focus, a new View stands in as the receiver.
 */
fun Activity.hideKeyboard() {
    (currentFocus ?: View(this)).hideKeyboardFor()
}

fun View.hideKeyboardFor() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        windowToken, 0
    )
}
