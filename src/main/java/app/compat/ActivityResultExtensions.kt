/*
 * Wraps the AndroidX Activity Result API so that fragments and activities built on the project's
 * base classes can register result handlers in one call, and so that a ringtone pick can be read
 * back. Each register helper returns a launcher that the caller keeps and later launches. As with
 * registerForActivityResult itself, the helpers must be called before the host is started, usually
 * during construction or creation.
 */
package app.compat

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import app.ui.base.BaseFragment
import dev.qt.hdl.calltimer.base.BaseActivity

fun BaseFragment.registerResult(result: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(StartActivityForResult()) { result(it) }
}

fun BaseActivity.registerActivityResult(result: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(StartActivityForResult()) { result(it) }
}

/**
 * Results with any code other than RESULT_OK, including cancellation, are dropped without calling
 * the handler.
 */
fun BaseFragment.registerSuccessResult(success: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            success(it)
        }
    }
}

/**
 * Yields null when the result carries no Intent or the Intent has no picked-ringtone extra.
 */
fun ActivityResult.getPickedRingtoneUri(): Uri? {
    return data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
}

/**
 * Meant for IntentSender flows; RESULT_OK runs success, and any other code, such as
 * RESULT_CANCELED, runs failed.
 */
fun BaseActivity.registerSuccessOrFailed(
    success: () -> Unit, failed: () -> Unit
): ActivityResultLauncher<IntentSenderRequest> {
    return registerForActivityResult(StartIntentSenderForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            success()
        } else {
            failed()
        }
    }
}
