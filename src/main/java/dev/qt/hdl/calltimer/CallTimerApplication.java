/*
 * Creates process-wide state once per process, before any activity: it stores itself for
 * getInstance, initialises AppSettings, and switches on the PIN app lock with CustomPinActivity as
 * the lock screen and a lock logo.
 */
package dev.qt.hdl.calltimer;

import android.app.Application;

import dev.qt.hdl.calltimer.activity.BaseActivity;
import dev.qt.hdl.calltimer.activity.CustomPinActivity;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.lockwithpin.managers.LockManager;

public class CallTimerApplication extends Application {
    /**
     * The activity that resumed most recently, written by BaseActivity.onResume.
     */
    private BaseActivity activity;

    private static CallTimerApplication instance;

    public static CallTimerApplication getInstance() {
        return instance;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.init(this);
        LockManager lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setLogoId(R.drawable.ic_security_lock_yellow);
    }
}
