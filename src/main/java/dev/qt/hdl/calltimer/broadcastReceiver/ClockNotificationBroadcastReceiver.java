/*
 * Replaces the notification clock with an on-screen timer. On any broadcast it stops
 * NotificationClockService, then half a second later starts one timer service. It picks
 * TimerHorizontalService when the stored timer style is "clock", and
 * FloatingFaceBubbleStyleRoundService otherwise. The service gets the stored clock time, less one
 * second, as its "time" extra.
 */
package dev.qt.hdl.calltimer.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService;
import dev.qt.hdl.calltimer.services.timer.FloatingFaceBubbleStyleRoundService;
import dev.qt.hdl.calltimer.services.timer.NotificationClockService;

public class ClockNotificationBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = ClockNotificationBroadcastReceiver.class.getSimpleName();
    private long clockTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, NotificationClockService.class));
        // new Handler() binds to the looper of the thread running onReceive, so startTimerService
        // runs on that thread 500 ms after the stop request is sent.
        new Handler().postDelayed(() -> startTimerService(context), 500);
    }

    private void startTimerService(Context context) {
        clockTime = AppSettings.getInstance().getClockTime();
        Log.d(TAG, "onReceive - Time: " + clockTime);
        // Example: a stored clock time of 65000 is passed on as 64000 in the "time" extra.
        clockTime = clockTime - 1000;

        Intent callTimer;
        if (TextUtils.equals(AppSettings.getInstance().getTimerStyle(), "clock")) {
            callTimer = new Intent(context, TimerHorizontalService.class);
        } else {
            callTimer = new Intent(context, FloatingFaceBubbleStyleRoundService.class);
        }
        callTimer.putExtra("time", clockTime);

        // From Android O, a background app starts services through startForegroundService, and the
        // started service must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(callTimer);
        } else {
            context.startService(callTimer);
        }
    }
}
