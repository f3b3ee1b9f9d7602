/*
 * Follows phone call state to start and stop the call timer overlay and call recording. Each
 * broadcast stores any PHONE_NUMBER extra and registers a fresh CallStateListener. The listener
 * compares each reported state with the last one. RINGING marks the call as rung, OFFHOOK after
 * RINGING starts the incoming timer and recording, and OFFHOOK from any other state starts the
 * outgoing ones. IDLE stops the timer, notification clock and recording services, and may show the
 * after-call screen for an outgoing call. An empty number from the callback is replaced by the
 * number stored in AppSettings.
 */
package dev.qt.hdl.calltimer.broadcastReceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import dev.qt.hdl.calltimer.model.RecordFilter;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;
import dev.qt.hdl.calltimer.services.record.RecordCallService;
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService;
import dev.qt.hdl.calltimer.services.timer.FloatingFaceBubbleStyleRoundService;
import dev.qt.hdl.calltimer.services.timer.NotificationClockService;

import java.util.List;

/**
 * A new receiver object is made for each broadcast, and each one registers its own
 * CallStateListener in place of the one before. Call progress is therefore kept in static fields,
 * not instance fields.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    public final String TAG = PhoneStateBroadcastReceiver.class.getSimpleName();
    /**
     * Set at RINGING and at an answered incoming OFFHOOK, and cleared at an outgoing OFFHOOK; the
     * IDLE branch reads it to tell an answered incoming call from an outgoing one.
     */
    private static boolean ringing;
    /**
     * Starts as IDLE, so a first IDLE report is dropped as no change; it is written only after the
     * switch in onCallStateChanged, so every case compares against the previous state.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    /** The style drawn when the call is answered, so that its IDLE stops the same timer. */
    private static String timerStyle;
    /** The listener of the last broadcast, which the next one unregisters. */
    private static CallStateListener lastListener;
    /**
     * Context of this receiver's broadcast; its listener uses it to start and stop services, so it
     * is set before the listener is registered.
     */
    private Context context;

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        CallStateListener phoneListener = new CallStateListener(intent);
        // The number is saved when present, so that a listener callback with an empty number can
        // fall back to it.
        String incoming_number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        Log.d(TAG, "onReceive: " + incoming_number);
        if (incoming_number != null) AppSettings.getInstance().setPhoneNumber(incoming_number);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assert telephony != null;
        // A listener is told the current state right after it registers, so the previous one is
        // dropped first. The lastCallState check in onCallStateChanged lets a state that was already
        // handled pass.
        if (lastListener != null) telephony.listen(lastListener, PhoneStateListener.LISTEN_NONE);
        lastListener = phoneListener;
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * Starts the overlay for an outgoing call only when both the master timer switch and the
     * outgoing switch are on. The style comes from the caller, so the same value later picks the
     * class to stop at IDLE. If either overlay already runs, a stop is sent to the chosen class
     * before it is started again.
     */
    private void startOutgoingClockService(String incoming_number, String timerStyle) {
        if (AppSettings.getInstance().isTimerEnabled()) {
            if (AppSettings.getInstance().isOutgoingTimerEnabled()) {
                // An empty number leaves the stored number as it was.
                if (!incoming_number.isEmpty()) {
                    AppSettings.getInstance().setPhoneNumber(incoming_number);
                }

                Intent intent1;
                if (TextUtils.equals(timerStyle, "clock")) {
                    intent1 = new Intent(context, TimerHorizontalService.class);// Intent for starting services
                } else {
                    intent1 = new Intent(context, FloatingFaceBubbleStyleRoundService.class);// Intent for starting services
                }

                if (DisplayUtils.isServiceRunning(context, TimerHorizontalService.class)
                        || DisplayUtils.isServiceRunning(context, FloatingFaceBubbleStyleRoundService.class)) {
                    context.stopService(intent1);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent1);
                } else {
                    context.startService(intent1);
                }
            }
        }
    }


    /**
     * Incoming-call counterpart of startOutgoingClockService: it is gated by the incoming switch
     * instead and leaves the stored number alone.
     */
    private void startClockService(String timerStyle) {
        if (AppSettings.getInstance().isTimerEnabled()) {
            if (AppSettings.getInstance().isIncomingTimerEnabled()) {
                Intent intent1;
                if (TextUtils.equals(timerStyle, "clock")) {
                    intent1 = new Intent(context, TimerHorizontalService.class);// Intent for starting services
                } else {
                    intent1 = new Intent(context, FloatingFaceBubbleStyleRoundService.class);// Intent for starting services
                }

                if (DisplayUtils.isServiceRunning(context, TimerHorizontalService.class)
                        || DisplayUtils.isServiceRunning(context, FloatingFaceBubbleStyleRoundService.class)) {
                    context.stopService(intent1);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent1);
                } else {
                    context.startService(intent1);
                }
            }
        }
    }


    /**
     * Decides by the stored record mode. "record_all" records unless the number is in that mode's
     * filter list, so a missing or empty list records every call. "record_only_list" records only
     * listed numbers, so a missing or empty list records none. Any other mode records all calls.
     */
    private boolean eligibleRecord(String incoming_number) {
        String filterMode = AppSettings.getInstance().getRecordMode();
        Log.d(TAG, "eligibleRecord: " + filterMode);
        RecordFilter currentRecordFilter = AppSettings.getInstance().getRecordFilter(filterMode);
        switch (filterMode) {
            case "record_all":
                if (currentRecordFilter == null) return true;
                if (currentRecordFilter.getEntries() == null) return true;
                if (currentRecordFilter.getEntries().size() == 0) return true;
                return isRecordAllowed(incoming_number, currentRecordFilter.getEntries());
            case "record_only_list":
                if (currentRecordFilter == null) return false;
                if (currentRecordFilter.getEntries() == null) return false;
                if (currentRecordFilter.getEntries().size() == 0) return false;
                return isInRecordList(incoming_number, currentRecordFilter.getEntries());
            default:
                return true;
        }
    }

    /**
     * Starts RecordCallService with TYPE "1" only when the master record switch and the incoming
     * switch are on; eligibleRecord is evaluated only after both switches pass.
     */
    private void startIncomingRecording(String incoming_number) {
        if (AppSettings.getInstance().isRecordEnabled()) {
            if (AppSettings.getInstance().isRecordIncomingEnabled() && eligibleRecord(incoming_number)) {
                Intent intent = new Intent(context, RecordCallService.class);
                intent.putExtra("PHONE_NUMBER", incoming_number);
                intent.putExtra("TYPE", "1");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                Log.d(TAG, RecordCallService.class.getSimpleName() + " start...");
            }
        }
    }

    /**
     * Same steps as startIncomingRecording, gated by the outgoing switch and sending TYPE "0".
     */
    private void startOutgoingRecording(String incoming_number) {
        if (AppSettings.getInstance().isRecordEnabled()) {
            if (AppSettings.getInstance().isRecordOutgoingEnabled() && eligibleRecord(incoming_number)) {
                Intent intent = new Intent(context, RecordCallService.class);
                intent.putExtra("PHONE_NUMBER", incoming_number);
                intent.putExtra("TYPE", "0");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                Log.d(TAG, RecordCallService.class.getSimpleName() + " start...");
            }
        }
    }

    /**
     * Returns false at the first entry whose number matches the call number, ignoring case. Only
     * the entry side is trimmed and stripped of spaces. Example: a stored "090 123" becomes
     * "090123" and matches a call from "090123", so that call is not recorded.
     */
    private boolean isRecordAllowed(String number, List<RecordFilter.RecordFilterEntry> filterEntryList) {
        for (RecordFilter.RecordFilterEntry recordFilterEntry : filterEntryList) {
            Log.d(TAG, "checkRecordAll: " + recordFilterEntry.getNumber().trim().replace(" ", "") + "-" + number);
            if (recordFilterEntry.getNumber().trim().replace(" ", "").equalsIgnoreCase(number)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same entry normalization and comparison as isRecordAllowed, but returns true at
     * the first match and false when none match.
     */
    private boolean isInRecordList(String number, List<RecordFilter.RecordFilterEntry> filterEntryList) {
        for (RecordFilter.RecordFilterEntry recordFilterEntry : filterEntryList) {
            Log.d(TAG, "checkRecordOnlyList: " + recordFilterEntry.getNumber().trim().replace(" ", "") + "-" + number);
            if (recordFilterEntry.getNumber().trim().replace(" ", "").equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-static inner class, so each listener starts and stops services through the context of
     * the receiver instance that created it.
     */
    class CallStateListener extends PhoneStateListener {

        Intent intent;

        private CallStateListener(Intent intent) {
            super();
            this.intent = intent;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (lastCallState == state) {
                //No change, debounce extras
                return;
            }

            if (incomingNumber == null || TextUtils.isEmpty(incomingNumber)) {
                //No incoming number, use the last stored number
                incomingNumber = AppSettings.getInstance().getPhoneNumber();
            } else {
                //Just update the phone number
                AppSettings.getInstance().setPhoneNumber(incomingNumber);
            }

            Log.d(TAG, "incomingNumber: " + incomingNumber);
            // Read only when the call goes off hook and kept in a static field. For a call that
            // rings and ends unanswered, the IDLE branch uses the style of an earlier call. Before
            // any call has gone off hook the field is null, and TextUtils.equals then picks the
            // bubble service.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) timerStyle = AppSettings.getInstance().getTimerStyle();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "onCallStateChanged: CALL_STATE_RINGING");
                    ringing = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
                    // If last state was ringing then it is incoming call
                    if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                        //Outgoing call
                        ringing = false;
                        startOutgoingClockService(incomingNumber, timerStyle);
                        startOutgoingRecording(incomingNumber);
                    } else {
                        //Incoming Call
                        ringing = true;
                        startClockService(timerStyle);
                        startIncomingRecording(incomingNumber);
                    }

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //Went to idle-   this is the end of a call.  What type depends on previous state(s)
                    //Miss call when last state is ringing
                    if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                        Log.d(TAG, "onCallStateChanged: Miss call");
                    } else if (ringing) {
                        Log.d(TAG, "onCallStateChanged: Incoming call");
                    } else {
                        //Outgoing call
                        Log.d(TAG, "onCallStateChanged: Outgoing call");
                        // The after-call screen is shown only after an outgoing call, and only
                        // while the pending flag is set; clearing the flag afterwards keeps it
                        // from showing again for the same call.
                        if (AppSettings.getInstance().isAfterCallEnabled() && AppSettings.getInstance().isAfterCallPending()) {
                            DisplayUtils.showAfterCall(context, AppSettings.getInstance().getPhoneNumber());
                            AppSettings.getInstance().setAfterCallPending(false);
                        }
                    }

                    Log.d(TAG, "onCallStateChanged: CALL_STATE_IDLE");
                    Intent intent1;
                    if (TextUtils.equals(timerStyle, "clock")) {
                        intent1 = new Intent(context, TimerHorizontalService.class);
                    } else {
                        intent1 = new Intent(context, FloatingFaceBubbleStyleRoundService.class);
                    }
                    AppSettings.getInstance().setCallIdle(true);
                    // The stop is sent whenever either overlay runs, and it targets the class
                    // matching the style read at OFFHOOK.
                    if (DisplayUtils.isServiceRunning(context, TimerHorizontalService.class)
                            || DisplayUtils.isServiceRunning(context, FloatingFaceBubbleStyleRoundService.class)) {
                        context.stopService(intent1);
                        Log.d(TAG, "Stop services timer");
                    }

                    Intent intent2 = new Intent(context, NotificationClockService.class);
                    if (DisplayUtils.isServiceRunning(context, NotificationClockService.class)) {
                        context.getApplicationContext().stopService(intent2);
                        Log.d(TAG, "Stop services notification clock timer");
                    }

                    Intent intent3 = new Intent(context, RecordCallService.class);
                    if (DisplayUtils.isServiceRunning(context, RecordCallService.class)) {
                        context.getApplicationContext().stopService(intent3);
                        Log.d(TAG, "Stop services record");
                    }

                    break;
            }
            // Saved after the switch, so the next callback's debounce check and RINGING checks see
            // this state.
            lastCallState = state;
        }
    }

}
