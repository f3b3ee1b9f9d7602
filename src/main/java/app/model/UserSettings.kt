/*
 * A read-only set of timer settings that mixes on/off switches with numbers such as clock size,
 * vibration time, minute and second.
 */
package app.model

/** The settings screen's snapshot of the timer settings (ClockSettingsFactory builds it). */
interface UserSettings {
    val clockType: Int
    val hasAutoRecall: Boolean
    val clockSize: Int
    val hasVibrate: Boolean
    val vibrateTime: Int
    val notifyBeforeEndCall: Int
    val timeNotifyEndCall: Int
    val minute: Int
    val second: Int
    val hasIncoming: Boolean
    val hasOutgoing: Boolean
    val hasBeep: Boolean
}
