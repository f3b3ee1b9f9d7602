/*
 * Supplies the welcome pages and the flag that says whether they should be shown. loadWelcomes
 * pushes the menu items into the welcomes LiveData. The flag is read and written through
 * AppInstructionPrefs.
 */
package app.welcome

import android.support.di.Inject
import androidx.lifecycle.MutableLiveData
import app.ads.AppInstructionPrefs
import app.feature.MenuProvider
import injection.Scope
import livedata.setValueCompat
import app.view.MenuItem as WelcomeItem

@Inject(share = Scope.Activity)
class WelcomeRepository(
    private val welcomeFactory: MenuProvider,
    private val instructionLocalSource: AppInstructionPrefs,
) {

    /**
     * WelcomeViewModel exposes this same instance, so loadWelcomes reaches its observers directly.
     */
    val welcomes: MutableLiveData<List<WelcomeItem>> = MutableLiveData()

    fun loadWelcomes() {
        welcomes.setValueCompat(welcomeFactory.getMenuItems())
    }

    fun setShowWelcome(show: Boolean) {
        instructionLocalSource.updateWelcome(show)
    }

    fun shouldShowWelcome() = instructionLocalSource.shouldShowWelcome()
}
