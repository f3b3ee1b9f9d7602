/*
 * Runs the main screen, with a top bar, a bottom bar that switches between the settings and about
 * fragments, and a premium button that opens MainNavigationAct. onCreate wires the steps in order:
 * top bar state, consent observer, the permission request that turns on call timers, navigation
 * listeners in both directions, the first navigation on a fresh start, the overlay check, then the
 * view-model observers. The overlay callbacks reset stateProvider.changes(), the same source whose
 * observer launches the phone-state permission request.
 */
package dev.qt.hdl.calltimer.views.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.core.view.activityViewBinding
import android.support.navigation.Navigator
import android.support.viewmodel.ViewModelRegistrable
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.about.AboutFragment
import intents.openMessageApp
import app.settings.SettingsFragment
import app.topbar.MessageTopBarState
import app.topbar.TopBarAdapter
import app.topbar.TopBarAdapterImpl
import app.topbar.TopBarProvider
import app.compat.setThrottledClickListener
import app.ui.warning.AutoEndCallDialogOwner
import com.google.android.ump.FormError
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.databinding.ActivityMainBinding
import dev.qt.hdl.calltimer.helpers.overlays.OverlayHelper
import permissions.PermissionRequest
import notification.refresh
import app.util.NetworkUtil
import utils.biMapOf
import livedata.setNull
import nav.NavOptions
import routing.navigatorOf
import ui.main.MainViewModel
import extras.NavExtras
import kotlin.reflect.KClass

class MainAct : BaseActivity(R.layout.activity_main), TopBarProvider, OverlayHelper.OverlayListener,
    AutoEndCallDialogOwner {
    private val binding by activityViewBinding(ActivityMainBinding::bind)
    /**
     * The LazyThreadSafetyMode.NONE mode skips locking, so vm must only be read from one thread.
     * It is created on first read with this activity as owner, and registered with the activity
     * when it implements ViewModelRegistrable.
     */
    private val vm by lazy(LazyThreadSafetyMode.NONE) {
        val activity: FragmentActivity = this
        val viewModel = ViewModelProvider(activity, SavableViewModelFactory(activity))
            .get(MainViewModel::class.java)
        if (activity is ViewModelRegistrable) {
            activity.registerViewModel(viewModel)
        }
        viewModel
    }
    /**
     * Maps menu ids to fragment classes in both directions. navigateTo looks up by id and
     * selectNavDestination looks up by class through keyOf, so each id and each class should
     * appear only once.
     */
    val navigationDestinations = biMapOf<Int, KClass<out Fragment>>(
        R.id.mnSettings to SettingsFragment::class,
        R.id.mnAbout to AboutFragment::class
    )
    override lateinit var topBar: TopBarAdapter
    private lateinit var overlayHelper: OverlayHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBar = TopBarAdapterImpl(this, binding.topBar)
        // The first lambda opens the messaging app and the second opens purchases, each through a
        // newly created router.
        topBar.setState(
            MessageTopBarState(
                R.string.top_bar_settings,
                { createRouter().openMessageApp() },
                { createRouter().openPurchases() }
            )
        )

        observeConsentForm()

        binding.fabPremium.setThrottledClickListener { openNavigationFromFab(this) }

        // The callback enables call timers and refreshes the notification once the request
        // succeeds.
        val permission = createNavigator().createRequest {
            vm.enableCallTimers()
            notifier.refresh()
        }
        // The emitted state is ignored. Each emission only checks the permission again.
        observeLiveData(stateProvider.changes()) { state ->
            handlePhoneStatePermission(permission, state)
        }

        // Destination changes update the bottom bar. If setting selectedItemId re-enters
        // onNavItemSelected, navigateTo finds the destination unchanged and does nothing, so the
        // two listeners don't loop.
        val navController = this.navigatorOf().also {
            it.addListener { destination ->
                selectNavDestination(destination)
            }
        }

        binding.bottomNav.setOnItemSelectedListener { item ->
            onNavItemSelected(navController, item)
        }

        // On recreation savedInstanceState is non-null and no first navigation happens, so
        // whatever the navigator already holds stays.
        if (savedInstanceState == null) {
            navigateTo(navController, R.id.mnSettings)
        }

        // This must come before checkOverlayPermission, which reads the lateinit overlayHelper.
        overlayHelper = OverlayHelper(this, this)
        checkOverlayPermission()
        handleNotifyExtra()
        observeState(vm.getUiState(), loadingDialog::setLoading)

        // Tester status is checked only if the network is up at creation. This code does not retry
        // it later.
        if (NetworkUtil.isNetworkAvailable(this)) {
            vm.checkTesterStatus()
        }

        // Any emission shows the warning dialog, whatever its value.
        observeLiveData(vm.getWarningState()) { state -> onWarningStateChanged(state) }

        observeLiveData(vm.getPremiumIcon()) { resId -> binding.fabPremium.setImageResource(resId) }
        vm.setupPremiumFab(this, binding.fabPremium)
    }

    /**
     * Resetting the state source re-runs the phone-state permission check.
     */
    override fun onOverlayGranted() {
        notifier.refresh()
        stateProvider.changes().setNull()
    }

    /**
     * Requests again on resume, so the dialog reappears while the permission is still missing.
     */
    override fun onOverlayResume() {
        requestOverlayPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        getOrCreateDialog().dismiss()
    }

    private fun observeConsentForm() {
        consentManager.observe(this) { formError ->
            onConsentFormError(formError)
        }
    }

    /**
     * If the permission is already held, this skips the dialog and resets the state source.
     * Otherwise it shows an explanation with a title, a message and an OK button.
     */
    @SuppressLint("MissingPermission")
    fun requestOverlayPermission() {
        if (overlayHelper.hasPermission()) {
            stateProvider.changes().setNull()
        } else {
            overlayHelper.showDialog(
                this,
                R.string.title_over_other_apps,
                R.string.msg_over_other_apps,
                R.string.all_ok
            )
        }
    }

    private fun checkOverlayPermission() {
        // Below API 23 the overlay step is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayHelper.reset()
            requestOverlayPermission()
        }
    }

    private fun handleNotifyExtra() {
        intent.extras?.let { bundle ->
            val notify = bundle.getString("notify")
            // Example: a "notify" value of "Ads_promo" loads ads. A missing, empty or unrelated
            // value does nothing.
            if (!notify.isNullOrEmpty() && notify.contains("ads", ignoreCase = true)) {
                vm.loadAds(this)
            }
        }
    }

    /**
     * Returns true only when it navigated. If the current destination class already equals the
     * target, nothing happens and it returns false.
     */
    private fun navigateTo(navController: Navigator, itemId: Int): Boolean {
        val screen = navigationDestinations[itemId]
        val isDifferent = navController.getCurrentDestination()?.destination != screen
        if (isDifferent) {
            navController.navigate(
                screen,
                null,
                NavOptions(
                    SettingsFragment::class,
                    true,
                    false,
                    true
                )
            )
        }
        return isDifferent
    }

    companion object {
        /**
         * Passes the NavExtras bundle to MainNavigationAct when there is one. An owner that is
         * neither an AppCompatActivity nor a Fragment starts nothing.
         */
        private fun MainAct.openNavigationFromFab(activity: MainAct) {
            val extras = NavExtras.Provider.toBundle()
            val owner: Any = activity
            when (owner) {
                is AppCompatActivity -> {
                    val intent = Intent(owner, MainNavigationAct::class.java)
                    extras?.let { intent.putExtras(it) }
                    owner.startActivity(intent)
                }

                is Fragment -> {
                    val intent = Intent(owner.requireContext(), MainNavigationAct::class.java)
                    extras?.let { intent.putExtras(it) }
                    owner.startActivity(intent)
                }
            }
        }

        private fun MainAct.handlePhoneStatePermission(
            permission: PermissionRequest,
            state: Any?
        ) {
            // Launches the request only while the permission is missing.
            if (!createNavigator().isGranted(this)) {
                permission.launch()
            }
        }

        private fun MainAct.selectNavDestination(destination: KClass<out Fragment>) {
            val itemId = navigationDestinations.keyOf(destination)
            binding.bottomNav.selectedItemId = itemId
        }

        private fun MainAct.onNavItemSelected(
            navController: Navigator,
            item: MenuItem
        ): Boolean {
            navigateTo(navController, item.itemId)
            // Always returns true, which tells the bottom bar to show the tapped item as selected.
            return true
        }

        private fun MainAct.onWarningStateChanged(state: Any?) {
            // The user's choice in the dialog is stored through setWarningEnabled.
            getOrCreateDialog().showWithResult { enabled -> vm.setWarningEnabled(enabled) }
        }

        private fun MainAct.onConsentFormError(formError: FormError?) {
            // An error is only logged, with its code and message. Consent is applied with or
            // without one.
            formError?.let {
                Log.w(MainAct::class.simpleName, "${it.errorCode}: ${it.message}")
            }
            vm.applyAdsConsent(consentManager)
        }
    }
}
