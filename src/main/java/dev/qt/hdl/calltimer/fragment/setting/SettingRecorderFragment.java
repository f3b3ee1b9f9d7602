/*
 * Settings screen for call recording that shows the values kept in the AppSettings singleton and
 * writes each change back as soon as a switch, checkbox or radio button changes. setupViews binds
 * the views, fills them from AppSettings, and only then attaches listeners. Each row layout
 * forwards its tap to its own control, so a row tap and a control tap run the same handler.
 * Turning recording on can start a runtime request for storage and microphone permissions. Setting
 * a PIN and picking a save folder go through other activities, whose results come back in
 * onActivityResult.
 */
package dev.qt.hdl.calltimer.fragment.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.activity.CustomPinActivity;
import dev.qt.hdl.calltimer.activity.RecordListActivity;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.utils.AppUtils;
import dev.qt.hdl.calltimer.fragment.BaseFragment;
import dev.qt.hdl.lockwithpin.managers.LockManager;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingRecorderFragment extends BaseFragment {
    /**
     * Tag used only for the debug log lines in the checked-change handlers.
     */
    public final String TAG = SettingRecorderFragment.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; the PIN screen uses the literal 11
     * instead of a named constant.
     */
    final int PERMISSION_REQUEST_CODE = 3333;
    /**
     * Request code matched in onActivityResult for the folder chooser.
     */
    final int DIR_REQUEST_CODE = 4444;

    private LinearLayout layoutCall;
    private SwitchCompat tglCallRecorder;
    private TextView tvStatusRecord;
    private CheckBox cbIncoming;
    private CheckBox cbOutgoingCall;
    private RadioGroup rgRecord;
    private RadioButton rdbRecordAll;
    private RadioButton rdbRecordOnlyList;
    private RelativeLayout layoutIgnoreList;
    private RelativeLayout layoutOnlyRecord;
    private TextView tvNotificationStatus;
    private SwitchCompat tglNotification;
    private SwitchCompat tglAskPass;
    private TextView tvAskPassStatus;
    private LinearLayout layoutChangePass;
    private SwitchCompat tglDetect;
    private TextView tvDetectStatus;
    private TextView tvSaveFilePath;
    private RelativeLayout layoutOutgoingCall;
    private RelativeLayout layoutIncoming;
    private LinearLayout layoutCallRecorder;
    private RelativeLayout layoutNotificationPush;
    private RelativeLayout layoutAskPass;
    private RelativeLayout layoutAutoDetect;
    private RelativeLayout layoutSaveFile;

    /**
     * Creates the fragment with no arguments Bundle; all state is read from AppSettings in
     * setupViews.
     */
    public static SettingRecorderFragment newInstance() {
        SettingRecorderFragment fragment = new SettingRecorderFragment();

        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_call_recorder;
    }

    @Override
    protected void setupViews(View rootView) {
        // The order matters: loadSettings runs before setCheckListeners, so its setChecked calls
        // don't reach handlers that would write back to AppSettings, request permissions or open
        // the PIN screen.
        bindViews(rootView);
        loadSettings();
        setCheckListeners();
        setClickListeners();
    }

    private void bindViews(View rootView) {
        layoutCall = rootView.findViewById(R.id.layout_call);
        tglCallRecorder = rootView.findViewById(R.id.tgb_call_recorder);
        tvStatusRecord = rootView.findViewById(R.id.tv_status_record);
        cbIncoming = rootView.findViewById(R.id.cb_incoming);
        cbOutgoingCall = rootView.findViewById(R.id.cb_outgoing_call);
        rgRecord = rootView.findViewById(R.id.rg_record);
        rdbRecordAll = rootView.findViewById(R.id.rdb_record_all);
        rdbRecordOnlyList = rootView.findViewById(R.id.rdb_record_only_list);
        layoutIgnoreList = rootView.findViewById(R.id.layout_ignore_list);
        layoutOnlyRecord = rootView.findViewById(R.id.layout_only_record);
        tvNotificationStatus = rootView.findViewById(R.id.tv_notification_status);
        tglNotification = rootView.findViewById(R.id.tgb_notification);
        tglAskPass = rootView.findViewById(R.id.tgb_ask_pass);
        tvAskPassStatus = rootView.findViewById(R.id.tv_ask_pass_status);
        layoutChangePass = rootView.findViewById(R.id.layout_change_pass);
        tglDetect = rootView.findViewById(R.id.tgb_detect);
        tvDetectStatus = rootView.findViewById(R.id.tv_detect_status);
        tvSaveFilePath = rootView.findViewById(R.id.tv_save_file_path);

        layoutOutgoingCall = rootView.findViewById(R.id.layout_outgoing_call);
        layoutIncoming = rootView.findViewById(R.id.layout_incoming);
        layoutCallRecorder = rootView.findViewById(R.id.layout_call_recorder);
        layoutNotificationPush = rootView.findViewById(R.id.layout_notification_push);
        layoutAskPass = rootView.findViewById(R.id.layout_ask_pass);
        layoutAutoDetect = rootView.findViewById(R.id.layout_auto_detect);
        layoutSaveFile = rootView.findViewById(R.id.layout_save_file);
    }

    @SuppressLint("SetTextI18n")
    private void loadSettings() {
        boolean recordCall = AppSettings.getInstance().isRecordCallEnabled();
        setCallLayoutVisible(recordCall);
        tglCallRecorder.setChecked(recordCall);
        setOnOffText(recordCall, tvStatusRecord);

        boolean incomingRecord = AppSettings.getInstance().isRecordIncoming();
        cbIncoming.setChecked(incomingRecord);

        boolean outgoingRecord = AppSettings.getInstance().isRecordOutgoing();
        cbOutgoingCall.setChecked(outgoingRecord);

        // Any mode other than "record_all", including null, is shown as the only-list mode.
        String recordMode = AppSettings.getInstance().getRecordMode();
        if (TextUtils.equals(recordMode, "record_all")) {
            rdbRecordAll.setChecked(true);
            // In record-all mode only the ignore-list row is shown, and in only-list mode only the
            // only-record row; onRecordModeChanged keeps the same pairing.
            layoutIgnoreList.setVisibility(View.VISIBLE);
            layoutOnlyRecord.setVisibility(View.GONE);
        } else {
            rdbRecordOnlyList.setChecked(true);
            layoutIgnoreList.setVisibility(View.GONE);
            layoutOnlyRecord.setVisibility(View.VISIBLE);
        }

        boolean notification = AppSettings.getInstance().isNotificationEnabled();
        tglNotification.setChecked(notification);
        setOnOffText(notification, tvNotificationStatus);

        boolean askPass = AppSettings.getInstance().isAskPassEnabled();
        tglAskPass.setChecked(askPass);
        setOnOffText(askPass, tvAskPassStatus);
        // The change-PIN row is shown only while asking for the PIN is on.
        setChangePassVisible(askPass);

        boolean autoDetect = AppSettings.getInstance().isAutoDetectEnabled();
        tglDetect.setChecked(autoDetect);
        setOnOffText(autoDetect, tvDetectStatus);

        String saveFilePath = AppSettings.getInstance().getSaveFilePath();
        tvSaveFilePath.setText(saveFilePath);
    }

    private void setCallLayoutVisible(boolean visible) {
        layoutCall.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCheckListeners() {
        tglCallRecorder.setOnCheckedChangeListener(this::onRecordCallChanged);
        cbIncoming.setOnCheckedChangeListener(this::onIncomingChecked);
        cbOutgoingCall.setOnCheckedChangeListener(this::onOutgoingChecked);
        rgRecord.setOnCheckedChangeListener(this::onRecordModeChanged);

        tglNotification.setOnCheckedChangeListener(this::onNotificationChanged);
        tglAskPass.setOnCheckedChangeListener(this::onPinAskChanged);
        tglDetect.setOnCheckedChangeListener(this::onDetectChecked);
    }

    private void setClickListeners() {
        layoutOutgoingCall.setOnClickListener(this::onOutgoingClick);
        layoutIncoming.setOnClickListener(this::onIncomingClick);
        layoutCallRecorder.setOnClickListener(this::onCallRecorderClick);
        // These two rows open the number list editor rather than toggling a control.
        layoutIgnoreList.setOnClickListener(this::onAllRecordClick);
        layoutOnlyRecord.setOnClickListener(this::onOnlyListClick);
        layoutNotificationPush.setOnClickListener(this::onNotificationClick);
        layoutAskPass.setOnClickListener(this::onAskPassClick);
        layoutChangePass.setOnClickListener(this::onChangePassClick);
        layoutAutoDetect.setOnClickListener(this::onAutoDetectClick);
        layoutSaveFile.setOnClickListener(this::onSaveFileClick);
    }

    /**
     * Saves the new value before anything else. Permissions are requested only when turning on and
     * either permission is missing. If they are denied, onRequestPermissionsResult unchecks the
     * switch, which calls this handler again with false.
     */
    private void onRecordCallChanged(CompoundButton compoundButton, boolean b) {
        Log.d(TAG, "onCheckedChanged: " + b);
        AppSettings.getInstance().setRecordCallEnabled(b);
        setOnOffText(b, tvStatusRecord);
        setCallLayoutVisible(b);
        if(b && !hasStoragePermissions()) {
            requestPermissions();
        }
    }

    /**
     * Saved directly, with no other view change.
     */
    private void onIncomingChecked(CompoundButton compoundButton, boolean b) {
        AppSettings.getInstance().setRecordIncoming(b);
    }

    private void onOutgoingChecked(CompoundButton compoundButton, boolean b) {
        AppSettings.getInstance().setRecordOutgoing(b);
    }

    private void onNotificationChanged(CompoundButton compoundButton, boolean b) {
        Log.d(TAG, "onCheckedChanged: " + b);
        AppSettings.getInstance().setNotificationEnabled(b);
        setOnOffText(b, tvNotificationStatus);
    }

    /**
     * Saves and shows the new value first. If no PIN exists, the stored value is forced back to
     * false while the switch stays checked. The PIN screen then opens with type 0 and request code
     * 11, and onActivityResult settles the final state.
     */
    private void onPinAskChanged(CompoundButton compoundButton, boolean b) {
        Log.d(TAG, "onCheckedChanged: " + b);
        AppSettings.getInstance().setAskPassEnabled(b);
        setOnOffText(b, tvAskPassStatus);
        setChangePassVisible(b);
        // No PIN set yet: keep the option off until a PIN has been created
        if (b && TextUtils.isEmpty(LockManager.getInstance().getAppLock().getPinCode())) {
            AppSettings.getInstance().setAskPassEnabled(false);
            Intent intent = new Intent(getActivity(), CustomPinActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 11);
        }
    }

    private void onDetectChecked(CompoundButton compoundButton, boolean b) {
        Log.d(TAG, "onCheckedChanged: " + b);
        AppSettings.getInstance().setAutoDetectEnabled(b);
        setOnOffText(b, tvDetectStatus);
    }

    /**
     * Called from loadSettings and onPinAskChanged, so the change-PIN row tracks the ask-PIN
     * switch.
     */
    private void setChangePassVisible(boolean b) {
        layoutChangePass.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setOnOffText(boolean isOn, TextView textView) {
        // The on/off label is read from string resources, so it follows the device locale.
        textView.setText(isOn ? getString(R.string.on) : getString(R.string.off));
    }

    private void onOutgoingClick(View view) {
        // performClick toggles the checkbox and fires its listener, so the new value is saved just
        // as with a direct tap.
        cbOutgoingCall.performClick();
    }

    private void onIncomingClick(View view) {
        cbIncoming.performClick();
    }

    private void onCallRecorderClick(View v) {
        tglCallRecorder.performClick();
    }

    private void onAskPassClick(View view) {
        tglAskPass.performClick();
    }

    private void onNotificationClick(View view) {
        tglNotification.performClick();
    }

    private void onChangePassClick(View view) {
        // Opens the PIN screen with type 2 and waits for no result.
        openPinActivity();
    }

    private void onAllRecordClick(View view) {
        openRecordList("record_all");
    }

    private void onOnlyListClick(View view) {
        openRecordList("record_only_list");
    }

    /**
     * Passes the mode under the "type" extra, using the same strings that are stored as the record
     * mode.
     */
    private void openRecordList(String recordMode) {
        Intent intent = new Intent(getContext(), RecordListActivity.class);
        intent.putExtra("type", recordMode);
        startActivity(intent);
    }

    private void onAutoDetectClick(View view) {
        tglDetect.performClick();
    }

    private void onSaveFileClick(View view) {
        openDirectoryChooser();
    }

    /**
     * Stores the mode and swaps the visible list row. Ids that match neither radio button change
     * nothing.
     */
    private void onRecordModeChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rdb_record_all:
                AppSettings.getInstance().setRecordMode("record_all");
                layoutIgnoreList.setVisibility(View.VISIBLE);
                layoutOnlyRecord.setVisibility(View.GONE);
                break;
            case R.id.rdb_record_only_list:
                AppSettings.getInstance().setRecordMode("record_only_list");
                layoutIgnoreList.setVisibility(View.GONE);
                layoutOnlyRecord.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openPinActivity() {
        Intent intent = new Intent(getActivity(), CustomPinActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }


    /**
     * Returns true only when both write-external-storage and record-audio are granted; if either
     * is missing, recording is treated as lacking permissions. Needs an attached activity, because
     * it calls getActivity().
     */
    public boolean hasStoragePermissions() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultMicro = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED && resultMicro == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Below API 23 no runtime request is made, so onRequestPermissionsResult is not called
        // from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 comes from onPinAskChanged, and DIR_REQUEST_CODE from
        // openDirectoryChooser; other codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // The PIN screen opened by onPinAskChanged returns RESULT_OK only once a PIN was
                // set: then the option is turned on; else its switch goes back off.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "PinCode enabled", Toast.LENGTH_SHORT)
                            .show();
                    // This is the only place the ask-PIN option is stored as on after a new PIN is
                    // created.
                    AppSettings.getInstance().setAskPassEnabled(true);
                } else {
                    // Since the listener is attached, unchecking runs onPinAskChanged with false,
                    // which stores false and hides the change-PIN row.
                    tglAskPass.setChecked(false);
                }
                break;
            case DIR_REQUEST_CODE:
                // Any other result, such as backing out of the chooser, keeps the previous path
                // both on screen and in settings.
                if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                    // The chosen folder is read from the "selected_dir" extra, then shown and
                    // saved.
                    String selectedDir = data.getStringExtra("selected_dir");
                    tvSaveFilePath.setText(selectedDir);
                    AppSettings.getInstance().setSaveFilePath(selectedDir);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array means the request was interrupted, and then the switch is left
            // as it is.
            if (grantResults.length > 0) {
                // Index 0 is write storage and index 1 is audio, matching the order of the array
                // in requestPermissions.
                boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean audioAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (writeAccepted && audioAccepted) {
                    // After initRecordDirectory runs, the path is read again from AppSettings so
                    // the label shows the stored value.
                    AppUtils.initRecordDirectory();
                    tvSaveFilePath.setText(AppSettings.getInstance().getSaveFilePath());
                } else {
                    // This fires onRecordCallChanged with false, which stores false and hides the
                    // call options without asking for permissions again.
                    tglCallRecorder.setChecked(false);
                }

            }
        }
    }

    private void openDirectoryChooser() {
        // The folder can be chosen only while the recorder switch is on; otherwise a toast asks
        // the user to turn recording on.
        if (tglCallRecorder.isChecked()) {
            Intent chooserIntent = new Intent(getContext(), DirectoryChooserActivity.class);


            // Offers "Call Record" as the name for a new folder, lets the user edit that name, and
            // accepts read-only folders.
            final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                    .newDirectoryName("Call Record")
                    .allowReadOnlyDirectory(true)
                    .allowNewDirectoryNameModification(true)
                    .build();

            chooserIntent.putExtra("config", config);

            // The result comes back to onActivityResult under DIR_REQUEST_CODE.
            startActivityForResult(chooserIntent, DIR_REQUEST_CODE);
        } else {
            Toast.makeText(getActivity()
                    , getString(R.string.msg_please_turn_on_record), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
