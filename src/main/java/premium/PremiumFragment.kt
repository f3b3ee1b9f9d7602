/*
 * Shows the premium screen and forwards the user's actions to PremiumViewModel. In onViewCreated
 * it sets a back top bar, attaches throttled click listeners, and observes the view model's
 * LiveData; each observer updates views or opens a dialog or notification. Each onResume asks the
 * view model to query products through BillingHelper. Sign-in results come back through
 * authLauncher into handleActivityResult. A plan picked in the options dialog starts a purchase.
 */
package premium

import android.os.Bundle
import android.support.core.view.fragmentViewBinding
import android.support.viewmodel.ViewModelRegistrable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingHelper
import app.compat.makeGone
import app.compat.registerResult
import app.compat.setThrottledClickListener
import app.compat.setListVisibility
import app.compat.setVisibilityWithAction
import app.topbar.BackTopBarState
import app.topbar.TopBarProvider
import app.ui.base.BaseFragment
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.databinding.FragmentPremiumBinding
import app.dto.PremiumDto
import app.view.User
import dev.qt.hdl.calltimer.views.dialog.loading.LoadingDialog
import di.Injector
import app.feature.PlanMapper
import app.form.PlanDto
import navigation.UpNavigation
import app.util.NetworkUtil

class PremiumFragment : BaseFragment(R.layout.fragment_premium), TopBarProvider, PremiumOptionsOwner {

    private val binding by fragmentViewBinding(FragmentPremiumBinding::bind)

    // Created through the saved-state factory; fragments that accept view models get it registered
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        val fragment: Fragment = this
        val factory = SavableViewModelFactory(fragment)
        // ViewModelProvider returns the same instance for this fragment on later calls, so the
        // factory only matters when the model is first created.
        val model = ViewModelProvider(fragment, factory).get(PremiumViewModel::class.java)
        if (fragment is ViewModelRegistrable) {
            fragment.registerViewModel(model)
        }
        model
    }
    /**
     * Built on first use (onResume or a plan selection), by which point baseActivity is available.
     */
    private val billingHelper by lazy { BillingHelper(baseActivity) }
    private val planMapper: PlanMapper by Injector.inject(this, PlanMapper::class.java)
    private val loadingDialog by lazy { LoadingDialog(requireContext(), viewLifecycleOwner) }

    /**
     * Kept as a field initializer so the launcher already exists when onAuthClicked passes it to
     * startSignIn.
     */
    private val authLauncher = registerResult { result ->
        viewModel.handleActivityResult(result)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so products are queried again after returning from other screens
        // or a purchase flow.
        viewModel.queryProducts(billingHelper)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        with(topBar) {
            setState(
                BackTopBarState(
                    titleRes = R.string.top_bar_premium,
                    onBackClick = { UpNavigation.navigateUp(this@PremiumFragment) }
                )
            )
        }
        with(binding) {
            btnAuthGg.setThrottledClickListener(::onAuthClicked)
            btnLogout.setThrottledClickListener(::onLogoutClicked)
            // Upgrading goes through the same sign-in flow
            btnUpgrade.setThrottledClickListener { btnAuthGg.performClick() }
            btnRenew.setThrottledClickListener(::onRenewClicked)
            btnDelete.setThrottledClickListener(::onDeleteClicked)
        }
        provideOptionsDialog().setSelectionListener {
            viewModel.launchPurchase(billingHelper, it)
        }
        observeEvent(viewModel.dispatcher, loadingDialog::setLoading)
        observeLiveData(viewModel.premiumOptions, provideOptionsDialog()::setItems)
        observeLiveData(viewModel.userState, ::displays)
        observeLiveData(viewModel.resultEvent) {
            // The event's value is ignored; the user card is hidden and setListVisibility is
            // called with its default argument on the upgrade panels.
            showPremiumCard()
        }
        observeLiveData(viewModel.itemEvent, ::showBillOptionsDialog)
        observeLiveData(viewModel.errorMessage) {
            dialogHelper.showMessageDialog(
                title = getString(R.string.title_upgrade_premium_error, it),
                message = getString(R.string.message_upgrade_premium_error),
                positive = getString(R.string.all_ok)
            )
        }
        observeLiveData(viewModel.deviceAvailableEvent) {
            dialogHelper.showMessage(
                title = R.string.title_phone_device_changed,
                message = R.string.message_phone_device_changed,
                positive = R.string.all_ok,
            )
        }
        // The bill is only passed to changeDevice if the user confirms the dialog.
        observeLiveData(viewModel.deviceUnavailableEvent) { bill ->
            dialogHelper.showChangeDeviceNew {
                viewModel.changeDevice(bill)
            }
        }
        observeLiveData(viewModel.purchasedEvent) {
            dialogHelper.showPremiumRenewal {
                viewModel.notifyItemSelected()
            }
        }
        observeLiveData(viewModel.nearExpiryEvent, dialogHelper::showNotification)
        observeLiveData(viewModel.congratulationEvent, notifier::success)
        // A failed purchase offers a retry that opens the upgrade route with the plan mapped by
        // planMapper.
        observeLiveData(viewModel.purchaseFailEvent) { planDto ->
            dialogHelper.showUpgradeError(onPositiveClickListener = { launchPlanIntent(planDto) })
        }
        observeLiveData(viewModel.deleteSuccessEvent, notifier::success)
        observeLiveData(viewModel.deleteFailureEvent, notifier::error)
        observeLiveData(viewModel.deletedEvent, dialogHelper::showNotification)
        viewModel.checkExpired()
        observeLiveData(repository.changes()) {
            dialogHelper.showWelcomeBack {
                viewModel.notifyItemSelected()
            }
        }
    }

    private fun showPremiumCard() {
        with(binding) {
            viewInfoUser.makeGone()
            listOf(viewUpgrade, viewConnectGg).setListVisibility()
        }
    }

    /**
     * With a null user, texts are set from null, the expiry flag and renew button are false, the
     * info card is hidden, and the upgrade and connect panels are shown. With a user, the card
     * shows and the panels hide.
     */
    private fun displays(user: User?) {
        with(binding) {
            ivAvatar.setCircleUrl(user?.avatarURL)
            txtUserName.setText(user?.name)
            txtUserEmail.setText(user?.email)
            txtUserPackage.setText(user?.packageName)
            txtDateExpired.apply {
                setText(user?.dateExpiry)
                // Marks the expiry date selected only when the user is expired; a null flag counts
                // as not expired.
                isSelected = user?.isExpired ?: false
            }
            btnRenew.setVisibilityWithAction(user?.isExpired ?: false)
            viewInfoUser.setVisibilityWithAction(user != null)
            listOf(viewUpgrade, viewConnectGg).setListVisibility(user == null)
        }
    }

    /**
     * Returns false after showing a network error, so callers skip the action.
     */
    private fun checkNetwork(): Boolean {
        return if (NetworkUtil.isNetworkAvailable(requireContext())) true else {
            dialogHelper.showError(R.string.message_connect_network)
            false
        }
    }

    private fun onAuthClicked(v: View) {
        // Sign-in starts only with a connection, and it uses the launcher registered at
        // construction.
        if (checkNetwork()) viewModel.startSignIn(this, authLauncher)
    }

    private fun onLogoutClicked(v: View) {
        dialogHelper.showLogout {
            viewModel.logout()
        }
    }

    private fun onRenewClicked(v: View) {
        // Renew reloads the user here rather than starting a purchase.
        viewModel.reloadUser()
    }

    private fun onDeleteClicked(v: View) {
        dialogHelper.showDeleteAccount {
            viewModel.deleteAccount()
        }
    }

    private fun launchPlanIntent(plan: PlanDto) {
        baseActivity.createRouter().upgradePremium(planMapper.map(plan))
    }

    /**
     * A null dto is passed to setSelectedCycle unchanged before the dialog is shown.
     */
    private fun showBillOptionsDialog(dto: PremiumDto?) {
        with(provideOptionsDialog()) {
            setSelectedCycle(dto)
            show()
        }
    }
}
