/*
 * Base Fragment that reaches shared services (dialog helper, state provider and ad consent
 * manager) through its host activity, which must be a BaseActivity. When a view model that is a
 * DispatcherOwner is first registered, its error events are routed to onErrorCallback and its
 * loading events drive a lazily built LoadingDialog.
 */
package app.ui.base

import android.os.Handler
import android.os.Looper
import android.support.viewmodel.ViewModelRegistrable
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.clock.ProviderHolder
import app.compat.hideKeyboard
import app.core2.PermissionHost
import app.core2.PermissionSettingsHost
import app.dialog.DialogHelper
import app.error.ErrorHandler
import app.ui.ErrorDispatcher
import dispatch.DispatcherOwner
import observe.ObserverOwner
import app.consent.GoogleMobileAdsConsentManager
import notifier.NotifierHost
import app.viewmodel.ViewModelOwner
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.views.dialog.loading.LoadingDialog

abstract class BaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId), ViewModelOwner, ObserverOwner,
    ViewModelRegistrable, PermissionHost,
    PermissionSettingsHost,
    NotifierHost, ErrorDispatcher {

    protected val errorHandler: ErrorHandler = ErrorHandler()

    @Suppress("LeakingThis")
    val dialogHelper: DialogHelper by lazy {
        baseActivity.dialogHelper
    }

    val repository: ProviderHolder by lazy {
        baseActivity.stateProvider
    }

    val consentManager: GoogleMobileAdsConsentManager by lazy {
        baseActivity.consentManager
    }

    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Throws if read while detached or when the host is not a BaseActivity.
     */
    val baseActivity: BaseActivity
        get() = activity as BaseActivity

    override fun onFirstRegister(viewModel: ViewModel) {
        // Other view models get no error or loading wiring.
        if (viewModel !is DispatcherOwner) return

        observeEvent(viewModel.errorEvent) { onErrorCallback(this, it) }
        observeEvent(viewModel.loadingEvent, loadingDialog::setLoading)
    }

    /**
     * Open so subclasses can replace the default ErrorHandler routing.
     */
    open fun onErrorCallback(fragment: BaseFragment, error: Throwable) {
        errorHandler.handleFragmentError(fragment, error)
    }

    override fun onStop() {
        super.onStop()
        requireActivity().hideKeyboard()
    }

    val delegateSelf: BaseFragment
        get() = this

    /**
     * Built on first use with requireContext and viewLifecycleOwner, so that first use must happen
     * while the fragment's view exists.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext(), viewLifecycleOwner)
    }
}
