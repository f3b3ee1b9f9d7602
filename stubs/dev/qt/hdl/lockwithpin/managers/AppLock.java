// Part of the PIN-lock stand-in (see LockManager): keeps the passcode in SharedPreferences and the logo
// that the lock screen shows.
package dev.qt.hdl.lockwithpin.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLock {
    private static final String PREFS = "dev.qt.hdl.lockwithpin.standin";
    private static final String KEY_PASSCODE = "passcode";

    private final SharedPreferences prefs;
    private int logoId;

    AppLock(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    int getLogoId() {
        return logoId;
    }

    /** Stores the passcode; true when it was written. */
    public boolean setPasscode(String passcode) {
        return prefs.edit().putString(KEY_PASSCODE, passcode).commit();
    }

    /** The stored passcode, "" when none has been set. */
    public String getPinCode() {
        return prefs.getString(KEY_PASSCODE, "");
    }
}
