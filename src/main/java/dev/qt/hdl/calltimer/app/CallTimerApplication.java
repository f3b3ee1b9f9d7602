/*
 * Sets up process-wide state at startup. attachBaseContext installs MultiDex, and onCreate stores
 * a static self-reference for getInstance, initializes Preferences and turns on the PIN app lock
 * with CustomPinActivity as its screen and a lock logo.
 */
package dev.qt.hdl.calltimer.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.base.BaseActivity;
import dev.qt.hdl.calltimer.views.activity.CustomPinActivity;
import dev.qt.hdl.lockwithpin.managers.LockManager;

import lib.app.shared.core.prefs.Preferences;

public class CallTimerApplication extends Application {
    private static CallTimerApplication app;
    private BaseActivity currentActivity;
    /**
     * Returns null until onCreate has run, because app is only assigned there.
     */
    public static CallTimerApplication getInstance() {
        return app;
    }

    public void setCurrentActivity(BaseActivity baseActivity) {
        currentActivity = baseActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Preferences.init(this);
        final LockManager lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setLogoId(R.drawable.ic_security_lock_yellow);
    }
}
