/*
 * A flip-digit countdown clock showing hh:mm:ss that counts down once a second and can loop a
 * warning sound. startCountdown splits the seconds into six digits, marks the highest non-zero
 * place and posts this view as a Runnable. Each run moves the digits due that second, lowers
 * remainingSeconds and posts itself again, until pause or stop sets idle or the count reaches
 * zero. At zero the call is marked ended in AppSettings, and DisplayUtils.notifyTimeUp gets a
 * callback that reaches the OnEndCallListener. The time since the last pause or stop, measured
 * from startMillis, is taken off the next start.
 */
package dev.qt.hdl.calltimer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.xenione.digit.TabDigit;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.util.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;

import java.io.IOException;

public class CountdownView extends LinearLayout implements Runnable {
    /**
     * Both arrays run from high to low, so char index k shows 5 - k here and 9 - k in UNITS_CHARS;
     * startCountdown picks its indices by that rule.
     */
    private static final char[] TENS_CHARS  = new char[] {'5', '4', '3', '2', '1', '0'};
    private static final char[] UNITS_CHARS = new char[] {'9', '8', '7', '6', '5', '4', '3', '2', '1', '0'};
    private final String  logTag = CountdownView.class.getSimpleName();
    private       View    selfView = this;
    /**
     * True while no countdown runs; run() returns at once when it is set, which is how pause, stop
     * and time-up end the tick loop.
     */
    private       boolean idle = true;
    //Count time
    private long startMillis     = System.currentTimeMillis();
    private long remainingSeconds = 0;
    private long elapsedSeconds   = 0;
    //Time digits
    private TabDigit highSecondDigit, lowSecondDigit, highMinuteDigit, lowMinuteDigit, highHourDigit, lowHourDigit;
    //Sound
    private int             warningResId;
    private MediaPlayer     ringtonePlayer;
    /**
     * Counts ticks that had time left, across countdowns; run starts the ringtone on every 30th.
     */
    private long            tickCount;
    //Display Option
    private boolean hasTensHour, hasHour, hasTensMinute, hasMinute, hasTensSecond, hasSecond;

    //Listener
    private OnEndCallListener endCallListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Callback for DisplayUtils.checkWarning: only true starts the looping player, which keeps
     * playing until stop(); a failure is logged and the tick goes on.
     */
    private void startRingtone(Boolean isError) {
        if (isError) {
            try {
                ringtonePlayer.start();
            } catch (Exception e) {
                Log.e(logTag, "startNotifyRingTone", e);
            }
        }
    }

    /**
     * An unknown or missing setting returns before any digit is touched, so the layout's size
     * stays; the digit fields must already be found, which is why onFinishInflate calls this after
     * the lookups.
     */
    private void applyTextSize() {
        String size = AppSettings.getInstance().getTextSize();
        int    textSize;
        if (TextUtils.equals(size, "large")) {
            textSize = 100;
        } else if (TextUtils.equals(size, "medium")) {
            textSize = 70;
        } else if (TextUtils.equals(size, "small")) {
            textSize = 40;
        } else {
            return;
        }
        highSecondDigit.setTextSize(textSize);
        lowSecondDigit.setTextSize(textSize);
        highMinuteDigit.setTextSize(textSize);
        lowMinuteDigit.setTextSize(textSize);
        highHourDigit.setTextSize(textSize);
        lowHourDigit.setTextSize(textSize);
    }

    /**
     * Given to DisplayUtils.notifyTimeUp at time-up; without a listener it does nothing.
     */
    private void notifyError() {
        if (endCallListener != null) {
            endCallListener.onError();
        }
    }

    /**
     * The tick loop stops at its next run. The returned count is the seconds still left, and the
     * elapsed time of the next start counts from here.
     */
    public long pause() {
        idle = true;
        startMillis = System.currentTimeMillis();
        highSecondDigit.sync();
        lowSecondDigit.sync();
        highMinuteDigit.sync();
        lowMinuteDigit.sync();
        highHourDigit.sync();
        lowHourDigit.sync();
        return this.remainingSeconds;
    }


    /**
     * The count must be at most 359999, or a digit index falls outside its char array.
     */
    public void startCountdown(long allSeconds) {
        idle = false;
        this.remainingSeconds = allSeconds;
        // Elapsed time runs from startMillis, which is set when this view is created, paused or
        // stopped. Its whole seconds are taken off the requested count, down to 0 at most.
        long currentMillis = System.currentTimeMillis();
        long diffMillis    = currentMillis - startMillis;
        elapsedSeconds = diffMillis / 1000L;
        //Điều chỉnh số giây giảm dần trừ đi Elapsed
        remainingSeconds = Math.max(0, remainingSeconds - elapsedSeconds);
        // Example, 3725 seconds: tens-hour 0 (index 9), hour 1 (index 8), tens-minute 0 (index 5),
        // minute 2 (index 7), tens-second 0 (index 5), second 5 (index 4), showing 01:02:05.
        long seconds = remainingSeconds;
        //Hiển thị giờ
        int  numberHourDigit = (int) (seconds / 36000L);
        highHourDigit.setChar(9 - numberHourDigit);
        long afterTensHour = seconds - 36000 * numberHourDigit;
        int  numberHourDigitSingle = (int) (afterTensHour / 3600L);
        lowHourDigit.setChar(9 - numberHourDigitSingle);
        //Hiển thị phút
        long afterHour = afterTensHour - numberHourDigitSingle * 3600;
        int  numberMinuteDigit = (int) (afterHour / 600L);
        highMinuteDigit.setChar(5 - numberMinuteDigit);
        long afterTensMinute = afterHour - numberMinuteDigit * 600;
        int  numberMinuteDigitSingle = (int) (afterTensMinute / 60L);
        lowMinuteDigit.setChar(9 - numberMinuteDigitSingle);
        //Hiển thị giây
        long afterMinute = afterTensMinute - numberMinuteDigitSingle * 60;
        int  numberSecondDigit = (int) (afterMinute / 10L);
        highSecondDigit.setChar(5 - numberSecondDigit);
        int  numberSecondDigitSingle = (int) (afterMinute - numberSecondDigit * 10);
        lowSecondDigit.setChar(9 - numberSecondDigitSingle);
        //Mark the highest non-zero digit
        if (numberHourDigit > 0) {
            hasTensHour = true;
        } else if (numberHourDigitSingle > 0) {
            hasHour = true;
        } else if (numberMinuteDigit > 0) {
            hasTensMinute = true;
        } else if (numberMinuteDigitSingle > 0) {
            hasMinute = true;
        } else if (numberSecondDigit > 0) {
            hasTensSecond = true;
        } else if (numberSecondDigitSingle > 0) {
            hasSecond = true;
        }
        elapsedSeconds = 0;
        // A tick still pending from before a pause() or stop() is dropped, so only one loop runs.
        removeCallbacks(this);
        // The first tick comes one second after the start, on the view's animation timing, so the
        // start value stays shown for that second.
        ViewCompat.postOnAnimationDelayed(this.selfView, this, 1000);
    }

    /**
     * Every constructor calls this: the player is made ready to loop the raw resource named
     * warning, and the clock layout is inflated into this horizontal row.
     */
    public void initView(Context context) {
        warningResId = getResources().getIdentifier("warning", "raw", context.getPackageName());
        ringtonePlayer = MediaPlayer.create(context, warningResId);
        ringtonePlayer.setLooping(true);
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), R.layout.layout_clock, this);
    }

    /**
     * Works like pause, but also stops the looping ringtone and returns no count; the null check
     * covers a player released on detach.
     */
    public void stop() {
        idle = true;
        startMillis = System.currentTimeMillis();
        highSecondDigit.sync();
        lowSecondDigit.sync();
        highMinuteDigit.sync();
        lowMinuteDigit.sync();
        highHourDigit.sync();
        lowHourDigit.sync();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            // A stopped player must be prepared again before the next start().
            try {
                ringtonePlayer.prepare();
            } catch (IOException e) {
                Log.e(logTag, "stop", e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A clock taken off the screen gives up its player's native resources.
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * The six digit fields are found here, and pause, stop, startCountdown and run all use them.
     * Both hour digits take UNITS_CHARS, so the clock can show up to 99:59:59, which is the
     * 359999-second limit (99*3600 + 59*60 + 59).
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //second digits
        highSecondDigit = (TabDigit) findViewById(R.id.charHighSecond);
        lowSecondDigit = (TabDigit) findViewById(R.id.charLowSecond);
        //minute digits
        highMinuteDigit = (TabDigit) findViewById(R.id.charHighMinute);
        lowMinuteDigit = (TabDigit) findViewById(R.id.charLowMinute);
        //hour digits
        highHourDigit = (TabDigit) findViewById(R.id.charHighHour);
        lowHourDigit = (TabDigit) findViewById(R.id.charLowHour);

        applyTextSize();

        highSecondDigit.setChars(TENS_CHARS);
        lowSecondDigit.setChars(UNITS_CHARS);
        highMinuteDigit.setChars(TENS_CHARS);
        lowMinuteDigit.setChars(UNITS_CHARS);
        highHourDigit.setChars(UNITS_CHARS);
        lowHourDigit.setChars(UNITS_CHARS);
    }

    @Override
    public void run() {
        if (idle) {
            return;
        }
        if (remainingSeconds > 0) {
            // With sound notice on and the call not yet ended, the looping player starts on ticks
            // 30, 60, 90 and so on.
            tickCount++;
            boolean isSoundNotice = AppSettings.getInstance().isSoundNotice();
            if (!AppSettings.getInstance().isCallEnded() && isSoundNotice && tickCount % 30 == 0) {
                try {
                    ringtonePlayer.start();
                } catch (Exception e) {
                    Log.e(logTag, "onTick: ", e);
                }
            }
            // checkWarning gets the seconds left before this tick's decrement and may call
            // startRingtone.
            DisplayUtils.checkWarning(getContext(), this.remainingSeconds, (value) -> startRingtone(value));
            // The low second digit moves on every tick. A higher digit moves only when the count
            // is a multiple of its place value and that place is at or below the highest non-zero
            // one. With hasMinute set and 60 seconds left, both second digits and the low minute
            // digit start, but the tens-minute digit does not.
            lowSecondDigit.start();
            if (hasTensHour) {
                if (this.remainingSeconds % 10 == 0) {
                    highSecondDigit.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    lowMinuteDigit.start();
                }
                if (this.remainingSeconds % (10 * 60) == 0) {
                    highMinuteDigit.start();
                }
                if (this.remainingSeconds % (60 * 60) == 0) {
                    lowHourDigit.start();
                }
                if (this.remainingSeconds % (10 * 60 * 60) == 0) {
                    highHourDigit.start();
                }
            } else if (hasHour) {
                if (this.remainingSeconds % 10 == 0) {
                    highSecondDigit.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    lowMinuteDigit.start();
                }
                if (this.remainingSeconds % (10 * 60) == 0) {
                    highMinuteDigit.start();
                }
                if (this.remainingSeconds % (60 * 60) == 0) {
                    lowHourDigit.start();
                }
            } else if (hasTensMinute) {
                if (this.remainingSeconds % 10 == 0) {
                    highSecondDigit.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    lowMinuteDigit.start();
                }
                if (this.remainingSeconds % (10 * 60) == 0) {
                    highMinuteDigit.start();
                }
            } else if (hasMinute) {
                if (this.remainingSeconds % 10 == 0) {
                    highSecondDigit.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    lowMinuteDigit.start();
                }
            } else if (hasTensSecond) {
                if (this.remainingSeconds % 10 == 0) {
                    highSecondDigit.start();
                }
            }
            // The count drops only after the digits are started, so the modulo checks above test
            // the value shown before this tick.
            this.remainingSeconds = this.remainingSeconds - 1;
            Log.d(logTag, "run: " + this.remainingSeconds);
        } else {
            // Time is up. The call is marked ended and the time-up notice is raised, once: idle
            // ends the loop at the next run.
            idle = true;
            AppSettings.getInstance().setCallEnded(true);
            DisplayUtils.notifyTimeUp(CountdownView.this.getContext(), () -> notifyError());
        }
        // Each run posts the next one a second later; once idle is set, that next run returns
        // without posting, which ends the loop.
        ViewCompat.postOnAnimationDelayed(this.selfView, this, 1000);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null removes it.
     */
    public void setOnEndCallListener(OnEndCallListener endCallListener) {
        this.endCallListener = endCallListener;
    }


    public interface OnEndCallListener {
        void onError();
    }
}
