/*
 * Shows the launch screen. It plays a clock animation and runs the permission step through the
 * in-app updater. Whichever view-model event fires then opens either WelcomeAct or MainAct, and
 * this screen finishes itself. A granted permission refreshes the notification and tells the view
 * model; a failed one starts the step again.
 */
package dev.qt.hdl.calltimer.views.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Bundle
import android.support.core.view.activityViewBinding
import android.support.viewmodel.ViewModelRegistrable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavableViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.compat.registerSuccessOrFailed
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.databinding.ActivitySplashScreenBinding
import dev.qt.hdl.calltimer.views.welcome.WelcomeAct
import navigation.finishAndClear
import notification.refresh
import viewmodel.SplashViewModel

@SuppressLint("CustomSplashScreen")
class SplashScreenAct : BaseActivity(R.layout.activity_splash_screen) {
    private val binding by activityViewBinding(ActivitySplashScreenBinding::bind)
    private val vm by lazy(LazyThreadSafetyMode.NONE) {
        val activity: FragmentActivity = this
        val viewModel = ViewModelProvider(activity, SavableViewModelFactory(activity))
            .get(SplashViewModel::class.java)
        if (activity is ViewModelRegistrable) {
            activity.registerViewModel(viewModel)
        }
        viewModel
    }
    /**
     * The launcher is registered while the activity is being constructed, as the Activity Result
     * API needs registration before the STARTED state. Its failure callback calls
     * requestPermissions, so a denial leads straight into another round.
     */
    private val permissionLauncher = registerSuccessOrFailed(
        {
            notifier.refresh()
            vm.onPermissionsGranted()
        },
        { requestPermissions() }
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On older versions the image from the layout stays and no animation runs. The cast relies
        // on the resource set just above being an animated vector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.root.apply {
                setImageResource(R.drawable.avd_clock_stopwatch)
                (drawable as AnimatedVectorDrawable).start()
            }
        }

        val viewModel = vm
        // Both observers are attached before requestPermissions starts the flow that leads to
        // these events.
        observeLiveData(viewModel.welcomeEvent) { command -> openWelcome(command) }
        observeLiveData(viewModel.mainEvent) { command -> openMain(command) }

        requestPermissions()
    }

    private fun requestPermissions() {
        // The lambda reports permissions as granted without going through the launcher.
        getInAppUpdater().checkForUpdate(permissionLauncher) { vm.onPermissionsGranted() }
    }

    private companion object {
        /**
         * The command is ignored. This starts WelcomeAct and then finishes through finishAndClear.
         */
        fun SplashScreenAct.openWelcome(command: Any?) {
            val owner: Any = this
            when (owner) {
                is AppCompatActivity -> owner.startActivity(Intent(owner, WelcomeAct::class.java))
                is Fragment -> owner.startActivity(
                    Intent(
                        owner.requireContext(),
                        WelcomeAct::class.java
                    )
                )
            }
            finishAndClear(this)
        }

        /**
         * This works like openWelcome but targets MainAct.
         */
        fun SplashScreenAct.openMain(command: Any?) {
            val owner: Any = this
            when (owner) {
                is AppCompatActivity -> owner.startActivity(Intent(owner, MainAct::class.java))
                is Fragment -> owner.startActivity(Intent(owner.requireContext(), MainAct::class.java))
            }
            finishAndClear(this)
        }
    }
}
