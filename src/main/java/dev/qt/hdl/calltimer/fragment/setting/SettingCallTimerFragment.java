/*
 * A settings screen that shows the call-timer options stored in the AppSettings singleton and
 * writes each user change straight back to it. Switches, check boxes and radio buttons save when
 * they change or are clicked. The four numeric values are edited through InputDialogFragment,
 * which reports back through onInputConfirmed with a key that picks the setting and label to
 * update. Tapping a whole row is forwarded to that row's switch or check box, so saving always
 * happens in one listener per control.
 */
package dev.qt.hdl.calltimer.fragment.setting;

import android.annotation.SuppressLint;
import androidx.appcompat.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.dialog.InputDialogFragment;
import dev.qt.hdl.calltimer.dialog.StyleCountingDown;
import dev.qt.hdl.calltimer.fragment.BaseFragment;
import dev.qt.hdl.calltimer.utils.AppSettings;

/**
 * Implements InputDialogFragment.OnInputListener because showInputDialog makes this fragment the
 * dialog's target, and the dialog's confirmed text arrives in onInputConfirmed.
 */
public class SettingCallTimerFragment extends BaseFragment implements InputDialogFragment.OnInputListener {

    /**
     * Style tags compared with the stored counting-down style in refreshSettings and passed to
     * StyleCountingDown.show by the two style dialogs.
     */
    private static final String ROUND = "round";
    private static final String CLOCK = "clock";
    private RadioButton clockRadio;
    private RadioButton largeRadio;
    private RadioButton mediumRadio;
    private RadioButton smallRadio;

    private TextView callTimerText;
    private TextView vibrateStatusText;
    private TextView beepAppRunningStatusText;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat beepAppRunningSwitch;
    private TextView vibrateTimeText;
    private TextView vibrateEndTimeText;
    private TextView minuteText;
    private TextView secondText;

    private LinearLayout vibrateSecondLayout;
    private LinearLayout vibrateEndLayout;
    private LinearLayout callLayout;
    private LinearLayout minuteLayout;
    private LinearLayout secondLayout;
    private SwitchCompat callTimerSwitch;

    private RadioButton roundRadio;
    private CheckBox incomingCheckBox;
    private CheckBox outgoingCallCheckBox;
    private RelativeLayout outgoingCallLayout;
    private RelativeLayout incomingLayout;
    private LinearLayout callTimerLayout;
    private RelativeLayout vibrateLayout;
    private RelativeLayout beepAppRunningLayout;
    private RadioButton vibrateRadio;
    private RadioButton vibrateAndRingtoneRadio;
    public final String tag = SettingCallTimerFragment.class.getSimpleName();
    /**
     * These final fields have constant initializers, so Java treats them as constant variables and
     * they can serve as case labels in onInputConfirmed. Each tags one dialog and selects which
     * setting its result updates.
     */
    public final String minuteCallKey = "minute_call";
    public final String secondCallKey = "second_call";
    public final String secondVibrateKey = "second_vibrate";
    public final String secondVibrateEndKey = "second_vibrate_end";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_call_timer;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void setupViews(View root) {
        findViews(root);
        // Must run before setCheckedChangeListeners. While listeners are still unset, the
        // setChecked calls inside refreshSettings restore state without writing it back to
        // AppSettings or logging.
        refreshSettings();
        setCheckedChangeListeners();
        setClickListeners();

    }

    private void setCheckedChangeListeners() {
        callTimerSwitch.setOnCheckedChangeListener(this::onCallTimerChanged);

        vibrateSwitch.setOnCheckedChangeListener(this::onVibrateSwitchChanged);

        beepAppRunningSwitch.setOnCheckedChangeListener(this::onBeepAppRunningChanged);

        incomingCheckBox.setOnCheckedChangeListener(SettingCallTimerFragment::onIncomingCheckedChanged);

        outgoingCallCheckBox.setOnCheckedChangeListener(SettingCallTimerFragment::onOutgoingCheckedChanged);
    }

    @SuppressLint("SetTextI18n")
    private void refreshSettings() {
        boolean timerEnable = AppSettings.getInstance().isCallTimerEnabled();
        boolean vibrate = AppSettings.getInstance().isVibrateEnabled();
        boolean beep = AppSettings.getInstance().isBeepAppRunningEnabled();

        // The call section is removed from the screen entirely when the timer is off, matching
        // what onCallTimerChanged does on later toggles.
        setCallLayoutVisible(timerEnable);
        callTimerSwitch.setChecked(timerEnable);
        vibrateSwitch.setChecked(vibrate);
        beepAppRunningSwitch.setChecked(beep);
        incomingCheckBox.setChecked(AppSettings.getInstance().isIncomingCallEnabled());
        outgoingCallCheckBox.setChecked(AppSettings.getInstance().isOutgoingCallEnabled());

        setOnOffText(timerEnable, callTimerText);
        setOnOffText(vibrate, vibrateStatusText);
        setOnOffText(beep, beepAppRunningStatusText);
        // The vibrate timing rows are greyed out and disabled when vibration is off. A disabled
        // view does not perform clicks, so their dialogs cannot be opened until vibration is
        // switched on.
        setLayoutsEnabled(vibrate, vibrateSecondLayout, vibrateEndLayout);

        // The labels also serve as the prefilled values for the edit dialogs. Appending "" turns
        // the stored int into text, for example 5 becomes "5".
        minuteText.setText(AppSettings.getInstance().getMinuteCall() + "");
        secondText.setText(AppSettings.getInstance().getSecondCall() + "");
        vibrateTimeText.setText(AppSettings.getInstance().getSecondVibrate() + "");
        vibrateEndTimeText.setText(AppSettings.getInstance().getSecondVibrateEnd() + "");

        String style = AppSettings.getInstance().getCountingDownStyle();
        // TextUtils.equals accepts null. Any stored style other than "clock", including null or
        // "round", checks the round radio.
        RadioButton styleRadio = TextUtils.equals(style, CLOCK) ? clockRadio : roundRadio;
        styleRadio.setChecked(true);

        String fontSize = AppSettings.getInstance().getFontSize();
        // "large" and "medium" map to their radios. Every other value, null included, falls
        // through to small.
        RadioButton fontSizeRadio = TextUtils.equals(fontSize, "large") ? largeRadio : TextUtils.equals(fontSize, "medium") ? mediumRadio : smallRadio;
        fontSizeRadio.setChecked(true);

        int vibrateOrRingtone = AppSettings.getInstance().getVibrateMode();
        // Mode 1 means vibrate only, matching onVibrateClick. Any other value, such as 2 or 0,
        // checks vibrate-and-ringtone.
        RadioButton modeRadio = vibrateOrRingtone == 1 ? vibrateRadio : vibrateAndRingtoneRadio;
        modeRadio.setChecked(true);
    }


    private void setClickListeners() {
        // The style radios do not save anything here. They only open the StyleCountingDown dialog,
        // tagged ROUND or CLOCK.
        clockRadio.setOnClickListener(view -> showClockStyleDialog(view));

        roundRadio.setOnClickListener(view -> showRoundStyleDialog(view));

        // The font-size radios save immediately on click. They are static because they only touch
        // the singleton.
        largeRadio.setOnClickListener(SettingCallTimerFragment::onLargeClick);

        mediumRadio.setOnClickListener(SettingCallTimerFragment::onMediumClick);

        smallRadio.setOnClickListener(SettingCallTimerFragment::onSmallClick);

        minuteLayout.setOnClickListener(view -> showMinuteCallDialog(view));

        secondLayout.setOnClickListener(view -> showSecondCallDialog(view));


        // Each row forwards its tap with performClick, so the inner control toggles and its
        // checked-change listener does the saving.
        outgoingCallLayout.setOnClickListener(view -> onOutgoingCallLayoutClick(view));
        incomingLayout.setOnClickListener(view -> onIncomingLayoutClick(view));
        callTimerLayout.setOnClickListener(view -> onCallTimerLayoutClick(view));
        vibrateLayout.setOnClickListener(view -> onVibrateLayoutClick(view));
        beepAppRunningLayout.setOnClickListener(view -> onBeepAppRunningLayoutClick(view));

        // These listeners fire only while the rows are enabled, which depends on the vibrate
        // switch through setLayoutsEnabled.
        vibrateSecondLayout.setOnClickListener(view -> showVibrateDialog(view));
        vibrateEndLayout.setOnClickListener(view -> showVibrateEndDialog(view));

        vibrateRadio.setOnClickListener(SettingCallTimerFragment::onVibrateClick);
        vibrateAndRingtoneRadio.setOnClickListener(SettingCallTimerFragment::onVibrateAndRingtoneClick);
    }


    private void findViews(View root) {
        minuteText = (TextView) root.findViewById(R.id.tv_minute);
        secondText = (TextView) root.findViewById(R.id.tv_second);
        vibrateTimeText = (TextView) root.findViewById(R.id.tv_time_vibrate);
        vibrateEndTimeText = (TextView) root.findViewById(R.id.tv_time_vibrate_end);
        callTimerText = (TextView) root.findViewById(R.id.tv_call_timer);
        beepAppRunningStatusText = (TextView) root.findViewById(R.id.tv_beep_app_running_status);
        beepAppRunningSwitch = (SwitchCompat) root.findViewById(R.id.tgb_beep_app_running);
        vibrateStatusText = (TextView) root.findViewById(R.id.tv_vibrate_status);
        callTimerSwitch = (SwitchCompat) root.findViewById(R.id.tgb_call_timer);
        vibrateSwitch = (SwitchCompat) root.findViewById(R.id.tgb_vibrate);
        vibrateSecondLayout = (LinearLayout) root.findViewById(R.id.layout_vibrate_second);
        vibrateEndLayout = (LinearLayout) root.findViewById(R.id.layout_vibrate_end);
        callLayout = (LinearLayout) root.findViewById(R.id.layout_call);
        incomingCheckBox = (CheckBox) root.findViewById(R.id.cb_incoming);
        outgoingCallCheckBox = (CheckBox) root.findViewById(R.id.cb_outgoing_call);
        clockRadio = (RadioButton) root.findViewById(R.id.rdb_clock);
        roundRadio = (RadioButton) root.findViewById(R.id.rdb_round);
        largeRadio = (RadioButton) root.findViewById(R.id.rdb_large);
        mediumRadio = (RadioButton) root.findViewById(R.id.rdb_medium);
        smallRadio = (RadioButton) root.findViewById(R.id.rdb_small);
        minuteLayout = (LinearLayout) root.findViewById(R.id.layout_minute);
        secondLayout = (LinearLayout) root.findViewById(R.id.layout_second);
        outgoingCallLayout = (RelativeLayout) root.findViewById(R.id.layout_outgoing_call);
        incomingLayout = (RelativeLayout) root.findViewById(R.id.layout_incoming);
        callTimerLayout = (LinearLayout) root.findViewById(R.id.layout_call_timer);
        vibrateLayout = (RelativeLayout) root.findViewById(R.id.layout_vibrate);
        beepAppRunningLayout = (RelativeLayout) root.findViewById(R.id.layout_beep_app_running);
        vibrateRadio = (RadioButton) root.findViewById(R.id.rdbVibrate);
        vibrateAndRingtoneRadio = (RadioButton) root.findViewById(R.id.rdbVibrateAndRingtone);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onInputConfirmed(String inputText, String key) {
        // A key not listed here is ignored. inputText must parse as a decimal integer, or
        // Integer.valueOf throws. The label shows the parsed number rather than the raw text, so
        // "007" is stored and shown as 7.
        switch (key) {
            case minuteCallKey:
                AppSettings.getInstance().setMinuteCall(Integer.valueOf(inputText));
                minuteText.setText(Integer.valueOf(inputText) + "");
                break;

            case secondCallKey:
                AppSettings.getInstance().setSecondCall(Integer.valueOf(inputText));
                secondText.setText(Integer.valueOf(inputText) + "");

                break;

            case secondVibrateKey:
                AppSettings.getInstance().setSecondVibrate(Integer.valueOf(inputText));
                vibrateTimeText.setText(Integer.valueOf(inputText) + "");
                break;

            case secondVibrateEndKey:
                AppSettings.getInstance().setSecondVibrateEnd(Integer.valueOf(inputText));
                vibrateEndTimeText.setText(Integer.valueOf(inputText) + "");
                break;
        }
    }

    public static SettingCallTimerFragment newInstance() {
        return new SettingCallTimerFragment();
    }
    private void showInputDialog(String key, String title, String defaultValue) {
        InputDialogFragment dlg = new InputDialogFragment();
        // Linking the dialog to this fragment is how its result gets back to onInputConfirmed.
        dlg.setTargetFragment(this, 0);
        // The dialog cannot be dismissed by back or an outside tap, so it ends only through its
        // own buttons.
        dlg.setCancelable(false);
        dlg.setKey(key);
        dlg.setTitle(title);
        dlg.setValue(defaultValue);
        // The phone input class brings up a dial-pad style keyboard for the numeric values.
        dlg.setInputType(InputType.TYPE_CLASS_PHONE);
        dlg.show(getParentFragmentManager(), this.tag);
    }

    private void showSecondCallDialog(View view) {
        // The label's current text is prefilled, so the dialog opens on the value last stored or
        // confirmed.
        showInputDialog(secondCallKey, getString(R.string.title_second), secondText.getText().toString());
    }

    private void showMinuteCallDialog(View view) {
        showInputDialog(minuteCallKey, getString(R.string.title_minute), minuteText.getText().toString());
    }


    private void showVibrateDialog(View view) {
        showInputDialog(secondVibrateKey, getString(R.string.title_second_vibrate), vibrateTimeText.getText().toString());
    }

    private void showVibrateEndDialog(View view) {
        showInputDialog(secondVibrateEndKey, getString(R.string.title_second_vibrate_end), vibrateEndTimeText.getText().toString());
    }

    /**
     * Uses the platform fragment manager, unlike showInputDialog, which uses the one of this page
     * (its target must be in the same manager).
     */
    private void showRoundStyleDialog(View view) {
        StyleCountingDown.newInstance().show(getActivity().getFragmentManager(), ROUND, "");
    }

    private void showClockStyleDialog(View view) {
        StyleCountingDown.newInstance().show(getActivity().getFragmentManager(), CLOCK, "");
    }

    private void setCallLayoutVisible(boolean enable) {
        // GONE, unlike INVISIBLE, also frees the space the section took.
        callLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void onCallTimerChanged(CompoundButton slideSwitch, boolean isOn) {
        // All three switch listeners log the same message, so the log alone does not show which
        // switch changed.
        Log.d(tag, "onCheckedChanged: " + isOn);
        AppSettings.getInstance().setCallTimerEnabled(isOn);
        setOnOffText(isOn, callTimerText);
        setCallLayoutVisible(isOn);
    }

    private void onVibrateSwitchChanged(CompoundButton slideSwitch, boolean isOn) {
        Log.d(tag, "onCheckedChanged: " + isOn);
        // The rows are enabled or greyed first, then the flag is saved and the on/off label
        // updated, mirroring what refreshSettings shows at startup.
        setLayoutsEnabled(isOn, vibrateSecondLayout, vibrateEndLayout);
        AppSettings.getInstance().setVibrateEnabled(isOn);
        setOnOffText(isOn, vibrateStatusText);
    }

    private void onBeepAppRunningChanged(CompoundButton slideSwitch, boolean isOn) {
        Log.d(tag, "onCheckedChanged: " + isOn);
        // This switch only stores the flag and updates its label; no other view depends on it.
        AppSettings.getInstance().setBeepAppRunningEnabled(isOn);
        setOnOffText(isOn, beepAppRunningStatusText);
    }


    private void onBeepAppRunningLayoutClick(View view) {
        // performClick toggles the switch as a real tap would, which fires
        // onBeepAppRunningChanged.
        beepAppRunningSwitch.performClick();
    }

    private void onVibrateLayoutClick(View view) {
        vibrateSwitch.performClick();
    }

    private void onCallTimerLayoutClick(View view) {
        callTimerSwitch.performClick();
    }

    private void onIncomingLayoutClick(View view) {
        // Toggling the check box triggers onIncomingCheckedChanged, which stores the new value.
        incomingCheckBox.performClick();
    }

    private void onOutgoingCallLayoutClick(View view) {
        outgoingCallCheckBox.performClick();
    }

    /**
     * Static, because it only writes the checked state to the singleton and touches no view.
     */
    private static void onIncomingCheckedChanged(CompoundButton view, boolean checked) {
        AppSettings.getInstance().setIncomingCallEnabled(checked);
    }

    private static void onOutgoingCheckedChanged(CompoundButton view, boolean checked) {
        AppSettings.getInstance().setOutgoingCallEnabled(checked);
    }


    private void setOnOffText(boolean enable, TextView statusTextView) {
        // Shows the localized on or off string resource for the given flag.
        statusTextView.setText(getString(enable ? R.string.on : R.string.off));
    }

    /**
     * Only the layouts and their direct children change; deeper descendants keep their state. Any
     * child that is a TextView, including buttons and switches that extend it, is turned black
     * when enabled and gray2 when disabled.
     */
    private void setLayoutsEnabled(boolean isEnable, LinearLayout... layouts) {
        for (LinearLayout layout : layouts) {
            layout.setEnabled(isEnable);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View childAt = layout.getChildAt(i);
                childAt.setEnabled(isEnable);
                if (childAt instanceof TextView)
                    ((TextView) childAt).setTextColor(isEnable ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray2));
            }
        }
    }

    private static void onSmallClick(View view) {
        AppSettings.getInstance().setFontSize("small");
    }

    private static void onMediumClick(View view) {
        AppSettings.getInstance().setFontSize("medium");
    }

    private static void onLargeClick(View view) {
        AppSettings.getInstance().setFontSize("large");
    }

    /**
     * The values 1 and 2 written by these two handlers are the ones refreshSettings maps back to
     * the radios.
     */
    private static void onVibrateClick(View view) {
        AppSettings.getInstance().setVibrateMode(1);
    }

    private static void onVibrateAndRingtoneClick(View view) {
        AppSettings.getInstance().setVibrateMode(2);
    }

}
