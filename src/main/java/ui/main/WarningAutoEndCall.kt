/*
 * Screens observe warningLiveData for a value-less event; start fires it only when both the API
 * level check and the stored hasWarningEndCall flag pass, and set is the only writer of that flag
 * here.
 */
package ui.main

import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.ads.AppInstructionPrefs
import livedata.SingleLiveEvent
import livedata.setNull

/**
 * From Android 9 the hidden telephony call that ends a call at the limit is refused, so the user
 * is warned once per start until the warning is turned off.
 */
class WarningAutoEndCall(private val instructions: AppInstructionPrefs) {
    private val warning = SingleLiveEvent<Any>()

    fun warningLiveData(): MutableLiveData<Any> = warning

    fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && instructions.hasWarningEndCall) {
            warning.setNull()
        }
    }

    fun set(enabled: Boolean) {
        instructions.hasWarningEndCall = enabled
    }
}
