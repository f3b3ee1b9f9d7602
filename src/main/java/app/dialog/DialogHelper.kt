/*
 * Builds and shows single-button message dialogs and two-button confirm dialogs on the given
 * context. Each named show method resolves string resources and hands them to showMessageDialog or
 * showConfirmDialog. Those call createDialog to put a fresh AlertDialog in the dialog field, then
 * set the title, message and buttons. They color the buttons once the dialog is shown, then show
 * it. The dialog field holds only the most recently created dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import androidx.annotation.StringRes
import app.compat.getColorCompat
import dev.qt.hdl.calltimer.R

class DialogHelper(val context: Context) {

    /**
     * Null until the first show call; replaced by every createDialog call.
     */
    var dialog: AlertDialog? = null

    fun showUpgradeError(onPositiveClickListener: () -> Unit) {
        // The positive button dismisses and then runs the callback; cancelable keeps its false
        // default, so back press cannot close this dialog.
        showMessageDialog(
            message = context.getString(R.string.error_upgrade_premium_cloud_store),
            title = context.getString(R.string.title_upgrade_premium_error, "404"),
            positive = context.getString(R.string.all_send_email),
            onClickListener = onPositiveClickListener
        )
    }

    /**
     * This, showErrorText, showNotification and showMessage pass no listener, so OK falls back to
     * DismissAction and only dismisses.
     */
    fun showError(@StringRes message: Int) {
        showMessageDialog(
            message = context.getString(message),
            title = context.getString(R.string.error),
            positive = context.getString(R.string.all_ok)
        )
    }

    fun showErrorText(message: String?) {
        showMessageDialog(
            message = message,
            title = context.getString(R.string.error),
            positive = context.getString(R.string.all_ok)
        )
    }

    fun showNotification(@StringRes message: Int) {
        showMessageDialog(
            message = context.getString(message),
            title = context.getString(R.string.all_notification),
            positive = context.getString(R.string.all_ok)
        )
    }

    fun showMessage(@StringRes title: Int, @StringRes message: Int, @StringRes positive: Int) {
        showMessageDialog(
            message = context.getString(message),
            title = context.getString(title),
            positive = context.getString(positive)
        )
    }

    /**
     * cancelable defaults to false, so only a caller passing true lets back press close the
     * dialog; onClickListener defaults to the no-op DismissAction.
     */
    fun showMessageDialog(
        title: String?, message: String?, positive: String?, cancelable: Boolean = false,
        onClickListener: (() -> Unit) = DismissAction
    ) {
        // Must run first, because every following step acts on the dialog field it assigns.
        createDialog()
        dialog?.setTitle(title)
        dialog?.setCancelable(cancelable)
        dialog?.setMessage(message)
        dialog?.setButton(AlertDialog.BUTTON_POSITIVE, positive) { dialog, _ ->
            dialog.dismiss()
            // Dismissal comes before the callback, so a callback that opens another dialog through
            // this helper does so after this one is closed.
            onClickListener()
        }
        // Buttons exist only once the dialog is shown, so the accent color is applied in the show
        // listener rather than right after setButton, to the dialog that was shown.
        dialog?.setOnShowListener { shown ->
            (shown as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(context.getColorCompat(R.color.colorAccent))
        }

        dialog?.show()
    }

    /**
     * Lollipop and later get the Material Components light alert theme; older versions use the
     * context's default dialog theme.
     */
    fun createDialog() {
        dialog = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(context, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
        else AlertDialog.Builder(context)).create()
    }

    fun showChangeDeviceNew(onPositiveClickListener: () -> Unit) {
        showConfirmDialog(
            R.string.title_change_device_new, R.string.message_change_device_new,
            R.string.btn_agree, R.string.all_cancel, onPositiveClickListener
        )
    }

    fun showWelcomeBack(onPositiveClickListener: () -> Unit) {
        showConfirmDialog(
            R.string.title_welcome_come_back, R.string.msg_premium_renewal_long,
            R.string.btn_continue, R.string.all_later, onPositiveClickListener
        )
    }

    fun showPhonePermission(onPositiveClickListener: () -> Unit) {
        // API 33 (Android 13) and later get a separate phone-state permission message.
        showConfirmDialog(
            R.string.title_allow_permission, if (Build.VERSION.SDK_INT >= 33)
                R.string.msg_permission_phone_state_13
            else {
                R.string.msg_permission_phone_state
            },
            R.string.btn_continue, R.string.all_skip, onPositiveClickListener
        )
    }

    /**
     * The only caller that sets grayPositive, so its positive button is gray and Cancel takes the
     * accent color.
     */
    fun showLogout(onPositiveClickListener: () -> Unit) {
        showConfirmDialog(
            titleRes = 0, messageRes = R.string.msg_logout,
            positiveRes = R.string.all_logout, negativeRes = R.string.all_cancel,
            onPositiveClickListener = onPositiveClickListener,
            grayPositive = true
        )
    }

    fun showPremiumRenewal(onPositiveClickListener: () -> Unit) {
        showConfirmDialog(
            R.string.title_premium_renewal, R.string.msg_premium_renewal,
            R.string.btn_continue, R.string.all_later, onPositiveClickListener
        )
    }

    fun showDeleteAccount(onPositiveClickListener: () -> Unit) {
        showConfirmDialog(
            R.string.all_delete_account, R.string.msg_delete_account,
            R.string.all_delete, R.string.all_cancel, onPositiveClickListener
        )
    }

    // A titleRes of 0 leaves the dialog without a title
    @SuppressLint("SuspiciousIndentation")
    fun showConfirmDialog(
        @StringRes titleRes: Int = 0, @StringRes messageRes: Int, @StringRes positiveRes: Int,
        @StringRes negativeRes: Int, onPositiveClickListener: () -> Unit = PositiveDismissAction,
        grayPositive: Boolean = false
    ) {
        createDialog()
        if (titleRes != 0) {
            dialog?.setTitle(titleRes)
        }
        // Confirm dialogs are never cancelable, so the user has to pick one of the two buttons.
        dialog?.setCancelable(false)

        dialog?.setMessage(context.getString(messageRes))
        // Both buttons dismiss, but only this one also runs the callback, whose default
        // PositiveDismissAction does nothing more.
        dialog?.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(positiveRes))
        { dialog, _ ->
            dialog.dismiss()
            onPositiveClickListener()
        }

        dialog?.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            context.getString(negativeRes)
        ) { dialog, which ->
            dialog.dismiss()
        }
        // grayPositive swaps the two colors: false gives an accent positive and a gray negative,
        // true gives a gray positive and an accent negative.
        dialog?.setOnShowListener { shown ->
            (shown as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(context.getColorCompat(if (grayPositive) R.color.gray else R.color.colorAccent))
            shown.getButton(AlertDialog.BUTTON_NEGATIVE)
                ?.setTextColor(context.getColorCompat(if (grayPositive) R.color.colorAccent else R.color.gray))
        }

        dialog?.show()
    }
}
