/*
 * Shows the boot_complete string as a long toast on every broadcast this receiver gets, without
 * checking the intent's action or doing anything else.
 */
package dev.qt.hdl.calltimer.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dev.qt.hdl.calltimer.R;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, context.getString(R.string.boot_complete), Toast.LENGTH_LONG).show();
    }
}
