/*
 * Shows the welcome pages in a view pager with dot indicators and swaps the Next button for Finish
 * on the last page. The view model is built lazily through a savable factory, and its welcomes
 * list feeds the adapter. Skip and Finish both call dismissInstruction, and any pendingActions
 * emission opens MainAct.
 */
package dev.qt.hdl.calltimer.views.welcome

import android.content.Intent
import android.os.Bundle
import android.support.core.view.activityViewBinding
import android.support.viewmodel.ViewModelRegistrable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.compat.ifNotNull
import app.compat.linkTabLayoutWithPager
import app.compat.setThrottledClickListener
import app.compat.setVisibilityWithAction
import app.welcome.WelcomeAdapter
import app.welcome.WelcomeViewModel
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.databinding.ActWelcomeBinding
import dev.qt.hdl.calltimer.views.main.MainAct

class WelcomeAct : BaseActivity(R.layout.act_welcome) {

    private val binding by activityViewBinding(ActWelcomeBinding::bind)

    /**
     * NONE skips synchronization, so the first read must happen on a single thread. That first
     * read creates the model and registers it when the activity implements ViewModelRegistrable.
     */
    private val viewModel: WelcomeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val factory = SavableViewModelFactory(this)
        val model = ViewModelProvider(this, factory).get(WelcomeViewModel::class.java)
        val owner: Any = this
        if (owner is ViewModelRegistrable) {
            owner.registerViewModel(model)
        }
        model
    }

    /**
     * Set at the start of onCreate, before the observers that call submitList are registered.
     */
    private lateinit var adapter: WelcomeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.apply {
            adapter = WelcomeAdapter(viewPager)
            // A page whose title id is 2 counts as the last page, which shows Finish and hides
            // Next; every other id does the reverse.
            adapter.callback = { title ->
                val isLastPage = title.id == 2
                setButtonVisibility(isLastPage)
            }
            btnSkip.setThrottledClickListener { viewModel.dismissInstruction() }
            btnFinish.setThrottledClickListener { viewModel.dismissInstruction() }
            // Next always jumps to page index 1 rather than advancing by one.
            btnNext.setThrottledClickListener { viewPager.setCurrentItem(1) }

            observeLiveData(viewModel.welcomes) { list ->
                adapter.submitList(list)
                // Relinked after each submitted list so the dots follow the pager's current pages.
                tabDots.linkTabLayoutWithPager(viewPager)
            }

            observeLiveData(viewModel.pendingActions) {
                // Opens the main screen from either an activity or a fragment host
                val owner: Any = this@WelcomeAct
                if (owner is AppCompatActivity) {
                    owner.startActivity(Intent(owner, MainAct::class.java))
                } else if (owner is Fragment) {
                    owner.startActivity(Intent(owner.requireContext(), MainAct::class.java))
                }
            }
        }
    }

    private fun setButtonVisibility(isLastPage: Boolean) {
        ifNotNull(binding) {
            btnNext.setVisibilityWithAction(!isLastPage)
            btnFinish.setVisibilityWithAction(isLastPage)
        }
    }
}
