/*
 * A base class that subclasses complete with the granted and denied callbacks. hasPermission
 * starts a request when a permission is missing. The owning activity must forward its
 * onRequestPermissionsResult to handlePermissionsResult, which calls exactly one of the two
 * callbacks.
 */
package dev.qt.hdl.calltimer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the runtime permissions the call timer needs (the phone state, and calls to end and
 * redial one) and reports the answer.
 */
public abstract class PermissionRequester {
    private static final int REQUEST_PERMISSIONS = 7001;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied();

    /** True when all are granted; otherwise they are asked for and the answer comes later. */
    public boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // At the first missing permission, both are requested together, and ones already
                // granted come back as granted.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /** The requester starts no activity: its answers come through handlePermissionsResult. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code belong to other callers and are left alone.
        if (requestCode != REQUEST_PERMISSIONS) return;
        // An empty result, as when the request is interrupted, counts as denied. Otherwise every
        // entry must be granted, so one refusal out of two denies.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) onPermissionGranted();
        else onPermissionDenied();
    }
}
