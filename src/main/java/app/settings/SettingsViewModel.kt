package app.settings

import android.support.di.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.v_2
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
    /**
     * Only refreshSettings updates this. The setters write to the local source without touching
     * it, so call refreshSettings to see their changes.
     */
    val settingsState = v_2<UserSettings>()

    fun setClockSize(value: Int) {
        settingsLocalSource.setClockSize(value)
    }

    fun setClockType(value: Int) {
        settingsLocalSource.setClockType(value)
    }

    fun setNotifyTypeBeforeEndCall(value: Int) {
        settingsLocalSource.setNotifyTypeBeforeEndCall(value)
    }

    fun setNotifyTimeBeforeEndCall(value: Int) {
        settingsLocalSource.setNotifyTimeBeforeEndCall(value)
    }

    fun setNotifyTimeVibrate(value: Int) {
        settingsLocalSource.setNotifyTimeVibrate(value)
    }

    /**
     * first is minutes and second is seconds, written as two separate updates.
     */
    fun setTimeLimit(it: Pair<Int,Int>) {
        settingsLocalSource.setTimeMinuteLimit(it.first)
        settingsLocalSource.setTimeSecondLimit(it.second)
    }

    fun setHasBeep(value: Boolean) {
        settingsLocalSource.setHasBeep(value)
    }

    fun isIncomingCall(): Boolean {
        return settingsLocalSource.isIncomingCall()
    }

    fun updateIncomingCall(value: Boolean) {
        settingsLocalSource.updateIncomingCall(value)
    }

    fun isOutgoingCall(): Boolean {
        return settingsLocalSource.isOutgoingCall()
    }

    fun updateOutgoingCall(value: Boolean) {
        settingsLocalSource.updateOutgoingCall(value)
    }

    fun setHasAutoReCall(value: Boolean) {
        settingsLocalSource.setHasAutoReCall(value)
    }

    fun setHasNotifyVibrate(value: Boolean) {
        settingsLocalSource.setHasNotifyVibrate(value)
    }

    fun resetSettings() {
        // Delegates to refreshCallState; settingsState is not rebuilt here.
        settingsLocalSource.refreshCallState()
    }

    fun observeIncomingCall(): LiveData<Boolean> {
        // Comes straight from the local source, so it updates without refreshSettings.
        return settingsLocalSource.getIncomingCallLiveData()
    }

    fun observeIncomingState(): LiveData<Boolean> {
        return settingsLocalSource.getIncomingStateLiveData()
    }

    fun refreshSettings() {
        settingsState.setValueCompat(settingFactory.createClockSettings(settingsLocalSource))
    }
}
