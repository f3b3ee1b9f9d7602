// Stand-in for the PIN-lock library's LockManager (dev.qt.hdl.lockwithpin, a repackaged lock library that is
// not served here): the one place that holds the app's AppLock. Written for this app from its callers; the
// lock screen opens only when the app starts it itself.
package dev.qt.hdl.lockwithpin.managers;

import android.content.Context;

public class LockManager {
    private static final LockManager INSTANCE = new LockManager();

    private AppLock appLock;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /** Creates the AppLock; lockActivity is the app's lock screen (the app starts it with its "type" extra). */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> lockActivity) {
        appLock = new AppLock(context.getApplicationContext());
    }

    /** The AppLock made by enableAppLock, null before. */
    public AppLock getAppLock() {
        return appLock;
    }
}
