/*
 * Fires an end-of-call alarm from saved settings: a vibration and, when enabled, the caller's
 * ringtone callback. vibrateIfDue compares the elapsed seconds it receives with a target second
 * and, on a match, calls startAlarm, which uses vibrate. Vibration stops through stopVibration or
 * when the owner's lifecycle is destroyed.
 */
package dev.qt.hdl.calltimer.helpers.media

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import android.support.di.Inject
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.SettingLocalSource
import injection.Scope

@Inject(share = Scope.Singleton)
class Vibrator(
    context: Context,
    private val appCache: SettingLocalSource,
) {
    var vibrator: android.os.Vibrator? = null
        private set

    init {
        // API 31 and up get the default vibrator from VibratorManager; older versions use the
        // deprecated VIBRATOR_SERVICE.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        }
    }

    @SuppressLint("MissingPermission")
    fun vibrateIfDue(owner: LifecycleOwner?, secondElapsed: Long, startRingtone: () -> Unit) {
        val notifyBefore = appCache.notifyTimeBeforeEndCall
        // Total limit in seconds, e.g. 1 minute 30 seconds gives 90.
        val timeLimit = appCache.run {
            appCache.timeMinuteLimit * 60 + appCache.timeSecondLimit
        }
        // If the limit is shorter than the lead, fire one second before the limit (limit 5, lead
        // 15 fires at 4); otherwise fire at the lead capped at 10 (lead 15 fires at 10). Matching
        // is exact, so only a tick with that value fires.
        if (timeLimit < notifyBefore) {
            if (secondElapsed == (timeLimit - 1).toLong()) {
                startAlarm(owner, startRingtone)
            }
        } else { // still have.
            if (secondElapsed == notifyBefore.coerceAtMost(10).toLong()) {
                startAlarm(owner, startRingtone)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun vibrate(owner: LifecycleOwner?, milliseconds: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(milliseconds)
        }

        // inject into live cycle of activity.
        owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            // Each vibrate call registers its own observer, which removes itself and cancels
            // vibration on destroy.
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                vibrator?.cancel()
                super.onDestroy(owner)
            }
        })
    }

    fun startAlarm(owner: LifecycleOwner?, startRingtone: () -> Unit) {
        val timeVibration = appCache.notifyTimeVibrate
        // Vibrates only when hasNotifyVibrate is on; the setting is in seconds, e.g. 3 gives 3000 ms.
        if (appCache.hasNotifyVibrate) {
            vibrate(owner, timeVibration * 1000L)
        }
        // The ringtone starts whether or not vibration is enabled.
        if (appCache.getNotifyTypeBeforeEndCallOne())
            startRingtone()
    }

    fun stopVibration() {
        vibrator?.cancel()
    }
}
