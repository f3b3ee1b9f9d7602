/*
 * Opens PremiumFragment in its own screen, started by MainAct's premium button. It sets up a top
 * bar, and on a fresh start it navigates to the fragment with the launch arguments as a bundle. On
 * recreation it skips that navigation.
 */
package dev.qt.hdl.calltimer.views.main

import android.os.Bundle
import app.topbar.TopBarAdapter
import app.topbar.TopBarAdapterImpl
import app.topbar.TopBarProvider
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import navigation.navArgsHelper
import routing.navigatorOf
import premium.PremiumFragment

class MainNavigationAct : BaseActivity(R.layout.act_main_navigation), TopBarProvider {
    override lateinit var topBar: TopBarAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = navigatorOf()

        topBar = TopBarAdapterImpl(this, findViewById(R.id.topBar))
        val args = this.navArgsHelper()
        if (savedInstanceState == null) {
            navController.navigate(PremiumFragment::class, args.toBundle())
        }
    }
}
