/*
 * Decides whether and how a native ad appears on the about screen. loadAds runs in a coroutine
 * through launchSafely. With a network connection and stored user data, it asks the ads loader to
 * fill the binding's ad container and reveals the container on success. Without user data it hides
 * the container. Each native ad the loader produces is posted to adState so the fragment can keep
 * it.
 */
package app.about

import androidx.lifecycle.ViewModel
import app.ads.AdLoadResult
import app.ads2.AdsLoader
import app.ads2.UserTimeStore
import app.compat.setVisibilityWithAction
import coroutine.launchSafely
import dispatch.ActiveStateListener
import dispatch.DispatcherOwner
import dispatch.DispatcherProvider
import dispatch.ErrorHandler
import app.util.NetworkUtil
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.databinding.FragmentAboutBinding
import livedata.SingleLiveEvent
import livedata.setValueCompat

class AboutViewModel(
    private val userRepository: UserTimeStore,
    private val adsRepo: AdsLoader
) : ViewModel(),DispatcherOwner {
    /**
     * Backs the DispatcherOwner contract; activeState and errorHandler both read from this single
     * provider.
     */
    private val dispatcherProvider: DispatcherProvider = DispatcherProvider()
    override val activeState: ActiveStateListener
        get() = dispatcherProvider.activeState
    override val errorHandler: ErrorHandler
        get() = dispatcherProvider.errorHandler

    val adState = SingleLiveEvent<AdLoadResult>()

    fun loadAds(act: BaseActivity, viewBinding: FragmentAboutBinding, ad: AdLoadResult?) {
        launchSafely {
            // With no network nothing is changed, so the ad container keeps whatever visibility it
            // already had.
            if (NetworkUtil.isNetworkAvailable(act)) {
                if (userRepository.hasUserData()) {
                    // Passing null drops the fragment's cached ad whenever shouldRefreshAboutAds
                    // is true; otherwise that ad is offered for display.
                    adsRepo.showNativeAd(
                        act = act,
                        rootView = viewBinding.viewAds,
                        adResult = if (adsRepo.shouldRefreshAboutAds()) null else ad,
                        type = AdsLoader.AdType.NONE,
                        onNativeAd = { adState.setValueCompat(it) },
                        onSuccess = { viewBinding.viewAds.setVisibilityWithAction(true) }
                    )
                } else {
                    viewBinding.viewAds.setVisibilityWithAction(false)
                }
            }
        }
    }
}
