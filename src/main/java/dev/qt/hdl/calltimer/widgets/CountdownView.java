/*
 * Shows a countdown as six flip digits laid out HH:MM:SS and drives it with a one-second loop in
 * which the view posts itself as a Runnable. init builds the digits and two sound players, and
 * setRemaining sets the digits from a number of seconds, less the time since construction or
 * reset(), and starts the loop. Each run() animates the digits that change, counts down, may beep
 * or start a looping warning sound, and at zero sets the time-up preference, ends the call through
 * Utils and notifies OnEndCallListener. pause() and getTimeCurrent() set paused, so the next run()
 * returns without posting again and the loop stops.
 */
package dev.qt.hdl.calltimer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.xenione.digit.TabDigit;

import app.calltimer.core.common.prefs.Preferences;
import app.calltimer.core.common.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CountdownView extends LinearLayout implements Runnable {

    /**
     * Released and set to null by releasePlayers, so it is null after the view leaves the window.
     */
    public MediaPlayer beepPlayer;
    private final String tag = CountdownView.class.getSimpleName();

    /**
     * Characters in descending order: digit d sits at index 5 - d here and at 9 - d in
     * digitsBase10, which are the values setRemaining passes to setChar.
     */
    private static final char[] digitsBase6 = new char[]{'5', '4', '3', '2',
            '1', '0'};
    private static final char[] digitsBase10 = new char[]{'9', '8', '7', '6',
            '5', '4', '3', '2', '1', '0'};


    private TabDigit hoursTens;
    private TabDigit hoursOnes;
    private TabDigit minutesTens;
    private TabDigit minutesOnes;
    private TabDigit secondsTens;
    private TabDigit secondsOnes;
    /**
     * A single setRemaining call sets at most one of these flags, the one for the leftmost nonzero
     * digit; run() checks them from hours tens down to choose which digits may animate.
     */
    private boolean showHoursTens;
    private boolean showHours;
    private boolean showMinutesTens;
    private boolean showMinutes;
    private boolean showSecondsTens;
    private boolean showSeconds;
    private List<TabDigit> digits = null;
    private List<TextView> dotViews = null;
    /**
     * Target of postOnAnimationDelayed; the Runnable posted on it is this view itself.
     */
    private View tickView = this;
    /**
     * Starts true, so a run() before setRemaining only resizes the dots and returns without
     * posting again.
     */
    private boolean paused = true;
    private long remainingSeconds;
    /**
     * Whole seconds from startTime to the latest setRemaining call; zeroed once subtracted and
     * computed again on the next call.
     */
    private long elapsedSeconds;
    /**
     * Set after the first resize pass; reset() clears it so the rebuilt colon views get resized
     * too.
     */
    private boolean dotsResized = false;
    private MediaPlayer warningPlayer;
    /**
     * Time base in milliseconds for the subtraction in setRemaining; set at construction and by
     * reset().
     */
    private long startTime;
    /**
     * Counts the seconds run() counts down while time remains; the beep depends on every 30th
     * count.
     */
    private long ticks;

    private OnEndCallListener endCallListener;
    /**
     * Cleared by reset() and set again by setRemaining before it posts the loop.
     */
    private boolean tickingEnabled = true;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initialisers such as tickView = this have run before this body, and init comes after
     * the timing fields are set.
     */
    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.startTime = System.currentTimeMillis();
        this.remainingSeconds = 0;
        this.elapsedSeconds = 0L;
        init(context);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.startTime = System.currentTimeMillis();
        this.remainingSeconds = 0;
        this.elapsedSeconds = 0L;
        init(context);
    }

    /**
     * Adds the digits in list order and puts a colon view after the second and fourth, giving
     * HH:MM:SS. getViewDots appends to dotViews, so that list must exist first, and the text size
     * set here is replaced later by updateTextSizes.
     */
    private void addDigitViews() {
        if (digits == null) {
            return;
        }

        int i = 0;
        for (final TabDigit digit : digits) {
            digit.setBackgroundColor(Color.BLACK);
            digit.setTextColor(Color.WHITE);
            digit.setTextSize(30);
            digit.setPadding(50);
            this.addView(digit);
            if (i == 1 || i == 3) {
                this.addView(getViewDots());
            }

            i++;
        }

    }

    /**
     * Fills digits hours first so the colons land between hours, minutes and seconds; digits must
     * be a fresh, empty list, since every entry in it is added as a child view.
     */
    private void createDigits() {
        secondsTens = new TabDigit(this.getContext());
        secondsOnes = new TabDigit(this.getContext());
        minutesTens = new TabDigit(this.getContext());
        minutesOnes = new TabDigit(this.getContext());
        hoursTens = new TabDigit(this.getContext());
        hoursOnes = new TabDigit(this.getContext());
        digits.add(hoursTens);
        digits.add(hoursOnes);
        digits.add(minutesTens);
        digits.add(minutesOnes);
        digits.add(secondsTens);
        digits.add(secondsOnes);
        addDigitViews();
    }

    /**
     * Rebuilds the whole clock as init does, removing the old child views and starting new digit
     * and colon lists, but without touching the players.
     */
    private void initDigits() {
        this.removeAllViewsInLayout();
        digits = new ArrayList<>();
        dotViews = new ArrayList<>();
        createDigits();
        updateTextSizes();
        secondsTens.setChars(digitsBase6);
        secondsOnes.setChars(digitsBase10);
        minutesTens.setChars(digitsBase6);
        minutesOnes.setChars(digitsBase10);
        hoursTens.setChars(digitsBase10);
        hoursOnes.setChars(digitsBase10);
    }

    /**
     * Colon views are created with height 0; the first run() after layout gives each the view's
     * height, once until reset().
     */
    private void resizeDots() {
        if (dotViews != null && !dotsResized) {
            for (TextView v : dotViews) {
                v.setHeight(this.getHeight());
            }
            dotsResized = true;
        }
    }

    private TextView getViewDots() {
        TextView view = new TextView(this.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(20, 0, 20, 12);
        view.setText(":");
        view.setHeight(0);
        dotViews.add(view);
        return view;
    }


    /**
     * Text and colon sizes come from the timer-size preference and the width from
     * Utils.getScreenWidth, with 50 and 15 as defaults. Examples: "medium" at width 800 keeps text
     * 50 and sets colons to 18; "large" at 1200 gives 100 and 20; "small" at 1080 or more keeps 50
     * and 15; any other preference keeps text 50 with colons 20.
     */
    private void updateTextSizes() {
        String tSize = Preferences.getInstance().getTimerSize();

        int textSize = 50;
        int dotSize = 15;
        int deviceSize = Utils.getScreenWidth(this.getContext());
        switch (tSize) {
            case "small":
                if (deviceSize < 720) {
                    textSize = 15;
                } else if (deviceSize < 1080) {
                    textSize = 40;
                }
                break;
            case "medium":
                if (deviceSize < 720) {
                    textSize = 20;
                } else {
                    if (deviceSize >= 1080) {
                        textSize = 80;
                    }
                    dotSize = 18;
                }
                break;
            case "large":
                if (deviceSize < 720) {
                    textSize = 23;
                    dotSize = 20;
                } else if (deviceSize < 1080) {
                    textSize = 70;
                    dotSize = 25;
                } else {
                    textSize = 100;
                    dotSize = 20;
                }
                break;
            default:
                dotSize = 20;
                break;
        }

        secondsTens.setTextSize(textSize);
        secondsOnes.setTextSize(textSize);
        minutesTens.setTextSize(textSize);
        minutesOnes.setTextSize(textSize);
        hoursTens.setTextSize(textSize);
        hoursOnes.setTextSize(textSize);
        setSizeDots(dotSize);

    }

    /**
     * Does nothing until dotViews has been created.
     */
    private void setSizeDots(int size) {
        if (dotViews == null) {
            return;
        }

        for (TextView v : dotViews) {
            v.setTextSize(size);
        }

    }


    /**
     * Turns a number of seconds into the six digits, clears paused and posts the first tick one
     * second later.
     */
    public void setRemaining(long remaining) {
        paused = false;
        tickingEnabled = true;
        this.remainingSeconds = remaining;
        // Subtracts the time since the constructor or the last reset(). Example: a value of 125
        // passed 5 s after reset leaves 120; one passed later than its whole value leaves 0.
        elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000;
        this.remainingSeconds = Math.max(0, this.remainingSeconds - this.elapsedSeconds);
        long remainder = this.remainingSeconds;

        // Updates time for hours tens.
        int hourTh;
        // Example: 3725 s gives hours tens 0, hours ones 1 with 125 left, minutes tens 0, minutes
        // ones 2 with 5 left, seconds tens 0 and ones 5, so the clock reads 01:02:05.
        hourTh = (int) (remainder / 36000);
        this.hoursTens.setChar(9 - hourTh);
        remainder -= hourTh * 36000;

        // Updates time for hours ones.
        int hourOh;
        hourOh = (int) (remainder / 3600);
        hoursOnes.setChar(9 - hourOh);
        remainder -= hourOh * 3600;

        // Updates time for minutes tens.
        int minuteTh;
        minuteTh = (int) (remainder / 600);
        minutesTens.setChar(5 - minuteTh);
        remainder -= minuteTh * 600;

        // Updates time for minutes ones.
        int minuteOh;
        minuteOh = (int) (remainder / 60);
        minutesOnes.setChar(9 - minuteOh);
        remainder -= minuteOh * 60;

        // Updates time for seconds tens.
        int secondTh;
        secondTh = (int) (remainder / 10);
        secondsTens.setChar(5 - secondTh);
        remainder -= secondTh * 10;

        // Updates time for seconds ones.
        int secondOh;
        secondOh = (int) (remainder / 1);
        secondsOnes.setChar(9 - secondOh);

        // Only the leftmost nonzero digit sets its flag; for 3725 that is hourOh, so showHours. A
        // value of 0 sets none.
        if (hourTh > 0) {
            this.showHoursTens = true;
        } else if (hourOh > 0) {
            this.showHours = true;
        } else if (minuteTh > 0) {
            this.showMinutesTens = true;
        } else if (minuteOh > 0) {
            this.showMinutes = true;
        } else if (secondTh > 0) {
            this.showSecondsTens = true;
        } else if (secondOh > 0) {
            this.showSeconds = true;
        }

        // Zeroed after use; the next setRemaining computes it again from startTime.
        this.elapsedSeconds = 0;
        // A tick still pending (after pause(), getTimeCurrent() or reset()) is dropped, so only the
        // loop started here runs.
        removeCallbacks(this);
        if (tickingEnabled) {
            ViewCompat.postOnAnimationDelayed(tickView, this, 1000);
        }
    }

    /**
     * Every constructor calls this. The two sounds are looked up by raw resource name, and the
     * warning sound loops until pause() stops it. createDigits must run before updateTextSizes and
     * setChars, which use the digit fields it assigns.
     */
    public void init(Context context) {
        digits = new ArrayList<>();
        dotViews = new ArrayList<>();
        // The players of an earlier init are released before new ones replace them.
        releasePlayers();
        warningPlayer = MediaPlayer.create(context,
                getResources().getIdentifier("warning", "raw",
                        context.getPackageName()));

        warningPlayer.setLooping(true);
        beepPlayer = MediaPlayer.create(context,
                getResources().getIdentifier("beep", "raw",
                        context.getPackageName()));
        setOrientation(LinearLayout.HORIZONTAL);
        createDigits();
        updateTextSizes();

        secondsTens.setChars(digitsBase6);
        secondsOnes.setChars(digitsBase10);
        minutesTens.setChars(digitsBase6);
        minutesOnes.setChars(digitsBase10);
        hoursTens.setChars(digitsBase10);
        hoursOnes.setChars(digitsBase10);
    }

    /**
     * Setting paused makes the next run() return without posting again. Each digit is synced, and
     * the warning sound is stopped and left prepared so run() can start it again later.
     */
    public void pause() {
        this.paused = true;
        secondsTens.sync();
        secondsOnes.sync();
        minutesTens.sync();
        minutesOnes.sync();
        hoursTens.sync();
        hoursOnes.sync();

        if (warningPlayer != null) {
            warningPlayer.stop();
            // A stopped player must be prepared again before the next start().
            try {
                warningPlayer.prepare();
            } catch (IOException e) {
                Log.e(tag, "pause", e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A clock taken off the screen gives up its players' native resources.
        releasePlayers();
    }

    /**
     * The null checks make a call with no players, as in the first init, do nothing.
     */
    private void releasePlayers() {
        if (warningPlayer != null) {
            warningPlayer.release();
            warningPlayer = null;
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Returns the clock to zero and restarts the time base, so a following setRemaining subtracts
     * only the seconds since this call. The rebuilt digits get new colon views, which clearing
     * dotsResized lets the next run() size.
     */
    public void reset() {
        dotsResized = false;
        paused = true;
        this.tickingEnabled = false;
        this.remainingSeconds = 0;
        this.startTime = System.currentTimeMillis();
        initDigits();
    }

    /**
     * Stops the loop the way pause() does, though it leaves the warning sound playing, and returns
     * the seconds still left to count.
     */
    public long getTimeCurrent() {
        paused = true;
        secondsTens.sync();
        secondsOnes.sync();
        minutesTens.sync();
        minutesOnes.sync();
        hoursTens.sync();
        hoursOnes.sync();
        return this.remainingSeconds;
    }

    @Override
    public void run() {
        // Runs before the paused check, so the colons are sized even while the clock is stopped.
        resizeDots();
        if (paused) {
            return;
        }

        if (this.remainingSeconds > 0) {
            // Example: with beep on and silent mode off, the beep sounds on ticks 30, 60, 90 and
            // so on; the count carries on across setRemaining calls.
            this.ticks += 1;

            boolean playBeep = Preferences.getInstance().isBeepEnabled();
            if (!Preferences.getInstance().isSilentMode() && playBeep && this.ticks % 30 == 0) {
                try {
                    beepPlayer.start();
                } catch (Exception ex) {
                    Log.e(tag, "onTick: ", ex);
                }
            }

            // The warning sound starts only when Utils reports through the callback that notifying
            // is allowed for this many seconds; since that player loops, it keeps sounding until
            // pause().
            Utils.checkRemainingTime(getContext(), this.remainingSeconds, canNotify -> {
                if (canNotify) {
                    try {
                        Utils.prepareRingtone(getContext());
                        warningPlayer.start();
                    } catch (Exception e) {
                        Log.e(tag, "startNotifyRingTone", e);
                    }
                }
            });


            // secondsOnes.start() runs on every tick. The others run only when remainingSeconds,
            // before the decrement below, is a multiple of their unit, and only for units at or
            // below the flagged one. Example: at 60 with showMinutes set, secondsOnes, secondsTens
            // and minutesOnes each get a().
            this.secondsOnes.start();
            if (this.showHoursTens) {
                if (this.remainingSeconds % 10 == 0L) {
                    this.secondsTens.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    this.minutesOnes.start();
                }
                if (this.remainingSeconds % 600 == 0) {
                    this.minutesTens.start();
                }
                if (this.remainingSeconds % 3600 == 0) {
                    this.hoursOnes.start();
                }
                if (this.remainingSeconds % 36000 == 0) {
                    this.hoursTens.start();
                }
            } else if (this.showHours) {
                if (this.remainingSeconds % 10 == 0L) {
                    this.secondsTens.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    this.minutesOnes.start();
                }
                if (this.remainingSeconds % 600 == 0) {
                    this.minutesTens.start();
                }
                if (this.remainingSeconds % 3600 == 0) {
                    this.hoursOnes.start();
                }
            } else if (this.showMinutesTens) {
                if (this.remainingSeconds % 10 == 0L) {
                    this.secondsTens.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    this.minutesOnes.start();
                }
                if (this.remainingSeconds % 600 == 0) {
                    this.minutesTens.start();
                }
            } else if (this.showMinutes) {
                if (this.remainingSeconds % 10 == 0L) {
                    this.secondsTens.start();
                }
                if (this.remainingSeconds % 60 == 0) {
                    this.minutesOnes.start();
                }
            } else if (this.showSecondsTens) {
                if (this.remainingSeconds % 10 == 0L) {
                    this.secondsTens.start();
                }
            }
            // Counted down after the digits animate, so the multiples tested above refer to the
            // value being left, such as 60 turning into 59.
            this.remainingSeconds -= 1;
            Log.d(tag, "run: " + this.remainingSeconds);
        } else {
            // Time is up: the call is ended once, and the next run() finds the clock paused.
            paused = true;
            Preferences.getInstance().setTimeUp(true);
            // The listener is called from the callback passed to Utils.endCall, and only if one
            // has been set.
            Utils.endCall(getContext(), () -> {
                if (endCallListener != null) {
                    endCallListener.onEndCall();
                }
            });
        }

        // Call this again in a second
        ViewCompat.postOnAnimationDelayed(tickView, this, 1000);
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null turns the notification
     * off.
     */
    public void setOnEndCallListener(OnEndCallListener endCallListener) {
        this.endCallListener = endCallListener;
    }

    /**
     * Notified through the callback of Utils.endCall when the countdown reaches zero.
     */
    public interface OnEndCallListener {
        void onEndCall();
    }
}
