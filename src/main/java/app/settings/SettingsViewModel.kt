/*
 * Lets the settings screen change user preferences by writing each value straight into the local
 * settings source, and publishes a combined snapshot built by the settings factory. settingsState
 * is rebuilt only when refreshSettings is called, so after any setter its observers still hold the
 * old values until that call. The incoming and outgoing call flags can be read directly or
 * observed through the source's live data.
 */
package app.settings

import android.support.di.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.SettingLocalSource
import injection.Scope
import app.feature.ClockSettingsFactory
import app.model.UserSettings
import livedata.setValueCompat

@Inject(share = Scope.Fragment)
class SettingsViewModel(
    private val settingFactory: ClockSettingsFactory,
    private val settingsLocalSource: SettingLocalSource
) {
    val settingsState = MutableLiveData<UserSettings>()

    fun setClockSize(value: Int) {
        settingsLocalSource.clockSize = value
    }

    fun setClockType(value: Int) {
        settingsLocalSource.clockType = value
    }

    fun setNotifyTypeBeforeEndCall(value: Int) {
        settingsLocalSource.notifyTypeBeforeEndCall = value
    }

    fun setNotifyTimeBeforeEndCall(value: Int) {
        settingsLocalSource.notifyTimeBeforeEndCall = value
    }

    fun setNotifyTimeVibrate(value: Int) {
        settingsLocalSource.notifyTimeVibrate = value
    }

    /**
     * first is stored as the minute limit and second as the second limit, so (2, 30) stores 2
     * minutes and 30 seconds.
     */
    fun setTimeLimit(it: Pair<Int,Int>) {
        settingsLocalSource.timeMinuteLimit = it.first
        settingsLocalSource.timeSecondLimit = it.second
    }

    fun setHasBeep(value: Boolean) {
        settingsLocalSource.hasBeep = value
    }

    fun isIncomingCall(): Boolean {
        return settingsLocalSource.isIncomingCall
    }

    fun updateIncomingCall(value: Boolean) {
        settingsLocalSource.updateIncomingCall(value)
    }

    fun isOutgoingCall(): Boolean {
        return settingsLocalSource.isOutgoingCall
    }

    fun updateOutgoingCall(value: Boolean) {
        settingsLocalSource.updateOutgoingCall(value)
    }

    fun setHasAutoReCall(value: Boolean) {
        settingsLocalSource.hasAutoReCall = value
    }

    fun setHasNotifyVibrate(value: Boolean) {
        settingsLocalSource.hasNotifyVibrate = value
    }

    fun resetSettings() {
        settingsLocalSource.refreshCallState()
    }

    @Suppress("UNCHECKED_CAST")
    fun observeIncomingCall(): LiveData<Boolean> {
        return settingsLocalSource.incomingCallLiveData as LiveData<Boolean>
    }

    @Suppress("UNCHECKED_CAST")
    fun observeOutgoingCall(): LiveData<Boolean> {
        return settingsLocalSource.outgoingCallLiveData as LiveData<Boolean>
    }

    fun refreshSettings() {
        // Builds a fresh UserSettings from the source's current state and publishes it. Call this
        // after the setters to make their values observable.
        settingsState.setValueCompat(settingFactory.createClockSettings(settingsLocalSource))
    }
}
