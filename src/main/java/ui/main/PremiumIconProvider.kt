/*
 * Turns the session's user LiveData into a drawable id for the premium button: the active icon
 * when a user is stored, the plain one otherwise. The emitted value is ignored, and the session is
 * queried on each emission.
 */
package ui.main

import android.support.di.Inject
import androidx.lifecycle.LiveData
import app.ads.UserSession
import dev.qt.hdl.calltimer.R
import injection.Scope
import androidx.lifecycle.map

@Inject(share = Scope.Activity)
class PremiumIconProvider(
    private val userLocalSource: UserSession,
) {
    fun getPremiumIcon(): LiveData<Int> =
        userLocalSource.getUserLiveData().map { _ ->
            if (userLocalSource.getUserOrNull() != null) {
                R.drawable.ic_fab_premium_active
            } else {
                R.drawable.ic_fab_premium
            }
        }
}
