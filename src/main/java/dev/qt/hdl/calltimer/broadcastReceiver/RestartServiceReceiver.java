/*
 * Restarts the on-screen call timer. On any broadcast it reads the "time" long extra, which
 * defaults to 0, and picks the timer service from the stored style. The chosen service is started
 * with that time less one second, and startService is used on every Android version.
 */
package dev.qt.hdl.calltimer.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService;
import dev.qt.hdl.calltimer.services.timer.FloatingFaceBubbleStyleRoundService;

public class RestartServiceReceiver extends BroadcastReceiver {
    private static final String TAG = RestartServiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        long time = intent.getLongExtra("time", 0);
        Intent callTimer;
        if (TextUtils.equals(AppSettings.getInstance().getTimerStyle(), "clock")) {
            callTimer = new Intent(context, TimerHorizontalService.class);
        } else {
            callTimer = new Intent(context, FloatingFaceBubbleStyleRoundService.class);
        }
        // Example: a time of 30000 is passed on as 29000, and a missing extra gives -1000.
        callTimer.putExtra("time", time - 1000);
        context.startService(callTimer);
    }

}
