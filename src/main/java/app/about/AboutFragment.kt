/*
 * Shows the about screen: it sets the top bar title, builds the about page into the activity with
 * a dark theme, and requests a native ad on every resume. Ads loaded by the view model come back
 * through adState, are kept in nativeAd, and are passed to loadAds on the next resume so an
 * earlier ad can be offered again.
 */
package app.about

import android.os.Bundle
import android.support.core.view.fragmentViewBinding
import android.support.viewmodel.ViewModelRegistrable
import android.view.View
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.ads.AdLoadResult
import app.topbar.MessageTopBarState
import app.topbar.TopBarProvider
import app.ui.base.BaseFragment
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.databinding.FragmentAboutBinding

class AboutFragment : BaseFragment(R.layout.fragment_about), TopBarProvider {
    private val binding by fragmentViewBinding(FragmentAboutBinding::bind)
    /**
     * Built on first access without thread synchronization, so it must only be touched from the
     * main thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        val factory = SavableViewModelFactory(this)
        val viewModel = ViewModelProvider(this, factory).get(AboutViewModel::class.java)
        // Fragments that track their view models get this one registered
        if (this is ViewModelRegistrable) registerViewModel(viewModel)
        viewModel
    }
    /**
     * Null until the view model first emits an ad; after that it holds the latest one for reuse by
     * loadAds.
     */
    private var nativeAd: AdLoadResult? = null

    override fun onResume() {
        super.onResume()
        viewModel.loadAds(baseActivity, binding,nativeAd)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (topBar.state as MessageTopBarState).setTitle(R.string.top_bar_about)


        AboutPageBuilder.create(baseActivity)
            .applyDarkTheme()
            .show()

        //View ADS
        observeLiveData(viewModel.adState) {
            nativeAd = it
        }
    }

}
