// Part of the PIN-lock stand-in (see LockManager): the lock screen, built in code. The int extra "type"
// says what it does: 0 sets a new PIN, 2 changes it (current PIN first), 4 unlocks. A keypad enters
// getPinLength() digits; subclasses hear of each result and show the "Forgot?" dialog.
package dev.qt.hdl.lockwithpin.managers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class AppLockActivity extends Activity {
    private static final String EXTRA_TYPE = "type";
    private static final int TYPE_ENABLE = 0;
    private static final int TYPE_CHANGE = 2;
    private static final int TYPE_UNLOCK = 4;

    private final StringBuilder entered = new StringBuilder();
    private int type;
    /** While changing the PIN: true once the current one has been entered. */
    private boolean currentChecked;
    private int attempts;
    private TextView title;
    private TextView dots;

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int type);

    public abstract void showForgotDialog();

    public int getPinLength() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_UNLOCK);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        int logoId = LockManager.getInstance().getAppLock().getLogoId();
        if (logoId != 0) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(logoId);
            root.addView(logo, new LinearLayout.LayoutParams(dp(72), dp(72)));
        }
        title = new TextView(this);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad);
        root.addView(title);
        dots = new TextView(this);
        dots.setTextSize(28);
        dots.setGravity(Gravity.CENTER);
        root.addView(dots);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(this);
            for (int col = 0; col < 3; col++) {
                String key = keys[row * 3 + col];
                Button button = new Button(this);
                button.setText(key);
                button.setTextSize(22);
                button.setVisibility(key.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                button.setOnClickListener(v -> onKey(key));
                line.addView(button, new LinearLayout.LayoutParams(dp(80), dp(64)));
            }
            root.addView(line);
        }
        if (type != TYPE_ENABLE) {
            TextView forgot = new TextView(this);
            forgot.setText("Forgot?");
            forgot.setTypeface(Typeface.DEFAULT_BOLD);
            forgot.setPadding(pad, pad, pad, pad);
            forgot.setOnClickListener(v -> showForgotDialog());
            root.addView(forgot);
        }
        setContentView(root);
        showState();
    }

    private void onKey(String key) {
        if (key.equals("\u232B")) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
        } else if (entered.length() < getPinLength()) {
            entered.append(key);
        }
        showState();
        if (entered.length() == getPinLength()) {
            onPinEntered(entered.toString());
        }
    }

    private void onPinEntered(String pin) {
        AppLock appLock = LockManager.getInstance().getAppLock();
        entered.setLength(0);
        // In this stub a new PIN is stored after one entry, while the lock library's screen asks
        // for it a second time and stores it only when both entries match.
        boolean settingNew = type == TYPE_ENABLE || (type == TYPE_CHANGE && currentChecked);
        if (settingNew) {
            appLock.setPasscode(pin);
            onPinSuccess(type);
            setResult(RESULT_OK);
            finish();
        } else if (!pin.equals(appLock.getPinCode())) {
            attempts++;
            onPinFailure(attempts);
            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        } else if (type == TYPE_CHANGE) {
            currentChecked = true;
        } else {
            onPinSuccess(type);
            setResult(RESULT_OK);
            finish();
        }
        showState();
    }

    private void showState() {
        if (type == TYPE_ENABLE || (type == TYPE_CHANGE && currentChecked)) {
            title.setText("Enter a new PIN");
        } else if (type == TYPE_CHANGE) {
            title.setText("Enter your current PIN");
        } else {
            title.setText("Enter your PIN");
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < getPinLength(); i++) {
            shown.append(i < entered.length() ? '\u25CF' : '\u25CB');
        }
        dots.setText(shown);
    }

    /** Unlocking can't be skipped: Back leaves the app instead; setting or changing the PIN is cancelled. */
    @Override
    public void onBackPressed() {
        if (type == TYPE_UNLOCK) {
            moveTaskToBack(true);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
