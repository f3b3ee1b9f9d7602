/*
 * Runs a foreground service that shows a floating timer bubble, a close target and a full-screen
 * time-entry view as overlay windows, leaving the bubble layout, its window params, the current
 * time and the handling of an entered number to subclasses. onCreate posts the ongoing
 * notification and registers the screen receiver, and each onStartCommand then inflates and adds
 * the views and wires their listeners. Inflating also starts an expiry check that chains
 * callbacks: fetch UTC time, decide whether a check is due, get a token, verify and, if needed,
 * acknowledge the purchase, then save the flags in Preferences. onDestroy tears all of this down.
 */
package dev.qt.hdl.calltimer.services.timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import c.b.g.p;

import com.google.android.material.internal.m;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.broadcastReceiver.ScreenReceiver;
import dev.qt.hdl.calltimer.network.HttpClient;

import lib.app.shared.core.prefs.Preferences;
import lib.app.shared.core.thread.ThreadHelper;
import lib.app.shared.core.listener.Callback;
import lib.app.shared.core.model.data.PurchaseResponse;
import lib.app.shared.core.model.data.TokenResponse;
import lib.app.shared.core.model.data.TimeApiResponse;
import lib.app.shared.core.model.data.WorldClockResponse;
import lib.app.shared.core.model.data.ExpiryInfo;
import lib.app.shared.core.model.BillingInfo;
import lib.app.shared.core.util.DateChecker;
import lib.app.shared.core.util.RequestBuilder;
import lib.app.shared.core.util.Utils;

import java.util.Objects;

public abstract class FloatingFaceBubbleService extends Service implements SensorEventListener {
    public final String tag = FloatingFaceBubbleService.class.getSimpleName();
    /**
     * Sent as the time extra of the service_restart broadcast from onDestroy.
     */
    public long savedTime;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    public View bubbleView;
    private View closeView;
    private View inputView;
    public CountDownTimer countDownTimer;
    /**
     * Window type for all three overlay windows, set in initServices. setupCheckBoxAndParams reads
     * it, so initServices must run first.
     */
    public int layoutType;
    public long timeRemaining;
    public long totalTime;
    public MediaPlayer warningPlayer;
    public MediaPlayer beepPlayer;
    private ScreenReceiver screenReceiver;
    /**
     * Intent from the latest onStartCommand, null before the first start, and exposed through
     * getServiceIntent.
     */
    private Intent serviceIntent = null;
    public CheckBox autoRecallCheckBox;
    private EditText timeInput;
    WindowManager windowManager;
    private WindowManager.LayoutParams closeParams;
    WindowManager.LayoutParams bubbleParams;
    private WindowManager.LayoutParams inputParams;
    private HttpClient httpClient;
    static {
        System.loadLibrary("native-lib");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;
    public NotificationCompat.Builder notificationBuilder;
    private View addTimeButton, cancelButton, pushNotificationButton, inputCancelButton, inputOkButton;
    View menuLayout;
    public static int defaultBubbleSize = 200;

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
        notificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel id must match the NotificationChannel created below, or on Android O and
        // later the notification has no channel to post to.
        notificationBuilder = new NotificationCompat.Builder(this, "channel_01");
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.label_notify_run_timer));
        notificationBuilder.setTicker(getString(R.string.label_notify_run_timer));
        notificationBuilder.setSmallIcon(R.drawable.icon_timer_notify_white);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        notificationBuilder.setPriority(android.app.Notification.PRIORITY_HIGH);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        // Later API levels override the small icon and accent color set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_timer_notify_black);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_cyan));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            // On O and later the service is promoted to the foreground under id 111. Older
            // versions only post the notification with the same id, and onDestroy, exitApp and
            // onTaskRemoved later cancel it.
            startForeground(111, notificationBuilder.build());
        } else {
            notificationManager.notify(111, notificationBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy: ");
        // WindowManager.removeView and unregisterReceiver throw IllegalArgumentException for a
        // view or receiver that is not attached, and this catch covers that. A throw skips the
        // remaining teardown steps, but super.onDestroy still runs.
        try {
            unregisterProximitySensor();
            unregisterScreenReceiver();
            stopAlarmSounds();
            cancelCountDown();
            hideBubbleView();
            removeCloseView();
            hideInputView();
            // Sends service_restart with savedTime only when Preferences marks neither the timer
            // nor the clock as running.
            if (!Preferences.getInstance().isTimerRunning()
                    && !Preferences.getInstance().isClockRunning()) {
                Intent broadcastIntent = new Intent("service_restart");
                broadcastIntent.putExtra("time", savedTime);
                sendBroadcast(broadcastIntent);
                Log.d(tag, "onDestroy: Restart service");
            }
            Preferences.getInstance().setClockActive(false);
            if (notificationManager != null) {
                notificationManager.cancel(111);
            }
        } catch (IllegalArgumentException e) {
            Log.e(tag, "onDestroy: ", e);
        }
        super.onDestroy();
    }

    private void unregisterScreenReceiver() {
        Log.d(tag, "unregisterScreenStatusReceiver: ");
        // Resets the stored proximity state to far, so a near reading is not left in Preferences
        // once the service stops.
        Preferences.getInstance().setProximityFar(true);
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        } catch (IllegalArgumentException ignored) {

        }
    }

    private void fetchUtcTimeFromWorldTimeApi(Callback<String> callback) {
        // If reading the time throws NullPointerException, only a log line is written and callback
        // is never called. This ends the fallback chain that starts in
        // fetchUtcTimeFromWorldClockApi, and the expiry check stops.
        httpClient.fetch("https://worldtimeapi.org/api/ip", response -> {
            String utcTime;
            try {
                utcTime = new p().a(response, TimeApiResponse.class).getUtcDatetime();
                callback.onResult(utcTime);
            } catch (NullPointerException e) {
                Log.d(tag, "getTimeUTC failed!");
            }
        });
    }

    private void verifyPurchaseState(String accessToken, BillingInfo billingInfo, String timeCurrent) {
        // The empty loading listener replaces any earlier one on the shared httpClient, so these
        // background calls drive no progress UI.
        httpClient.setLoadingListener(show -> {
        }).sendRequest("GET", RequestBuilder.buildVerifyUrl(billingInfo, Objects.requireNonNull(getApplicationContext()).getPackageName()), accessToken, response -> {
            try {
                PurchaseResponse purchaseResponse = new p().a(response, PurchaseResponse.class);
                // An acknowledged purchase goes straight to saving the expiry. Otherwise it is
                // acknowledged first, and the save happens in that request's callback.
                if (purchaseResponse.acknowledgementState()) {
                    saveExpiryStatus(timeCurrent, purchaseResponse);
                } else {
                    acknowledgePurchase(billingInfo, accessToken, timeCurrent, purchaseResponse);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    private void refreshAccessToken(BillingInfo billingInfo, String timeCurrent) {
        httpClient.setLoadingListener(show -> {
        }).postForm("https://accounts.google.com/o/oauth2/token", httpClient.buildRequestParams(), response -> {
            TokenResponse tokenResponse = new p().a(response, TokenResponse.class);
            if (tokenResponse != null) {
                verifyPurchaseState(tokenResponse.getAccessToken(), billingInfo, timeCurrent);
            }
        });
    }

    private void acknowledgePurchase(BillingInfo billingInfo, String accessToken, String timeCurrent, PurchaseResponse purchaseResponse) {
        httpClient.setLoadingListener(show -> {
        }).sendRequest("POST", RequestBuilder.buildAcknowledgeUrl(billingInfo, Objects.requireNonNull(getApplicationContext()).getPackageName()), accessToken, response -> {
            saveExpiryStatus(timeCurrent, purchaseResponse);
        });
    }

    private void saveExpiryStatus(String timeCurrent, PurchaseResponse purchaseResponse) {
        String endTime = purchaseResponse.getDateExpiryCheck();
        Log.e(tag, timeCurrent + "\n" + endTime);
        // DateChecker.checkExpiry gets the current and end times and reports nearlyExpiry and
        // expiry flags. The stored ExpiryInfo is updated off the UI thread via runAsync, and only
        // the log line goes back to the UI thread.
        DateChecker.checkExpiry(timeCurrent, endTime, (nearlyExpiry, expiry) ->
                ThreadHelper.runAsync(() -> {
                    ExpiryInfo expiryInfo = Preferences.getInstance().getModel(ExpiryInfo.class);
                    expiryInfo.setNearlyExpiry(nearlyExpiry);
                    expiryInfo.setExpiry(expiry);
                    expiryInfo.setDateExpiry(purchaseResponse.getDateExpiryDisplay());
                    expiryInfo.setLastDateCheck(DateChecker.getLastDateCheck(timeCurrent));
                    Preferences.getInstance().saveModel(expiryInfo);
                    ThreadHelper.runOnUiThread(() -> Log.e(tag, "Backup: " + "LastDate-" + expiryInfo.getLastDateCheck() + "/dateExpiry-" + expiryInfo.getDateExpiry() + "/nearly-" + expiryInfo.isNearlyExpiry()
                            + "/expiry-" + expiryInfo.isExpiry()));

                })
        );
    }

    private void fetchUtcTimeFromWorldClockApi(Callback<String> onUtcTimeCallback) {
        // Primary time source. A NullPointerException while reading its response falls back to
        // fetchUtcTimeFromWorldTimeApi with the same callback.
        httpClient.fetch("https://worldclockapi.com/api/json/utc/now", response -> {
            String utcTime;
            try {
                utcTime = new p().a(response, WorldClockResponse.class).getCurrentDateTime();
                onUtcTimeCallback.onResult(utcTime);
            } catch (NullPointerException e) {
                fetchUtcTimeFromWorldTimeApi(onUtcTimeCallback);
            }
        });
    }

    final void setMenuVisible(Boolean show) {
        menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showInputView() {
        // Adding only when the view has no parent avoids WindowManager's error for a view that is
        // already added. hideInputView uses the same test in reverse.
        if (windowManager != null && inputView != null && inputParams != null && inputView.getParent() == null) {
            windowManager.addView(inputView, inputParams);
            m.b(timeInput);
        }
    }

    private void showBubbleViews() {
        // Both windows are added together, and the close target then stays hidden until
        // showCloseView makes it visible.
        windowManager.addView(bubbleView, bubbleParams);
        windowManager.addView(closeView, closeParams);
        closeView.setVisibility(View.GONE);
    }

    private void checkPurchaseExpiry() {
        // Nothing happens when no ExpiryInfo is stored. Otherwise the fetched UTC time decides,
        // through Utils.checkDateCurrent, whether the token and verify chain runs with the billing
        // order kept in the model.
        ExpiryInfo expiryInfo = Preferences.getInstance().getModel(ExpiryInfo.class);
        if (expiryInfo != null) {
            fetchUtcTimeFromWorldClockApi(timeCurrent -> Utils.checkDateCurrent(timeCurrent, expiryInfo, needCheck -> {
                Log.e(tag, "NeedCheck: " + "dateCurrent/lastDate" + timeCurrent + "/" + expiryInfo.getLastDateCheck() + "---" + needCheck);
                if (needCheck) {
                    refreshAccessToken(expiryInfo.getBillOrder(), timeCurrent);
                }
            }));
        }
    }

    private void registerProximitySensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    final boolean isBubbleInPosition() {
        // Compares the absolute x offset, and the screen height minus (y plus half the measured
        // height), against 100 and 550. For example, x = -80, y = 1500, a 200 px bubble and a 1920
        // px screen give 80 and 1920 - 1600 = 320, so it returns true.
        float bubbleX = (float) (bubbleParams.x < 0 ? bubbleParams.x * -1 : bubbleParams.x);
        float bubbleY = Utils.getScreenHeight(getApplicationContext()) - (bubbleParams.y + (bubbleView.getMeasuredHeight() / 2));
        return (bubbleY <= 550 && bubbleX <= 100);
    }

    private void registerScreenReceiver() {
        Log.d(tag, "registerScreenStatusReceiver: ");
        // Registered once in onCreate and unregistered only in onDestroy.
        screenReceiver = new ScreenReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenStateFilter);
    }

    private void hideInputView() {
        if (windowManager != null && inputView != null && inputParams != null && inputView.getParent() != null) {
            windowManager.removeView(inputView);
        }
    }

    private void removeCloseView() {
        // If this window was never added, removeView throws IllegalArgumentException, which
        // onDestroy's catch handles.
        if (windowManager != null && closeView != null) {
            windowManager.removeView(closeView);
        }
    }

    private void hideBubbleView() {
        if (windowManager != null && bubbleView != null) {
            windowManager.removeView(bubbleView);
        }
    }

    protected abstract long getTimeMillis();

    private void setupButtonListeners() {
        pushNotificationButton.setOnClickListener(view -> openNotificationClock());
        cancelButton.setOnClickListener(view -> exitApp());
        addTimeButton.setOnClickListener(view -> showInputView());
        inputCancelButton.setOnClickListener(view -> hideInputView());
        inputOkButton.setOnClickListener(view -> {
            // Accepts 1 to 9 digits after trimming, so the largest input, 999999999, stays below
            // Integer.MAX_VALUE (2147483647) and parseInt cannot overflow. Anything else,
            // including an empty field, shows an error mark and keeps the view open.
            if (!timeInput.getText().toString().trim().matches("\\d{1,9}")) {
                timeInput.setError("!");
            } else {
                onTimeEntered(Integer.parseInt(timeInput.getText().toString()
                        .trim()));
                hideInputView();
                setMenuVisible(false);
            }
        });
    }

    private void setupBubbleTouchListener() {
        try {
            // BubbleTouchListener receives the service itself. An exception here is only logged,
            // which leaves the bubble without touch handling.
            bubbleView.setOnTouchListener(new BubbleTouchListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "onCreate: ", e);
        }
    }

    private void setupCheckBoxAndParams() {
        autoRecallCheckBox.setChecked(Preferences.getInstance().isAutoRecall());
        autoRecallCheckBox.setOnCheckedChangeListener((compoundButton, autoRecall)
                -> Preferences.getInstance().setAutoRecall(autoRecall));

        // The bubble's window params come from the subclass through createBubbleParams.
        bubbleParams = createBubbleParams();

        // The close target is not focusable. It wakes the screen, keeps it on and shows over the
        // lock screen. The input params below use the same flags minus FLAG_NOT_FOCUSABLE, so
        // their EditText can take focus and keyboard input.
        closeParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        closeParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        closeParams.x = 0;
        // Works out to 50 on any screen: with 1920 px, 1920 - (1920 - 50) = 50, which places the
        // close target 50 px up from the bottom given its BOTTOM gravity.
        closeParams.y = Utils.getScreenHeight(this) - (Utils.getScreenHeight(this) - 50);
        closeParams.windowAnimations = R.style.AnimationBubbles;

        inputParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, layoutType,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        inputParams.gravity = Gravity.CENTER;
    }

    private void stopAlarmSounds() {
        // Stops both players before releasing either. A released MediaPlayer cannot be reused,
        // which is fine because onDestroy is the only caller of this private method.
        if (beepPlayer != null) beepPlayer.stop();
        if (warningPlayer != null) warningPlayer.stop();
        if (beepPlayer != null) beepPlayer.release();
        if (warningPlayer != null) warningPlayer.release();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public void hideCloseLayout() {
        closeView.setVisibility(View.GONE);

    }

    public Intent getServiceIntent() {
        return serviceIntent;
    }

    protected abstract int getBubbleLayoutId();

    public void inflateViews() {
        // Runs on every inflate. onDestroy later removes this listener from all sensors in one
        // unregisterListener call.
        registerProximitySensor();
        final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        bubbleView = Objects.requireNonNull(inflater).inflate(getBubbleLayoutId(), null);
        closeView = Objects.requireNonNull(inflater).inflate(R.layout.button_close_bubbles, null);
        inputView = Objects.requireNonNull(inflater).inflate(R.layout.view_input_add_time, null);
        // Order matters here. initServices creates httpClient, windowManager and layoutType,
        // findViews needs the inflated views, setupCheckBoxAndParams needs the checkbox and
        // layoutType, and checkPurchaseExpiry needs httpClient.
        initServices();
        findViews();
        setupCheckBoxAndParams();
        checkPurchaseExpiry();
    }

    public void initServices() {
        httpClient = new HttpClient();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Raw sounds are looked up by name at run time, and getIdentifier returns 0 when a name is
        // not found.
        int warningId = getResources().getIdentifier("warning", "raw", getPackageName());
        int beepSoundId = getResources().getIdentifier("beep", "raw", getPackageName());
        beepPlayer = MediaPlayer.create(this, beepSoundId);
        warningPlayer = MediaPlayer.create(this, warningId);
        warningPlayer.setLooping(true);
        warningPlayer.setScreenOnWhilePlaying(true);
        // From O on, overlay windows from apps must use TYPE_APPLICATION_OVERLAY instead of
        // TYPE_PHONE.
        layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public void findViews() {
        autoRecallCheckBox = bubbleView.findViewById(R.id.cb_auto_recall);
        menuLayout = bubbleView.findViewById(R.id.layoutMenu);
        // The menu starts hidden, and setMenuVisible toggles it later.
        menuLayout.setVisibility(View.GONE);
        pushNotificationButton = bubbleView.findViewById(R.id.btnPushNotification);
        addTimeButton = bubbleView.findViewById(R.id.btnAddTime);
        cancelButton = bubbleView.findViewById(R.id.btnCancel);
        // Looked up in inputView, so this btnCancel is distinct from the bubble's cancel button
        // with the same id.
        inputCancelButton = inputView.findViewById(R.id.btnCancel);
        inputOkButton = inputView.findViewById(R.id.btnOk);
        timeInput = inputView.findViewById(R.id.edtInput);
    }

    public void showCloseView() {
        closeView.setVisibility(View.VISIBLE);
    }

    protected abstract void onTimeEntered(int time);

    final void openNotificationClock() {
        Intent startIntent = new Intent(getApplicationContext(), NotificationClockService.class);
        // Hands the subclass's current time to NotificationClockService and marks the clock active
        // before this service stops.
        startIntent.putExtra("time", getTimeMillis());
        Preferences.getInstance().setClockActive(true);
        // stopForeground(true) removes this service's notification. stopSelf only requests the
        // stop, so the new service is started while this one is still alive.
        stopForeground(true);
        stopSelf();
        // Start the service according to Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground soon after
            // it starts, or the system stops it with an error.
            getApplicationContext().startForegroundService(startIntent);
        } else {
            getApplicationContext().startService(startIntent);
        }
    }

    protected abstract WindowManager.LayoutParams createBubbleParams();

    public void exitApp() {
        stopForeground(true);
        stopSelf();
        if (notificationManager != null) {
            notificationManager.cancel(111);
        }
        // stopSelf is asynchronous and the process is killed right away, so onDestroy may never
        // run. That is why the notification is cancelled here directly.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-runs the whole setup in order: inflate, add windows, wire buttons, then
        // touch handling. The listeners need the views found during inflate.
        serviceIntent = intent;
        inflateViews();
        showBubbleViews();
        setupButtonListeners();
        setupBubbleTouchListener();
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Readings from -4 to 4 inclusive count as near. For example, 0 stores far=false,
            // while 5 stores far=true.
            if (sensorEvent.values[0] >= -4 && sensorEvent.values[0] <= 4) {
                //near
                Preferences.getInstance().setProximityFar(false);
            } else {
                //far
                Preferences.getInstance().setProximityFar(true);
            }
        }
    }

    private void unregisterProximitySensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears notification 111 when the app's task is removed from recents.
        if (notificationManager != null) {
            notificationManager.cancel(111);
        }
    }


}
