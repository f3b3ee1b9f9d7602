/*
 * Keeps singleton instruction flags in Preferences: welcome and end-call warning default to true,
 * premium button to false, and the two methods read and update only the welcome flag.
 */
package app.ads

import android.content.Context
import android.support.di.Inject
import injection.Scope
import preference.Preferences

@Inject(share = Scope.Singleton)
class AppInstructionPrefs(context: Context) {

    private val prefs = Preferences(context)

    var hasWelcome by prefs.booleanPref("instruction:app:welcome", true)
    var hasWarningEndCall by prefs.booleanPref("instruction:warning:end:call", true)
    var premiumButton by prefs.booleanPref("instruction:premium:button", false)

    fun shouldShowWelcome(): Boolean = hasWelcome

    fun updateWelcome(updatePref: Boolean) {
        hasWelcome = updatePref
    }
}
