/*
 * Keeps the screen-on flag in AppSettings in step with screen broadcasts: screen off stores false,
 * screen on stores true, and user present is only logged.
 */
package dev.qt.hdl.calltimer.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dev.qt.hdl.calltimer.utils.AppSettings;

public class ScreenReceiver extends BroadcastReceiver {

    private final String TAG = ScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The actions are tested in order; any other action leaves the stored flag unchanged.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "onReceive: OFF");
            AppSettings.getInstance().setScreenOn(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG, "onReceive: ON");
            AppSettings.getInstance().setScreenOn(true);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.d(TAG, "onReceive: ACTION_USER_PRESENT");
        }
    }
}
