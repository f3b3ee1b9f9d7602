/*
 * Checks Google Play for an app update and starts Play's immediate update flow when one is
 * available and allowed. checkForUpdate builds an IntentSenderForResultStarter that forwards
 * Play's intent sender to launchUpdateFlow. That sends it through the caller's
 * ActivityResultLauncher, so the outcome reaches the launcher's callback. In every other case,
 * including a failed lookup, onContinue is invoked so the caller can go on.
 */
package app.core2

import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.common.IntentSenderForResultStarter
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import dev.qt.hdl.calltimer.base.BaseActivity

class InAppUpdater(
    private val baseActivity: BaseActivity
) {
    /**
     * Created lazily, so an AppUpdateManager is only made once checkForUpdate is first called.
     */
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(baseActivity) }

    fun checkForUpdate(
        inAppUpdateLauncher: ActivityResultLauncher<IntentSenderRequest>,
        onContinue: () -> Unit
    ) {
        val starter = IntentSenderForResultStarter { intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options ->
            launchUpdateFlow(
                inAppUpdateLauncher = inAppUpdateLauncher,
                intentSender = intentSender,
                requestCode = requestCode,
                fillInIntent = fillInIntent,
                flagsMask = flagsMask,
                flagsValues = flagsValues,
                extraFlags = extraFlags
            )
        }

        // onContinue runs when no immediate update is both available and allowed, and when the
        // lookup fails (no Play Store), as with no update.
        appUpdateManager.appUpdateInfo.addOnFailureListener { onContinue.invoke() }.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                // Play calls the starter with the update's intent sender. The request code reaches
                // the starter, but launchUpdateFlow ignores it because the launcher handles its
                // own result.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    starter,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    UPDATE_REQUEST_CODE
                )
            } else {
                onContinue.invoke()
            }
        }
    }

    companion object {
        private const val UPDATE_REQUEST_CODE = 298

        private fun launchUpdateFlow(
            inAppUpdateLauncher: ActivityResultLauncher<IntentSenderRequest>,
            intentSender: IntentSender,
            requestCode: Int,
            fillInIntent: Intent?,
            flagsMask: Int,
            flagsValues: Int,
            extraFlags: Int,
        ) {
            // IntentSenderRequest.Builder.setFlags takes the values first and the mask second, the
            // reverse of the order in the starter's parameters.
            inAppUpdateLauncher.launch(
                IntentSenderRequest
                    .Builder(intentSender)
                    .setFillInIntent(fillInIntent)
                    .setFlags(flagsValues, flagsMask)
                    .build()
            )
        }
    }
}
