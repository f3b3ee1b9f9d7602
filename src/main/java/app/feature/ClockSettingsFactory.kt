package app.feature

import android.support.di.Inject
import app.ads.SettingLocalSource
import injection.Scope
import app.view.UserSettings

@Inject(share = Scope.Singleton)
class ClockSettingsFactory {

    /**
     * Getters read settings on every access, so later changes in the source show without
     * rebuilding. notifyBeforeEndCall holds the notify type, timeNotifyEndCall its time; minute
     * and second come from the limit fields.
     */
    fun createClockSettings(settings: SettingLocalSource): UserSettings =
        object : UserSettings {
            override val clockType: Int
                get() = settings.clockType2
            override val hasAutoRecall: Boolean
                get() = settings.hasAutoReCall2
            override val clockSize: Int
                get() = settings.clockSize2
            override val hasVibrate: Boolean
                get() = settings.hasNotifyVibrate2
            override val vibrateTime: Int
                get() = settings.notifyTimeVibrate2
            override val notifyBeforeEndCall: Int
                get() = settings.notifyTypeBeforeEndCall2
            override val timeNotifyEndCall: Int
                get() = settings.notifyTimeBeforeEndCall2
            override val minute: Int
                get() = settings.timeMinuteLimit2
            override val second: Int
                get() = settings.timeSecondLimit2
            override val hasIncoming: Boolean
                get() = settings.isIncomingCall
            override val hasOutgoing: Boolean
                get() = settings.isOutgoingCall
            override val hasBeep: Boolean
                get() = settings.hasBeep2
        }

}
