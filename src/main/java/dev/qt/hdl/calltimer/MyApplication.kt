/*
 * Sets up process-wide state once at start-up. It forces the light theme, registers the app's
 * dependency modules with the injector and starts the mobile ads SDK with the test device list.
 * Finally it turns on the PIN lock, which shows CustomPinActivity.
 */
package dev.qt.hdl.calltimer

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import app.core2.AppModules
import di.DependencyConfig
import di.Injector
import dev.qt.hdl.calltimer.activity.CustomPinActivity
import dev.qt.hdl.lockwithpin.managers.LockManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Dependencies are registered first, so the rest of this method and every later activity
        // can resolve them.
        Injector.dependencies(this) { configureDependencies() }

        initAds()

        // The PIN lock of the older screens, as their application class set it up
        LockManager.getInstance().enableAppLock(this, CustomPinActivity::class.java)
        LockManager.getInstance().appLock.setLogoId(R.drawable.ic_security_lock_yellow)
    }

    fun initAds() {
        // Initialization runs asynchronously, and the callback passes its status to
        // onAdsInitialized.
        MobileAds.initialize(applicationContext) {
            onAdsInitialized(it)
        }
        // The test device IDs come from the ads_id string array resource, and the spread turns
        // that array into the list the builder takes.
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf(*applicationContext.resources.getStringArray(R.array.ads_id)))
            .build()
        // The configuration applies to every ad request made after this call.
        MobileAds.setRequestConfiguration(configuration)
    }

    private fun onAdsInitialized(status: InitializationStatus) {

    }

    private fun DependencyConfig.configureDependencies() {
        modules(AppModules.allModules)
    }

}
