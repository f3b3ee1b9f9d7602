/*
 * Runs a countdown shown as a round bubble drawn over other apps, with an optional full-screen
 * instruction overlay on top of it. Each start command inflates both views and sizes the bubble
 * from the saved bubble size. It then adds the windows and reads the countdown length from the
 * intent or from the saved minutes and seconds. A one-second CountDownTimer follows, whose ticks
 * update the time text and the circular progress and may play a warning sound. Tapping the push
 * icon hands the remaining milliseconds to NotificationClockService and stops this service. On
 * destroy the players, timer and windows are torn down, and unless the settings say otherwise a
 * restart broadcast carries the remaining time.
 */
package dev.qt.hdl.calltimer.services.timer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.broadcastReceiver.RestartServiceReceiver;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;

import java.util.concurrent.TimeUnit;

public class FloatingFaceBubbleStyleRoundService extends Service {
    private final String tag = FloatingFaceBubbleStyleRoundService.class.getSimpleName();
    /**
     * Countdown length the timer starts from. setTimerValues sets it and startCountDownTimer then
     * reads it, so that order is required.
     */
    private long timeLeftMillis;

    private WindowManager windowManager;
    /**
     * Window parameters for the bubble. The drag listener writes its moves back into this same
     * object, so it always holds the bubble's current position.
     */
    private WindowManager.LayoutParams popupLayoutParams;
    /**
     * Only built when the instruction setting is on; stays null otherwise.
     */
    private WindowManager.LayoutParams instructionLayoutParams;
    private View popupView;
    private View instructionView;
    private CountDownTimer countDownTimer;

    private ProgressBar progressBar;
    private ImageView bgImage;
    private LinearLayout iconLayout;
    private ImageView logoImage;
    private ImageView pushImage;
    private TextView timeText;
    private CheckBox autoRecallCheck;
    NotificationChannel notificationChannel;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Updated on every tick and passed on both when minimizing and in the restart broadcast. It
     * stays 0 if the service ends before the first tick.
     */
    private long remainingMillis;
    /**
     * Counts ticks for the every-30th-tick sound and is never reset by this class.
     */
    private long tickCount;
    /**
     * Snapshot of the instruction setting taken in initViews. onStartCommand uses it to decide
     * whether instructionView was built and must be added.
     */
    private boolean showInstruction;
    private boolean instructionRemoved;
    private int warningResId;
    /**
     * tickPlayer plays the sound once; ringtonePlayer loops it once the warning check asks for it.
     * Both are created in initViews and stopped and released in onDestroy.
     */
    private MediaPlayer tickPlayer, ringtonePlayer;


    /**
     * Builds hh:mm:ss from whole hours, then total minutes minus those hours, then total seconds
     * minus whole minutes. Example: 3725000 ms gives 1 hour, 62-60=2 minutes and 3725-3720=5
     * seconds, so "01:02:05". %02d only sets a minimum width, so 100 hours or more prints three
     * digits.
     */
    private String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * After the OK button has run, instructionRemoved is true. That stops onDestroy from removing the
     * instruction view a second time. When the setting was off, instructionView stays null and
     * nothing is removed.
     */
    private void removeInstructionView() {
        if (!instructionRemoved && instructionView != null) {
            windowManager.removeView(instructionView);
        }
    }

    /**
     * Reads the countdown length from the "time" extra and needs progressBar, so it must run after
     * initViews. When the extra is missing or not positive, the length is rebuilt from the saved
     * minutes and seconds. Example: 2 min 30 s gives 120000 + 30000 = 150000 ms and a progress
     * maximum and start of 150.
     */
    private void setTimerValues(Intent intent) {
        timeLeftMillis = intent.getLongExtra("time", 0);
        Log.d(tag, "setTimerValues - Time: " + timeLeftMillis);
        if (timeLeftMillis <= 0) {
            try {
                timeLeftMillis = (AppSettings.getInstance().getTimerMinutes() * 60 * 1000) + (AppSettings.getInstance().getTimerSeconds() * 1000);
                progressBar.setMax((int) timeLeftMillis / 1000);
                progressBar.setProgress((int) timeLeftMillis / 1000);
            } catch (IllegalArgumentException ignored) {
            }
        } else {
            // With a positive extra the countdown runs from the extra, while the bar's maximum and
            // starting value use the full configured length. The first tick then sets the progress
            // to the remaining seconds of the countdown actually running.
            long timeLimit = (AppSettings.getInstance().getTimerMinutes() * 60 * 1000) + (AppSettings.getInstance().getTimerSeconds() * 1000);
            progressBar.setMax((int) timeLimit / 1000);
            progressBar.setProgress((int) timeLimit / 1000);
        }
    }

    /**
     * Click handler for the push icon. It stores the minimized flag, stops this service and starts
     * NotificationClockService with the last ticked remaining time in its "time" extra. From API
     * 26 it is started as a foreground service, which obliges that service to call
     * startForeground; it does so in showNotification.
     */
    private void minimizeToNotification(View view) {
        Intent serviceIntent = new Intent(getApplicationContext(), NotificationClockService.class);
        serviceIntent.putExtra("time", remainingMillis);
        AppSettings.getInstance().setMinimized(true);
        stopSelf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(serviceIntent);
        } else {
            getApplicationContext().startService(serviceIntent);
        }
    }


    /**
     * Saves the checkbox state on every toggle. It can be static because it only touches the
     * settings singleton.
     */
    private static void onAutoRecallChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.getInstance().setAutoRecall(isChecked);
    }

    /**
     * Builds every view, player and window parameter but adds no window; onStartCommand adds them
     * once this returns. Anything that reads the view fields or players needs this to have run
     * first.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // The warning sound is looked up by name at run time. Two separate players use it because
        // setLooping applies to a whole player, and only the ringtone should loop.
        warningResId = getResources().getIdentifier("warning", "raw", getPackageName());
        tickPlayer = MediaPlayer.create(FloatingFaceBubbleStyleRoundService.this, warningResId);

        ringtonePlayer = MediaPlayer.create(FloatingFaceBubbleStyleRoundService.this, warningResId);
        ringtonePlayer.setLooping(true);

        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        int layoutFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showInstruction = AppSettings.getInstance().isShowInstruction();
        if (showInstruction) {
            // Inflated with a null root because the view becomes its own top-level window, not a
            // child of another view.
            instructionView = layoutInflater.inflate(R.layout.layout_instruction_notify, null);

            ImageView imgArrowUp, imgNotify;
            Button btnOk;
            imgArrowUp = instructionView.findViewById(R.id.imgArrowUp);
            imgNotify = instructionView.findViewById(R.id.imgNotify);
            btnOk = instructionView.findViewById(R.id.btnOk);
            // The cast throws unless the background drawable is an AnimationDrawable; start()
            // begins its frame animation.
            AnimationDrawable arrowAnimation = (AnimationDrawable) imgArrowUp.getBackground();
            arrowAnimation.start();

            AnimationDrawable notifyAnimation = (AnimationDrawable) imgNotify.getBackground();
            notifyAnimation.start();

            btnOk.setOnClickListener(this::onInstructionOkClicked);


            // Full-screen overlay that can show over the lock screen and wake the screen.
            // FLAG_NOT_FOCUSABLE passes key input to the window behind, while touches on the view,
            // such as the OK button, still reach it.
            instructionLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT
            );
            // The instruction view is pinned to the top-left origin and does not move.
            instructionLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            instructionLayoutParams.x = 0;
            instructionLayoutParams.y = 0;
        }


        popupView = layoutInflater.inflate(R.layout.popup_incoming_call, null);
        // The layout is shared with the current bubble, whose menu this service does not run
        popupView.findViewById(R.id.layoutMenu).setVisibility(View.GONE);

        progressBar = popupView.findViewById(R.id.progress_bar_circle);
        bgImage = popupView.findViewById(R.id.img_bg);
        logoImage = popupView.findViewById(R.id.img_logo);
        pushImage = popupView.findViewById(R.id.imgPushNotify);
        timeText = popupView.findViewById(R.id.tv_time);
        autoRecallCheck = popupView.findViewById(R.id.cb_auto_recall);
        iconLayout = popupView.findViewById(R.id.layoutIcon);

        AnimationDrawable imgAnimation = (AnimationDrawable) pushImage.getBackground();
        imgAnimation.start();

        // Needs every view field above to be assigned already, since it replaces their layout
        // parameters.
        applyLayoutSizes();


        pushImage.setOnClickListener(this::minimizeToNotification);

        // The saved state is applied before the listener is attached, so restoring it does not
        // write the setting back.
        autoRecallCheck.setChecked(AppSettings.getInstance().isAutoRecall());
        autoRecallCheck.setOnCheckedChangeListener(FloatingFaceBubbleStyleRoundService::onAutoRecallChanged);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The bubble window wraps its content, so its size follows the dimensions applyLayoutSizes
        // chose. It uses the same flags as the instruction overlay.
        popupLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT
        );
        popupLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        popupLayoutParams.x = 0;
        // Starts just below the status bar. The drag listener then moves x and y from this
        // position.
        popupLayoutParams.y = 0 + DisplayUtils.getStatusBarHeight(getApplicationContext());


    }

    /**
     * removeInstructionView has to run before instructionRemoved is set. In the other order, the view
     * would never be removed.
     */
    private void onInstructionOkClicked(View view) {
        AppSettings.getInstance().setShowInstruction(false);
        removeInstructionView();
        instructionRemoved = true;
    }

    /**
     * Replaces the layout parameters of the bubble's views for the "medium" and "small" sizes,
     * converting dp to pixels. Any other value, including null, keeps the sizes from the inflated
     * layout. The medium branch only scales the checkbox; the small branch also centres it under
     * the time text.
     */
    private void applyLayoutSizes() {
        String size = AppSettings.getInstance().getBubbleSize();
        if (TextUtils.equals(size, "medium")) {
            RelativeLayout.LayoutParams progressBarParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 175),
                    DisplayUtils.dpToPx(this, 175));


            RelativeLayout.LayoutParams imageBgParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 153),
                    DisplayUtils.dpToPx(this, 153));

            RelativeLayout.LayoutParams imageLogoParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 25),
                    DisplayUtils.dpToPx(this, 25));

            RelativeLayout.LayoutParams textTimeParams
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams imageNotifyParams =
                    new LinearLayout.LayoutParams(
                            DisplayUtils.dpToPx(this, 37), DisplayUtils.dpToPx(this, 32));

            RelativeLayout.LayoutParams linearIconParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


            // Ring and background image share the parent's centre, so the 153 dp image sits inside
            // the 175 dp ring with (175-153)/2 = 11 dp on each side.
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageLogoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            textTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The time text is pushed 70 dp down from the top of the bubble, below the icon row
            // placed at 25 dp.
            textTimeParams.setMargins(0, DisplayUtils.dpToPx(this, 70), 0, 0);


            linearIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearIconParams.setMargins(0, DisplayUtils.dpToPx(this, 25), 0, 0);
            imageNotifyParams.setMargins(0, 0, DisplayUtils.dpToPx(this, 7), 0);


            progressBar.setBackgroundResource(R.drawable.drawable_circle_dark_red_medium);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.drawable_circle_dark_cyan_medium));
            progressBar.setLayoutParams(progressBarParams);
            bgImage.setLayoutParams(imageBgParams);
            logoImage.setLayoutParams(imageLogoParams);
            iconLayout.setLayoutParams(linearIconParams);
            pushImage.setLayoutParams(imageNotifyParams);
            timeText.setLayoutParams(textTimeParams);
            timeText.setTextSize(18);

            autoRecallCheck.setScaleX(0.6f);
            autoRecallCheck.setScaleY(0.6f);

        } else if (TextUtils.equals(size, "small")) {
            RelativeLayout.LayoutParams progressBarParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 130),
                    DisplayUtils.dpToPx(this, 130));


            RelativeLayout.LayoutParams imageBgParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 115),
                    DisplayUtils.dpToPx(this, 115));

            RelativeLayout.LayoutParams imageLogoParams
                    = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this, 15),
                    DisplayUtils.dpToPx(this, 15));

            RelativeLayout.LayoutParams textTimeParams
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams checkBoxCallParams
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams imageNotifyParams =
                    new LinearLayout.LayoutParams(
                            DisplayUtils.dpToPx(this, 27), DisplayUtils.dpToPx(this, 22));

            RelativeLayout.LayoutParams linearIconParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The 115 dp image inside the 130 dp ring leaves 7.5 dp on each side.
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageLogoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            linearIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearIconParams.setMargins(0, DisplayUtils.dpToPx(this, 22), 0, 0);
            imageNotifyParams.setMargins(0, 0, DisplayUtils.dpToPx(this, 5), 0);

            textTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textTimeParams.setMargins(0, DisplayUtils.dpToPx(this, 65), 0, 0);
            checkBoxCallParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            checkBoxCallParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(this, 10));

            // The BELOW rule is keyed to timeText's id, so it positions the checkbox under the
            // time text in the same RelativeLayout.
            checkBoxCallParams.addRule(RelativeLayout.BELOW, timeText.getId());

            progressBar.setBackgroundResource(R.drawable.drawable_circle_dark_red_small);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.drawable_circle_dark_cyan_small));
            progressBar.setLayoutParams(progressBarParams);
            bgImage.setLayoutParams(imageBgParams);
            logoImage.setLayoutParams(imageLogoParams);
            timeText.setLayoutParams(textTimeParams);
            timeText.setTextSize(13);

            iconLayout.setLayoutParams(linearIconParams);
            pushImage.setLayoutParams(imageNotifyParams);
            // The checkbox scale is picked by exact screen width in pixels: 1440 gives 0.5, 1080
            // gives 0.42 and any other width gives 0.39. For example, a 720 px or 1200 px wide
            // screen uses 0.39.
            int screenWidth = DisplayUtils.getScreenWidth(this);
            if (screenWidth == 1440) {
                autoRecallCheck.setScaleX(0.5f);
                autoRecallCheck.setScaleY(0.5f);
            } else if (screenWidth == 1080) {
                autoRecallCheck.setScaleX(0.42f);
                autoRecallCheck.setScaleY(0.42f);
            } else {
                autoRecallCheck.setScaleX(0.39f);
                autoRecallCheck.setScaleY(0.39f);
            }
            autoRecallCheck.setLayoutParams(checkBoxCallParams);
        }
    }


    /**
     * Moves the bubble window by the finger's offset from where the touch began. ACTION_DOWN
     * stores the window position and the raw touch point, and each ACTION_MOVE sets the position
     * to start plus delta. Example: window at (0, 72), touch at (500, 300) and finger now at (540,
     * 250) gives (40, 22). Raw coordinates are screen-based, so the delta is unaffected by the
     * window moving under the finger.
     */
    private void setupDragListener() {
        try {
            popupView.setOnTouchListener(new View.OnTouchListener() {
                // This is the same object as popupLayoutParams, so each move is also stored where
                // the next ACTION_DOWN reads its starting position.
                WindowManager.LayoutParams updatedParams = popupLayoutParams;
                private int x, y;
                private float touchedX, touchedY;
                private long touchStartTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartTime = System.currentTimeMillis();
                            x = popupLayoutParams.x;
                            y = popupLayoutParams.y;
                            touchedX = event.getRawX();
                            touchedY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updatedParams.x = x + (int) (event.getRawX() - touchedX);
                            updatedParams.y = y + (int) (event.getRawY() - touchedY);
                            windowManager.updateViewLayout(v, updatedParams);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "onCreate: ", e);
        }
    }

    /**
     * Counts down from timeLeftMillis in one-second steps on the thread that called it. The timer
     * is stored so onDestroy can cancel it.
     */
    private void startCountDownTimer() {
        Log.d(tag, "startCountDownTimer: " + timeLeftMillis);
        countDownTimer = new CountDownTimer(timeLeftMillis, 1000) {

            private void stopServiceOnFinish() {
                stopSelf();
            }

            // Callback given to the warning-time check. The looping ringtone starts only when the
            // flag passed in is true, and a failing start is only logged.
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
                // The finished flag is saved before the finish helper runs. stopServiceOnFinish is
                // handed to the helper as the step that ends this service.
                AppSettings.getInstance().setTimerFinished(true);
                DisplayUtils.handleTimerFinish(getApplicationContext(), this::stopServiceOnFinish);
            }

            @Override
            public void onTick(long millisUntilFinished) {

                remainingMillis = millisUntilFinished;
                tickCount++;
                // Integer division truncates, so the second shown to the warning check is one
                // higher. Example: with 59400 ms left, secondsRemaining is 59 and currentSecond is
                // 60, while the bar shows 59.
                long secondsRemaining = millisUntilFinished / 1000;
                long currentSecond = secondsRemaining + 1;
                Log.d(tag, "onTick: " + currentSecond);
                timeText.setText(formatTime(millisUntilFinished));
                progressBar.setProgress((int) secondsRemaining);
                boolean isNormalMode = AppSettings.getInstance().isNormalMode();
                // Short warning sound every 30 ticks
                if (!AppSettings.getInstance().isMuted() && isNormalMode && tickCount % 30 == 0) {
                    try {
                        tickPlayer.start();
                    } catch (Exception e) {
                        Log.e(tag, "onTick: ", e);
                    }
                }
                DisplayUtils.checkWarningTime(getApplicationContext(), currentSecond, this::playRingtoneIfEnabled);
            }

        }.start();
    }


    /**
     * Stopping the timer keeps onTick from writing to views after their windows have been removed.
     */
    private void cancelCountDownTimer() {
        Log.d(tag, "cancelCountDownTimer");
        countDownTimer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    NotificationManager notificationManager;

    /**
     * Posts an ongoing high-priority notification with id 111 before any start command is handled.
     * From API 26 it creates channel "channel_01" and makes the service foreground with that
     * notification; older releases only post it.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "channel_01");
        notificationBuilder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.label_notify_run_timer))
                .setTicker(getString(R.string.label_notify_run_timer))
                .setSmallIcon(R.drawable.icon_timer_notify_white)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(true)
                .setAutoCancel(false);

        // Per-notification priority only matters before API 26; from then on the channel's
        // IMPORTANCE_HIGH decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(111, notificationBuilder.build());
        } else {
            notificationManager.notify(111, notificationBuilder.build());

        }
    }


    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy: ");
        try {
            if (tickPlayer != null)
                tickPlayer.stop();
            if (ringtonePlayer != null)
                ringtonePlayer.stop();
            if (tickPlayer != null)
                tickPlayer.release();
            if (ringtonePlayer != null)
                ringtonePlayer.release();
            cancelCountDownTimer();
            windowManager.removeView(popupView);
            removeInstructionView();
            if (!AppSettings.getInstance().shouldSkipRestart() && !AppSettings.getInstance().isRestartDisabled()) {
                Intent broadcastIntent = new Intent("service_restart").setClass(this, RestartServiceReceiver.class);
                // The broadcast carries the last ticked time, so a restart can resume from it; it
                // is 0 if no tick happened.
                broadcastIntent.putExtra("time", remainingMillis);
                sendBroadcast(broadcastIntent);
                Log.d(tag, "onDestroy: Restart service");
            }
            AppSettings.getInstance().setMinimized(false);
            if (notificationManager != null)
                notificationManager.cancel(111);
        } catch (IllegalArgumentException e) {
            Log.e(tag, "onDestroy: ", e);
        }
        super.onDestroy();
    }

    /**
     * Each start builds the views, adds the bubble window and, when enabled, the instruction
     * window, which is added second and so sits above the bubble. It then reads the time, starts
     * the timer and attaches the drag listener, which needs popupLayoutParams to exist.
     * START_NOT_STICKY stops the system from recreating the service after killing it; the
     * broadcast in onDestroy is this class's restart path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A bubble that runs is not minimized; a flag left by an earlier idle would block its restart.
        AppSettings.getInstance().setMinimized(false);
        initViews();
        windowManager.addView(popupView, popupLayoutParams);
        if (showInstruction) {
            windowManager.addView(instructionView, instructionLayoutParams);
        }
        setTimerValues(intent);
        startCountDownTimer();
        setupDragListener();
        return START_NOT_STICKY;
    }


    /**
     * Clearing the app's task removes notification 111 but does not stop the service here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (notificationManager != null)
            notificationManager.cancel(111);
    }
}
