package dev.qt.hdl.calltimer.broadcastReceiver;

import ui.toast.util.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.qt.hdl.calltimer.R;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only shows a toast after boot; no service is started and no call state is restored here.
        ToastUtils.makeToast(context, context.getString(R.string.boot_complete), 1, true).show();
    }
}
