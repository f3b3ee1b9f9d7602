/*
 * Keeps a countdown running inside an ongoing custom notification, as the minimized form of the
 * bubble timer. A start command creates the two warning players and reads the remaining time from
 * the "time" extra. It then posts the foreground notification with a RemoteViews timer and a clock
 * button, and starts a one-second CountDownTimer. Each tick rewrites the timer text and re-posts
 * notification 333, plays the short sound every 30th tick and passes the displayed second to the
 * warning check. On destroy the timer is cancelled and the last ticked time is saved to the
 * settings.
 */
package dev.qt.hdl.calltimer.services.timer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.activity.MainActivity;
import dev.qt.hdl.calltimer.broadcastReceiver.ClockNotificationBroadcastReceiver;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;

import java.util.concurrent.TimeUnit;

public class NotificationClockService extends Service {

    private final String tag = NotificationClockService.class.getSimpleName();
    /**
     * Threshold in seconds, read only when computing overflowSeconds.
     */
    private final long warningSeconds = 60;
    private CountDownTimer countDownTimer;
    private long remainingMillis;
    /**
     * Latest remaining time: it starts as the adjusted extra, is updated on each tick and is saved
     * when the timer is cancelled.
     */
    private long lastRemainingMillis;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;
    private MediaPlayer tickPlayer, ringtonePlayer;
    private long tickCount;
    private NotificationManager notificationManager;
    /**
     * Seconds above the 60 s threshold at start; stays 0 when 60 or fewer remain.
     */
    private long overflowSeconds;
    private int warningResId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Takes one second off the handed-over time before counting resumes. Example: an extra of
     * 125000 ms becomes 124000, currentSecond is 124 + 1 = 125, and since that is above 60,
     * overflowSeconds is 65. A missing extra gives -1000 ms, which CountDownTimer treats as
     * already finished.
     */
    private void readRemainingTime(Intent intent) {
        try {
            remainingMillis = intent.getLongExtra("time", 0);
            remainingMillis -= 1000;
            lastRemainingMillis = remainingMillis;
            long currentSecond = (remainingMillis / 1000) + 1;
            Log.d(tag, "getTime: second counting: " + currentSecond);
            if (currentSecond > warningSeconds) {
                overflowSeconds = currentSecond - warningSeconds;
            }
        } catch (NullPointerException e) {
            Log.e(tag, "getTime: time null: ", e);
        }
    }

    /**
     * Changes the shared RemoteViews, then rebuilds and re-posts under id 333. That is the id
     * passed to startForeground, so the foreground notification is replaced rather than
     * duplicated.
     */
    private void updateNotification(String timerDisplay) {
        Log.d(tag, "updateNotification: " + lastRemainingMillis);
        remoteViews.setTextViewText(R.id.tvTimer, timerDisplay);
        notificationManager.notify(333, notificationBuilder.build());
    }

    /**
     * The last ticked time is saved before cancelling, so the stored value matches the most recent
     * tick.
     */
    private void cancelCountDownTimer() {
        Log.d(tag, "cancelCountDownTimer");
        AppSettings.getInstance().saveRemainingTime(lastRemainingMillis);
        countDownTimer.cancel();
    }

    private void startCountDownTimer() {
        Log.d(tag, "startCountDownTimer: " + remainingMillis);
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            private void playRingtoneIfEnabled(Boolean isNormalMode) {
                if (isNormalMode) {
                    try {
                        ringtonePlayer.start();
                    } catch (Exception e) {
                        Log.e(tag, "startNotifyRingTone", e);
                    }
                }
            }

            @Override
            public void onFinish() {
                AppSettings.getInstance().setTimerFinished(true);
                // No follow-up action is handed to the finish helper, because this service stops
                // itself right after the call.
                DisplayUtils.handleTimerFinish(getApplicationContext(), () -> {
                });
                stopSelf();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                lastRemainingMillis = millisUntilFinished;
                // Truncated seconds plus one give the displayed second: with 9500 ms left,
                // secondsRemaining is 9 and currentSecond is 10.
                long secondsRemaining = millisUntilFinished / 1000;
                long currentSecond = secondsRemaining + 1;
                Log.d(tag, "onTick: " + currentSecond);
                updateNotification(formatTime(millisUntilFinished));
                // Incremented before the check, so the first sound plays on this service's 30th
                // tick, counted from its own start.
                tickCount++;
                boolean isNormalMode = AppSettings.getInstance().isNormalMode();
                // Short warning sound every 30 ticks
                if (!AppSettings.getInstance().isMuted() && isNormalMode && tickCount % 30 == 0) {
                    try {
                        tickPlayer.start();
                    } catch (Exception ex) {
                        Log.e(tag, "onTick: ", ex);
                    }
                }
                DisplayUtils.checkWarningTime(getApplicationContext(), currentSecond, this::playRingtoneIfEnabled);
            }

        }.start();
    }

    /**
     * Tapping the notification opens MainActivity with extra notify=timer, and CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance. The clock button sends a "button_clock" broadcast to
     * ClockNotificationBroadcastReceiver. On API 26 and later the channel is created before
     * startForeground, which needs the channel to exist.
     */
    @SuppressLint("WrongConstant")
    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notify", "timer");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_clock_time);
        remoteViews.setImageViewResource(R.id.image, R.drawable.icon_timer_notify_black);
        remoteViews.setTextViewText(R.id.title, getString(R.string.notification_title));
        // Needs remainingMillis from readRemainingTime, so the first frame shows the adjusted time
        // before any tick.
        remoteViews.setTextViewText(R.id.tvTimer, formatTime(remainingMillis));
        Intent ibClockIntent = new Intent("button_clock");
        ibClockIntent.setClass(getApplicationContext(), ClockNotificationBroadcastReceiver.class);
        PendingIntent ibClockbuttonPendingIntent = PendingIntent.getBroadcast(this, 333, ibClockIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ibClock, ibClockbuttonPendingIntent);
        String tickerText = getString(R.string.notification_ticker);
        notificationBuilder = new NotificationCompat.Builder(this, "channel_03");
        notificationBuilder
                .setSmallIcon(R.drawable.icon_timer_notify_white)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setTicker(tickerText)
                .setOngoing(true)
                .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("channel_03", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // Runs on every API level. A service started through startForegroundService, as
        // minimizeToNotification does from API 26, has to call it.
        startForeground(333, notificationBuilder.build());
    }

    /**
     * The null check covers a destroy or task removal before showNotification has run.
     */
    public void cancelNotification() {
        Log.d(tag, "cancelNotification: ");
        if (notificationManager != null)
            notificationManager.cancel(333);
    }

    /**
     * Stops the ringtone and tick players, releases both, then saves the time and cancels the
     * timer through cancelCountDownTimer, and removes the notification. An
     * IllegalArgumentException skips the remaining steps, but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy: ");
        try {
            if (ringtonePlayer != null)
                ringtonePlayer.stop();
            if (tickPlayer != null)
                tickPlayer.stop();
            if (ringtonePlayer != null)
                ringtonePlayer.release();
            if (tickPlayer != null)
                tickPlayer.release();
            cancelCountDownTimer();
            cancelNotification();
        } catch (IllegalArgumentException e) {
            Log.e(tag, "onDestroy: ", e);
        }
        super.onDestroy();
    }

    NotificationChannel channel;

    /**
     * Order matters: the players exist before the timer can tick, and readRemainingTime sets
     * remainingMillis before showNotification formats it and the timer starts from it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        warningResId = getResources().getIdentifier("warning", "raw", getPackageName());
        tickPlayer = MediaPlayer.create(NotificationClockService.this, warningResId);
        ringtonePlayer = MediaPlayer.create(NotificationClockService.this, warningResId);
        ringtonePlayer.setLooping(true);
        readRemainingTime(intent);
        showNotification();
        startCountDownTimer();
        return START_NOT_STICKY;
    }

    /**
     * Clearing the app's task removes notification 333; the service and its timer are not stopped
     * here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelNotification();
    }
}
