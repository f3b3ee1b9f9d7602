/*
 * Turns a Throwable into a UI response for an activity or a fragment. Both public entry points
 * find the hosting BaseActivity and hand off to one private dispatcher. Field errors go onto an
 * EditText, resource and other errors go to the activity's dialog helper, and expiry calls setNull
 * on the activity's state.
 */
package app.error

import android.app.Activity
import android.content.Context
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.ui.ErrorDispatcher
import app.ui.base.BaseFragment
import dev.qt.hdl.calltimer.base.BaseActivity
import livedata.setNull

class ErrorHandler {
    fun handleActivityError(activity: BaseActivity, error: Throwable) {
        showError(activity, activity, error)
    }
    fun handleFragmentError(fragment: BaseFragment, error: Throwable) {
        // A fragment not hosted by a BaseActivity throws IllegalStateException, so it never
        // reaches the dialog.
        val activity = fragment.activity as? BaseActivity
            ?: throw IllegalStateException("Fragment should be part of AppActivity")
        showError(activity, fragment, error)
    }

    private fun showError(activity: BaseActivity, view: ErrorDispatcher, error: Throwable) {
        // A dispatcher that is not a Fragment is cast to Context, so it must be one, as an
        // activity is.
        val context =
            if (view is Fragment) view.requireContext() else view as Context

        when (error) {
            is ViewErrorException -> {
                val field =
                    if (view is BaseFragment) {
                        view.requireView().findViewById<EditText>(error.viewId)
                    } else {
                        (view as Activity).findViewById<EditText>(error.viewId)
                    }
                field.apply {
                    // The message is set as the field's inline error and the field takes focus, so
                    // no dialog is shown.
                    this.error = context.getString(error.stringRes)
                    requestFocus()
                }
            }
            is StringResException -> {
                activity.dialogHelper.showError(error.messageRes)
            }
            is ExpiredException -> {
                // Expiry shows no message.
                activity.stateProvider.state().setNull()
            }
            else -> {
                activity.dialogHelper.showErrorText(error.message)
            }
        }
    }
}
