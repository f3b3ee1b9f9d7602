/*
 * Base class for the app's activities, which takes the content layout id in its constructor and
 * gives each subclass shared helpers. It also handles back presses through the navigation stack
 * and sets an optional action bar title and up arrow. Subclasses override getTitleResId and
 * showsHomeAsUp, and both are read once in onCreate. When a view model that is a DispatcherOwner
 * is first registered, its error events go to reportError and its loading events drive the loading
 * dialog.
 */
package dev.qt.hdl.calltimer.base

import android.os.Bundle
import android.support.viewmodel.ViewModelRegistrable
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.clock.ProviderHolder
import app.core2.PermissionHost
import app.core2.PermissionSettingsHost
import app.core2.UpdateHost
import dev.qt.hdl.calltimer.views.dialog.loading.LoadingDialog
import app.dialog.DialogHelper
import app.error.ErrorHandler
import app.ui.ErrorDispatcher
import dispatch.DispatcherOwner
import host.ActivityHost
import navigation.NavigationUtils
import notifier.NotifierHost
import observe.ObserverOwner
import app.consent.GoogleMobileAdsConsentManager
import ui.kit.ViewScope

/**
 * A base activity created to enable usage of some features on all the activities.
 */
abstract class BaseActivity(contentLayoutId: Int) : AppCompatActivity(contentLayoutId), ObserverOwner,
    ViewModelRegistrable, ActivityHost, PermissionHost,
    PermissionSettingsHost, NotifierHost, UpdateHost, ErrorDispatcher {

    /**
     * Zero means no title, and setTitleResource skips it.
     */
    open fun getTitleResId(): Int = 0

    open fun showsHomeAsUp() = false

    val errorHandler = ErrorHandler()

    /**
     * Each lazy helper is created on first access, not while the activity is being constructed.
     */
    val dialogHelper by lazy {
        DialogHelper(this)
    }

    val stateProvider by lazy {
        ProviderHolder()
    }

    val loadingDialog by lazy {
        LoadingDialog(this, this)
    }

    val consentManager by lazy {
        GoogleMobileAdsConsentManager.getInstance(this)
    }

    /**
     * PermissionHost's default scope is chosen explicitly for this property.
     */
    override val scope: ViewScope
        get() = super<PermissionHost>.scope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back first tries to pop the navigation stack. When popBackStack returns false there is
        // nothing left to pop, so the activity finishes. An IllegalStateException from the lookup
        // or the navigation also finishes it.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        val navController = NavigationUtils.findNavController(this@BaseActivity)
                        val isQuit = navController.popBackStack()
                        if (!isQuit) {
                            this@BaseActivity.finish()
                        }
                    } catch (e: IllegalStateException) {
                        finish()
                    }
                }
            })
        // The title is read once here, so a later change to getTitleResId only shows if
        // setTitleResource is called again.
        setTitleResource(getTitleResId())
        if (showsHomeAsUp() && supportActionBar != null) supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setTitleResource(i: Int) {
        val bar = supportActionBar
        // Does nothing when there is no action bar or when the id is 0.
        if (bar != null && i != 0) bar.setTitle(i)
    }

    @CallSuper
    override fun onAttachViewModel(viewModel: ViewModel) {
        super.onAttachViewModel(viewModel)
    }

    override fun onRegister(viewModel: ViewModel) {
        super.onRegister(viewModel)
    }

    /**
     * Only view models that are DispatcherOwner get their events wired, and any other view model
     * is ignored here.
     */
    override fun onFirstRegister(viewModel: ViewModel) {
        if (viewModel is DispatcherOwner) {
            val e = viewModel.errorEvent
            // Errors are reported with this activity as their source.
            observeEvent(e) { reportError(this, it) }
            // The bound reference reads loadingDialog now, so the lazy dialog is built at
            // registration, not at the first loading event.
            observeEvent(viewModel.loadingEvent, loadingDialog::setLoading)
        }
    }

    /**
     * Passes the given `error` of the given activity to the error handler.
     */
    open fun reportError(activity: BaseActivity, error: Throwable) {
        // The default sends every error to errorHandler, and subclasses may override this to
        // handle errors another way.
        errorHandler.handleActivityError(activity, error)
    }

}
