/*
 * Adapts a SettingLocalSource to the UserSettings interface through an anonymous object whose
 * getters forward one-to-one to the source. Nothing is copied when the object is made. Each
 * property read goes back to the source, so a value changed there shows up on the next read
 * without building a new object.
 */
package app.feature

import android.support.di.Inject
import app.ads.SettingLocalSource
import injection.Scope
import app.model.UserSettings

@Inject(share = Scope.Singleton)
class ClockSettingsFactory {

    fun createClockSettings(settings: SettingLocalSource): UserSettings =
        object : UserSettings {
            override val clockType: Int
                get() = settings.clockType
            override val hasAutoRecall: Boolean
                get() = settings.hasAutoReCall
            override val clockSize: Int
                get() = settings.clockSize
            override val hasVibrate: Boolean
                get() = settings.hasNotifyVibrate
            override val vibrateTime: Int
                get() = settings.notifyTimeVibrate
            // The interface's notifyBeforeEndCall is fed from the source's notify type, while
            // timeNotifyEndCall below is fed from its notify time.
            override val notifyBeforeEndCall: Int
                get() = settings.notifyTypeBeforeEndCall
            override val timeNotifyEndCall: Int
                get() = settings.notifyTimeBeforeEndCall
            override val minute: Int
                get() = settings.timeMinuteLimit
            override val second: Int
                get() = settings.timeSecondLimit
            override val hasIncoming: Boolean
                get() = settings.isIncomingCall
            override val hasOutgoing: Boolean
                get() = settings.isOutgoingCall
            override val hasBeep: Boolean
                get() = settings.hasBeep
        }

}
