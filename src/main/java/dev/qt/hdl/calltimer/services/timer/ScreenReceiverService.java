/*
 * A started service whose lifetime bounds a run-time registration of ScreenReceiver for screen-on,
 * screen-off and user-present broadcasts.
 */
package dev.qt.hdl.calltimer.services.timer;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dev.qt.hdl.calltimer.broadcastReceiver.ScreenReceiver;

/**
 * Keeps the screen receiver registered (screen on, off, user present) while it runs: those
 * broadcasts reach only receivers registered at run time.
 */
public class ScreenReceiverService extends Service {
    private ScreenReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver();
        // onCreate runs once per instance, however many times the service is started. The receiver
        // is therefore registered once, and onDestroy unregisters that same one.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
